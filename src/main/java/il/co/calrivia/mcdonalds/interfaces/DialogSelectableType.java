/*
 * Exposes an item's id, title, subtitle, image URL and sort order as strings.
 */
package il.co.calrivia.mcdonalds.interfaces;

public interface DialogSelectableType {

    String getTitle();

    String getId();

    String getImageUrl();

    String getSortOrder();

    String getSubtitle();

}
