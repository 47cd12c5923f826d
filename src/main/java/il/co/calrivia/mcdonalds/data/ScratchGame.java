/*
 * Holds one scratch game entry read from a JSON object: a title, an image URL, a sort order and an
 * expiry time kept in milliseconds. The drawable and the finished flag are not set by the
 * constructor; callers fill them in later through the setters. Games compare by ascending sort
 * order, so sorting a list puts the lowest sort_order first.
 */
package il.co.calrivia.mcdonalds.data;

import android.graphics.drawable.Drawable;

import il.co.calrivia.parser.Parser;

import java.io.Serializable;

import org.json.JSONObject;

public class ScratchGame implements Serializable, Comparable<ScratchGame> {

    private static final long serialVersionUID = 859703321775201277L;
    private String title;
    private String urlImage;
    private int sortOrder;
    private long activeUntiInmili;
    /**
     * Null until setScratchDrawable is called; the constructor never sets it.
     */
    private Drawable srcatchDrawable;

    /**
     * False until setScrachFinished(true) is called.
     */
    private boolean isScrachFinished;

    public ScratchGame(JSONObject jsonObject) {
        title = Parser.jsonParse(jsonObject, "title", "");
        urlImage = Parser.jsonParse(jsonObject, "image", "");
        sortOrder = Parser.jsonParse(jsonObject, "sort_order", Integer.valueOf(0)).intValue();
        // The default passed is the field's current value, which is still 0 here, so a missing key
        // gives 0. The seconds value is multiplied by 1000 to get milliseconds, e.g. 1500 becomes
        // 1,500,000.
        activeUntiInmili = Parser.jsonParse(jsonObject, "active_until_ts", Long.valueOf(activeUntiInmili)).longValue() * 1000l; // in JSON its in secounds


    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public long getActiveUntiInmili() {
        return activeUntiInmili;
    }

    public void setActiveUntiInmili(long activeUntiInmili) {
        this.activeUntiInmili = activeUntiInmili;
    }

    public Drawable getScratchDrawable() {
        return srcatchDrawable;
    }

    public void setScratchDrawable(Drawable scartchDrawable) {
        this.srcatchDrawable = scartchDrawable;
    }


    public boolean isScrachFinished() {
        return isScrachFinished;
    }

    public void setScrachFinished(boolean isScrachFinished) {
        this.isScrachFinished = isScrachFinished;
    }

    @Override
    public int compareTo(ScratchGame another) {
        // The result is negative when this game's sort order is lower, e.g. 2 against 5 gives -3,
        // so this game sorts first.
        return getSortOrder() - another.getSortOrder();
    }


}
