package il.co.calrivia.mcdonalds.interfaces;

import java.util.List;

/**
 * A titled entry that may hold nested entries of the same type.
 */
public interface ISubItem {

    String getTitle();

    /**
     * The subtitle is returned as an HTML string.
     * Extract and use carefully.
     */
    String getSubTitleAsHTML();

    List<ISubItem> getISubItems();

    String getExtraTitle();

}
