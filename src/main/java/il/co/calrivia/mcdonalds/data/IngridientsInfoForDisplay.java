/*
 * Holds one nutrition row as a plain Java bean. The key, title, units and dot flag are set once,
 * and addToValue builds value up from each part of the item.
 */
package il.co.calrivia.mcdonalds.data;

import java.io.Serializable;

/**
 * A nutrition value summed over the parts of an item, as the nutrition table shows it.
 */
public class IngridientsInfoForDisplay implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key = "";
    private String title = "";
    private float value;
    private String units = "";
    private boolean showPointsAfterDot;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * Adds to the running total rather than replacing it, as setValue does. Starting from 0, parts
     * of 250 and 290 give 540.
     */
    public void addToValue(float value) {
        this.value += value;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public boolean isShowPointsAfterDot() {
        return showPointsAfterDot;
    }

    public void setShowPointsAfterDot(boolean showPointsAfterDot) {
        this.showPointsAfterDot = showPointsAfterDot;
    }
}
