/*
 * Reads the token and cellphone that continue a two-factor login from the nested "two_factor_auth"
 * object.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.parse.Parser;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Two-factor auth details: token and cellphone.
 */
public class StartTwoFactorAuthLoginResponse extends BaseServerRequestResponse implements Serializable {

    private String token;
    private String cellphone;

    public String getToken() {
        return token;
    }

    public String getCellphone() {
        return cellphone;
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // If the nested object is missing, the fallback from Parser.createTempJsonObject() is read
        // instead, so token and cellphone get Parser.createTempString() defaults.
        JSONObject joTFA = Parser.jsonParse(jsonObject, "two_factor_auth", Parser.createTempJsonObject());
        token = Parser.jsonParse(joTFA, "token", Parser.createTempString());
        cellphone = Parser.jsonParse(joTFA, "cellphone", Parser.createTempString());
    }
}
