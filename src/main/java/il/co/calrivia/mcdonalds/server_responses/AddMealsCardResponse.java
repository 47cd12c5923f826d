/*
 * Reads the reply to adding a meals card: the card id (default ""), whether SMS validation is
 * needed (default false), and the meal cards list. The list is built by
 * PaymentToken.parsePaymentTokensItems from the meal_cardsArr object, which is replaced by an
 * empty object when the key is missing.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.data.PaymentToken;
import il.co.calrivia.mcdonalds.parse.Parser;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddMealsCardResponse extends BaseServerRequestResponse {

    private String cardId;
    private boolean smsValidation;
    private ArrayList<PaymentToken> mealCards;

    public String getCardId() {
        return cardId;
    }

    public boolean isSmsValidation() {
        return smsValidation;
    }

    public ArrayList<PaymentToken> getMealCards() {
        return mealCards;
    }

    @Override
    protected void parseData(JSONObject response) {
        cardId = Parser.jsonParse(response, "card_id", "");
        smsValidation = Parser.jsonParse(response, "sms_validation", false);
        JSONObject mealCardsJson = Parser.jsonParse(response, "meal_cardsArr", new JSONObject());
        mealCards = PaymentToken.parsePaymentTokensItems(mealCardsJson);
    }
}
