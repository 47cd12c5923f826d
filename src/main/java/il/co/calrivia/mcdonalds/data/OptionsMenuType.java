/*
 * Lets a menu entry report its row kind as one of the OptionsMenuTypeEnum values.
 */
package il.co.calrivia.mcdonalds.data;

public interface OptionsMenuType {
	enum OptionsMenuTypeEnum {
		TYPE_ITEM_WITH_IMAGE, TYPE_ITEM_NO_IMAGE, TYPE_MAX_COUNT;
	}

	OptionsMenuTypeEnum getOptionsMenuTypeEnum();
}
