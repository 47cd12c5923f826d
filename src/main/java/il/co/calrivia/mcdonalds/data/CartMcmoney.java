/*
 * Reads the mcmoney part of a cart response: the relevant amount, the total with it applied and
 * the accumulation amount. Each is kept as text and defaults to "0" when absent. The two boolean
 * checks compare text, so only the exact string "0" means none; "0.00" would count as present.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.parse.Parser;

import java.io.Serializable;

import org.json.JSONObject;

public class CartMcmoney implements Serializable {
	private String totalWithMcmoney;
	private String relevantMcmoney;
	private String mcmoneyAccumulationAmount;

	public CartMcmoney(JSONObject mcmoneyJsonObject) {
		relevantMcmoney = Parser.jsonParse(mcmoneyJsonObject, "relevant_mcmoney", "0");
		totalWithMcmoney = Parser.jsonParse(mcmoneyJsonObject, "total_with_mcmoney", "0");
		mcmoneyAccumulationAmount = Parser.jsonParse(mcmoneyJsonObject, "mcmoney_accumulation_amount", "0");
	}

	public boolean isUserHasMcmoney() {
		return !relevantMcmoney.equals("0");
	}

	public String getRelevantMcmoney() {
		return relevantMcmoney;
	}

	public String getTotalWithMcmoney() {
		return totalWithMcmoney;
	}

	public String getMcmoneyAccumulationAmount() {
		return mcmoneyAccumulationAmount;
	}

	public boolean isUserEarnMcmoney() {
		return !mcmoneyAccumulationAmount.equals("0");
	}

}
