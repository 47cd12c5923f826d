/*
 * Parses the reply to deleting a saved card, and writes it straight into the current session's
 * user instead of keeping any fields. Both card objects fall back to empty objects when missing.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.parse.Parser;

import org.json.JSONObject;

public class DeleteUserCardResponse extends BaseServerRequestResponse {

    @Override
    protected void parseData(JSONObject response) {
        JSONObject paymentTokensJson = Parser.jsonParse(response, "cardsArr", new JSONObject());
        JSONObject mealTokensJson = Parser.jsonParse(response, "meal_cardsArr", new JSONObject());

        // Parsing needs App to have a current session with a user. Payment cards are updated
        // before meal cards.
        App.getInstance().getCurrentSessionData().getUser().updateSavedPaymentTokens(paymentTokensJson);
        App.getInstance().getCurrentSessionData().getUser().updateSavedMealCardsPaymentTokens(mealTokensJson);

    }

}
