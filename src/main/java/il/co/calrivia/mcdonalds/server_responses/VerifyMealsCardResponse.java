/*
 * Parses the answer to verifying a meals card into a list of meal-card payment tokens and a card
 * id.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.data.PaymentToken;
import il.co.calrivia.mcdonalds.parse.Parser;

import java.util.ArrayList;

import org.json.JSONObject;

public class VerifyMealsCardResponse extends BaseServerRequestResponse {


    private ArrayList<PaymentToken> mealCards;
    private String cardId;

    public ArrayList<PaymentToken> getMealCards() {
        return mealCards;
    }

    public String getCardId() {
        return cardId;
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // "meal_cardsArr" is an object, not an array, and is converted by
        // PaymentToken.parsePaymentTokensItems; a missing key passes Parser.createTempJsonObject()
        // instead.
        mealCards = PaymentToken.parsePaymentTokensItems(Parser.jsonParse(jsonObject, "meal_cardsArr", Parser.createTempJsonObject()));
        cardId = Parser.jsonParse(jsonObject, "card_id", "");
    }
}
