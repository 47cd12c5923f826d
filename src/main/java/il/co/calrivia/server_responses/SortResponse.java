package il.co.calrivia.server_responses;

import il.co.calrivia.parser.Parser;
import org.json.JSONObject;

/**
 * An entry of a server list that Parser.createList sorts by orderNum. Each entry is built by the
 * prototype's createSortResponse as a new object.
 */
public abstract class SortResponse extends BaseResponse implements Comparable<SortResponse> {

    private static final long serialVersionUID = 1L;

    /**
     * orderNum is not read here. Unless createSortResponse sets it, every entry is 0 and the
     * server's order is kept.
     */
    private int orderNum;
    private int idNum;

    protected abstract SortResponse createSortResponse(JSONObject jsonObject);

    /**
     * The entry's "id" is its idNum (0 when absent), e.g. the sale id that homePageSale sends.
     */
    @Override
    public BaseResponse createResponse(JSONObject jsonObject) {
        // idNum is set on the built object, so createSortResponse must return a new one. Otherwise
        // the prototype would be changed.
        SortResponse response = createSortResponse(jsonObject);
        response.setIdNum(Parser.jsonParse(jsonObject, "id", 0));
        return response;
    }

    /**
     * Ascending by orderNum; equal orders keep the server's order, since the sort is stable.
     */
    @Override
    public int compareTo(SortResponse another) {
        // Integer.compare avoids the overflow a subtraction would hit with large or negative
        // orders.
        return Integer.compare(orderNum, another.orderNum);
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getIdNum() {
        return idNum;
    }

    public void setIdNum(int idNum) {
        this.idNum = idNum;
    }
}
