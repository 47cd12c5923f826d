/*
 * Reads the server's verdict on the app version along with a store link and message, and maps the
 * version text to one of three int constants.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.parse.Parser;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import org.json.JSONObject;

public class ValidateVersionResponse extends BaseServerRequestResponse
{
    public static final int VALID=1;
    public static final int DEPRECATED=2;
    public static final int NOT_SUPPORTED=3;

    private String versionState;
    private String appStoreUrl;
    private String message;

    /**
     * Maps "valid" to 1 and "deprecated" to 2; any other text, including the default empty string
     * for a missing key, gives 3.
     */
    public int getVersionState()
    {
        if(versionState!=null&&versionState.equals("valid"))
        {
            return VALID;
        }else if(versionState.equals("deprecated"))
        {
            return DEPRECATED;
        }else
        {
            return NOT_SUPPORTED;
        }
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public String getMessage()
    {
        return message;
    }

    @Override
    protected void parseData(JSONObject jsonObject)
    {
        versionState = Parser.jsonParse(jsonObject, "versionState","");
        appStoreUrl = Parser.jsonParse(jsonObject, "appStoreUrl","");
        message = Parser.jsonParse(jsonObject, "message","");
        LoggingHelper.d("versionState:"+versionState);
    }

    /**
     * Always true, so this answer counts as successful however the base class would judge it.
     */
    @Override
    public boolean isSuccess()
    {
        return true;
    }
}
