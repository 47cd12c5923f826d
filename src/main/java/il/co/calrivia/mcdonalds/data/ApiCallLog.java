/*
 * Collects the details of one server API call and renders them as a delimited text block in
 * toString. The details are the request URL, method name, parameters, GET or POST flag, session
 * id, response text and timestamps. Callers fill it in stages: the constructor or setters for the
 * request, setBeforeSendRequest before sending, setAfterParse(false) and setAfterParse(true)
 * around response parsing, and setResponse with the reply.
 */
package il.co.calrivia.mcdonalds.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ApiCallLog {
    private String url;
    private String apiMethod;
    private String[] params;
    private int methodType;
    private String sessionId;

    private boolean isAfterParse;
    private String jsonResponse;
    /**
     * Epoch milliseconds stamped by setAfterParse; both parse stamps stay -1 until stamped.
     */
    private long beforeParse = -1;
    private long afterParse = -1;

    /**
     * Caller-supplied epoch milliseconds; toString formats it next to the two parse stamps.
     */
    private long setBeforeSendRequest;
    private Map<String, String> headerResponseMap;

    public ApiCallLog() {

    }

    public ApiCallLog(String url, String apiMethod, String[] params) {
        super();
        this.url = url;
        this.apiMethod = apiMethod;
        this.params = params;
        // The response starts empty rather than null; the no-argument constructor leaves it null,
        // which toString prints as "null".
        jsonResponse = new String();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApiMethod() {
        return apiMethod;
    }

    public void setApiMethod(String apiMethod) {
        this.apiMethod = apiMethod;
    }

    public String[] getParams() {
        return params;
    }

    public void setParams(String[] params) {
        this.params = params;
    }

    public boolean isAfterParse() {
        return isAfterParse;
    }

    /**
     * The flag decides which stamp gets the current time: false sets beforeParse and true sets
     * afterParse, so each call overwrites only its own stamp.
     */
    public void setAfterParse(boolean isAfterParse) {
        this.isAfterParse = isAfterParse;
        if (isAfterParse)
            afterParse = new Date().getTime();
        else
            beforeParse = new Date().getTime();
    }

    public void setBeforeSendRequest(long setBeforeSendRequest) {
        this.setBeforeSendRequest = setBeforeSendRequest;
    }

    public long getSetBeforeSendRequest() {
        return setBeforeSendRequest;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n");
        sb.append("//////////////////start call//////////////////").append("\r\n");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sb.append(apiMethod).append("\r\n");
        sb.append("session id:").append(sessionId).append("\r\n");
        sb.append("print time ").append(new Date().getTime()).append("\r\n");
        sb.append("before send request ").append(sdf.format(setBeforeSendRequest)).append("\r\n");
        sb.append("before parse ").append(sdf.format(beforeParse)).append("\r\n");
        sb.append("after parse ").append(sdf.format(afterParse)).append("\r\n");
        sb.append(url).append("\r\n");
        sb.append(getGetRequestUrl()).append("\r\n");
        // 0 prints Get; any other value prints Post.
        sb.append(methodType == 0 ? "Method : Get" : "Method : Post").append("\r\n");
        sb.append(jsonResponse).append("\r\n");
        sb.append("////////////////// end call//////////////////").append("\r\n");
        sb.append("\r\n");
        sb.append("\r\n");
        return sb.toString();
    }

    public void setMethodType(int methodType) {
        this.methodType = methodType;
    }

    public int getMethodType() {
        return methodType;
    }

    /**
     * Example: url "u" with params {"a=1","b=2"} gives "u/?a=1&b=2"; null or empty params give
     * "u/?".
     */
    public String getGetRequestUrl() {
        return url + "/?" + getParamsAsGetRequest();
    }

    /**
     * Params are joined with & exactly as given, with no encoding and no key=value formatting
     * added.
     */
    private String getParamsAsGetRequest() {
        if (params == null || params.length == 0)
            return "";

        StringBuilder p = new StringBuilder();
        for (int i = 0; i < this.params.length; i++) {
            p.append(params[i]);
            if (i != this.params.length - 1) {
                p.append("&");
            }
        }
        return p.toString();
    }

    public void setResponse(String jsonObject) {
        this.jsonResponse = jsonObject;


    }

    public void setHeaderResponseMap(Map<String, String> headerResponseMap) {
        this.headerResponseMap = headerResponseMap;
    }

    public Map<String, String> getHeaderResponseMap() {
        return headerResponseMap;
    }
}
