/*
 * Holds a poll's id, titles, sort order and validity times. These are read from JSON and can be
 * changed through setters. Polls sort by ascending sort_order. The end time arrives in seconds and
 * is stored in milliseconds.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.parser.Parser;

import java.io.Serializable;

import org.json.JSONObject;

public class Poll implements Serializable, Comparable<Poll> {

	private static final long serialVersionUID = 7841642751705645532L;
	private String id, title,  subTitle;
	private long validFromInMili, validUntilInMili;
	private int sortOrder;

	public Poll(JSONObject jsonObject) {
		id = Parser.jsonParse(jsonObject, "poll_id", "");
		title = Parser.jsonParse(jsonObject, "title", "");
		subTitle = Parser.jsonParse(jsonObject, "sub_title", "");
		// The field is still 0 here, so 0 is the default. The seconds value is scaled to
		// milliseconds; for example, 60 becomes 60000.
		validUntilInMili = Parser.jsonParse(jsonObject, "valid_until_ts", validUntilInMili) * 1000L;
		sortOrder = Parser.jsonParse(jsonObject, "sort_order", 0);
	}

    /**
     * Negative when this poll's sort order is smaller, so sorting puts lower sort_order values
     * first.
     */
    @Override
    public int compareTo(Poll another) {
        return getSortOrder() - another.getSortOrder();
    }

    public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public long getValidUntilEpoch() {
		return validUntilInMili;
	}

	public void setValidUntilEpoch(long validUntilEpoch) {
		this.validUntilInMili = validUntilEpoch;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The constructor reads no start time, so this value stays 0 until setValidFromEpoch is
	 * called.
	 */
	public long getValidFromEpoch() {
		return validFromInMili;
	}

	public void setValidFromEpoch(long ValidFromEpoch) {
		this.validFromInMili = ValidFromEpoch;
	}

    @Override
    public String toString() {
        return "Compensation [id=" + id + ", title=" + subTitle + ", ValidUntilEpoch=" + validUntilInMili + ", sortOrder=" + sortOrder + "]";
    }
}
