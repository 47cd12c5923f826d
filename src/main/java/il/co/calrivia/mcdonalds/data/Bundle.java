/*
 * Models one bundle slot of a meal item, built from a server JSON object or deep-copied from
 * another bundle. It holds the BundleOption choices, tracks the selected option both by reference
 * and by index, and records the chosen sub-condiment option for each condiment position. The JSON
 * constructor parses fields, builds the options, resolves the pre-selected option from itemArr,
 * then fills sub-condiment selections and grill values. That order matters because selecting an
 * option clears the sub-condiment map. isValid checks that a selection is complete, and the grill
 * helpers expose current, default and committed values of the options' grill items.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.interfaces.AdditionalItem;
import il.co.calrivia.mcdonalds.parse.Parser;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bundle implements Serializable, AdditionalItem {
	private static final long serialVersionUID = 4498539855007752309L;
	private String id;
	private String title;
	private String itemKeyAtCart;
	private String isInCart;
	private String appGroupName;
	private String bundleOptionsGroup;
	private String bundleIndex;
	private String indexInGroup;
	private String sortOrder;

	private BundleOption selectedOption;
	/**
	 * -1 means no option is selected; otherwise this is the position of selectedOption in
	 * bundleOptions, kept in step by setSelectedBundleOption and the copy constructor.
	 */
	private int selectedOptionIndex = -1;
	private ArrayList<BundleOption> bundleOptions;

	/**
	 * The outer key is a condiment position as text; each inner map holds one entry under that
	 * same key, pointing at the chosen CondimentOption. The map is null until a sub-condiment is
	 * selected and goes back to null whenever the option changes.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, CondimentOption>> selectedSubCondimentsOptions;

	/**
	 * Deep-copies options and sub-condiment selections so that edits on the copy do not reach the
	 * source. It then re-resolves the selected option by index inside the copied list rather than
	 * sharing the source's object. An index out of range leaves selectedOption null.
	 */
	public Bundle(Bundle bundle) {
		this.id = bundle.getId();
		this.title = bundle.getTitle();
		this.itemKeyAtCart = bundle.getItemKeyAtCart();
		this.isInCart = bundle.getIsInCart();
		this.appGroupName = bundle.getAppGroupName();
		this.bundleOptionsGroup = bundle.getBundleOptionsGroup();
		this.bundleIndex = bundle.getBundleIndex();
		this.indexInGroup = bundle.getIndexInGroup();
		this.sortOrder = bundle.sortOrder;

		copyBundleOptions(bundle.bundleOptions);
		copySelectedSubCondimentsOptions(bundle.getSelectedSubCondimentsOptions());

		selectedOptionIndex = bundle.getSelectedOptionIndex();
		if (selectedOptionIndex >= 0 && selectedOptionIndex <= bundleOptions.size() - 1) {
			selectedOption = bundleOptions.get(selectedOptionIndex);
		}
	}

	/**
	 * bundleIndex is handed to each BundleOption constructor as well as stored here.
	 */
	public Bundle(String bundleIndex, JSONObject bundleAsJsonObject) {
		id = Parser.jsonParse(bundleAsJsonObject, "id", "");
		title = Parser.jsonParse(bundleAsJsonObject, "MEIM_AddChangeName", "");
		itemKeyAtCart = Parser.jsonParse(bundleAsJsonObject, "item_key", "");
		isInCart = Parser.jsonParse(bundleAsJsonObject, "in_cart", "");
		appGroupName = Parser.jsonParse(bundleAsJsonObject, "MECN_APPGrouping", "");
		bundleOptionsGroup = Parser.jsonParse(bundleAsJsonObject, "MECN_MEIM_ID", "");
		sortOrder = Parser.jsonParse(bundleAsJsonObject, "MECN_SortOrder", "");
		this.bundleIndex = bundleIndex;
		// The options must exist before the pre-selected option and the sub-condiments are
		// resolved, since both search this list.
		bundleOptions = getBundleOptionsFromJsonArrayObject(bundleIndex, bundleAsJsonObject);
		// setSelectedBundleOption clears the sub-condiment map, so it has to run before
		// preSelectedSubCondiments fills it. An id with no matching option selects nothing and
		// leaves the index at -1.
		setSelectedBundleOption(getPreSelectedOption(bundleAsJsonObject));
		preSelectedSubCondiments(bundleAsJsonObject);

		// Grill values from the JSON overwrite both the current and the original values, so the
		// loaded state becomes the baseline.
		if (bundleAsJsonObject.has("grill")) {
			updateGrillSelections(Parser.jsonParse(bundleAsJsonObject, "grill", new JSONObject()));
		}
	}

	/**
	 * Each option is copied through BundleOption's copy constructor, so the new list shares no
	 * option objects with the source.
	 */
	private void copyBundleOptions(List<BundleOption> sourceBundleOptions) {
		bundleOptions = new ArrayList<>();
		for (BundleOption bundleOption : sourceBundleOptions) {
			bundleOptions.add(new BundleOption(bundleOption));
		}
	}

	/**
	 * A null source keeps this map null, which means no sub-condiment is selected. Otherwise both
	 * levels are rebuilt in iteration order and each CondimentOption is copied.
	 */
	private void copySelectedSubCondimentsOptions(LinkedHashMap<String, LinkedHashMap<String, CondimentOption>> sourceSelectedSubCondimentsOptions) {
		if (sourceSelectedSubCondimentsOptions == null) {
			return;
		}
		selectedSubCondimentsOptions = new LinkedHashMap<>();

		Iterator<String> it = sourceSelectedSubCondimentsOptions.keySet().iterator();
		while (it.hasNext()) {
			String id = it.next();

			LinkedHashMap<String, CondimentOption> sourceCondimentOptions = sourceSelectedSubCondimentsOptions.get(id);
			LinkedHashMap<String, CondimentOption> condimentOptions = new LinkedHashMap<>();

			Iterator<String> iterator = sourceCondimentOptions.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();

				CondimentOption sourceCondimentOption = sourceCondimentOptions.get(key);
				CondimentOption condimentOption = new CondimentOption(sourceCondimentOption);
				condimentOptions.put(key, condimentOption);
			}
			selectedSubCondimentsOptions.put(id, condimentOptions);
		}
	}

	/**
	 * grill is an object keyed "0", "1" and so on, and each entry names a condiment_code and an
	 * option_code. Every grill item with that condiment code is updated in every option, not just
	 * the selected one. option_code goes through Integer.valueOf, so a non-numeric value throws
	 * NumberFormatException out of the constructor.
	 */
	private void updateGrillSelections(JSONObject grillOptions) {
		for (int i = 0; i < grillOptions.length(); i++) {
			JSONObject grillSelectedOptionObject = Parser.jsonParse(grillOptions, i + "", new JSONObject());
			String condimentCode = Parser.jsonParse(grillSelectedOptionObject, "condiment_code", "");
			String optionCode = Parser.jsonParse(grillSelectedOptionObject, "option_code", "");
			// find the matching grillItem & update its current and original values
			for (BundleOption option : bundleOptions) {
				ArrayList<GrillItem> grillItems = option.getGrillOptions();
				for (GrillItem grillItem : grillItems) {
					if (condimentCode.equals(grillItem.getCondimentCode())) {
						int selectedOptionValue = Integer.valueOf(optionCode);
						grillItem.setCurrentValue(selectedOptionValue);
						grillItem.setOriginalValue(selectedOptionValue);
					}
				}
			}
		}
	}

	/**
	 * Selecting any option, including the current one, discards all sub-condiment choices. indexOf
	 * relies on BundleOption equality; null or an option not in the list gives index -1.
	 */
	public void setSelectedBundleOption(BundleOption option) {
		selectedSubCondimentsOptions = null;
		selectedOption = option;
		selectedOptionIndex = bundleOptions.indexOf(selectedOption);
	}

	/**
	 * Reads itemArr.condiment, an object keyed by condiment position. For each condiment it finds
	 * the entry in optionsArr whose item_id equals the condiment's itemArr.MEIT_Number, looks that
	 * id up among the selected option's sub-condiments, and records it. Example: if condiment "1"
	 * names the item_id found at j=2, the result is stored under key "1". Any exception, such as a
	 * missing item_id, is logged and stops the remaining parsing, but entries already stored are
	 * kept.
	 */
	private void preSelectedSubCondiments(JSONObject bundleAsJsonObject) {
		if (!hasOptions()) {
			return;
		}
		try {
			JSONObject itemArrAsjsonObject = Parser.jsonParse(bundleAsJsonObject, "itemArr", new JSONObject());
			String selectedBundleOptionId = Parser.jsonParse(itemArrAsjsonObject, "MEIT_Number", "");
			JSONObject condimentJsonObject = Parser.jsonParse(itemArrAsjsonObject, "condiment", new JSONObject());
			for (int i = 0; i < condimentJsonObject.length(); i++) {
				JSONObject condimentSelection = Parser.jsonParse(condimentJsonObject, i + "", new JSONObject());
				JSONObject optionsJsonObject = Parser.jsonParse(condimentSelection, "optionsArr", new JSONObject());
				JSONObject itemArr = Parser.jsonParse(condimentSelection, "itemArr", new JSONObject());
				String selectedSubCondimentId = Parser.jsonParse(itemArr, "MEIT_Number", "");
				// The condiment loop index i becomes the map key, so the stored key is the condiment's
				// position, not the option's.
				for (int j = 0; j < optionsJsonObject.length(); j++) {
					JSONObject option = Parser.jsonParse(optionsJsonObject, j + "", new JSONObject());
					String id = option.getString("item_id");
					if (selectedSubCondimentId.equals(id)) {
						// The lookup goes by ids rather than by position, and returns null when no
						// sub-condiment has that id.
						CondimentOption selectedSubCondiment = getselectedSubCondimentOption(selectedBundleOptionId, selectedSubCondimentId, j);
						selectSubCondimentrOption(bundleIndex, i + "", selectedSubCondiment);
					}
				}
			}
		} catch (Exception e) {
			FileUtils.saveException(e, LoggingHelper.getMethodName());
		}

	}

	/**
	 * Returns the first sub-condiment option with the given id across all condiments of every
	 * option whose id equals selectedBundleOptionId, or null if none matches.
	 */
	private CondimentOption getselectedSubCondimentOption(String selectedBundleOptionId, String selectedSubCondimentId,
			int condimentIndex) {
		for (BundleOption bundleOption : bundleOptions) {
			if (bundleOption.getId().equals(selectedBundleOptionId)) {
				for (Condiment condiment : bundleOption.getCondiments()) {
					for (CondimentOption subCondimentOption : condiment.getOptions()) {
						if (subCondimentOption.getId().equals(selectedSubCondimentId)) {
							return subCondimentOption;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Matches itemArr.MEIT_Number against the option ids; no options, a missing field or no match
	 * all give null.
	 */
	private BundleOption getPreSelectedOption(JSONObject bundleAsJsonObject) {
		if (!hasOptions()) {
			return null;
		}
		String selectedBundleOptionId = "";
		JSONObject itemArrObj = Parser.jsonParse(bundleAsJsonObject, "itemArr", new JSONObject());
		selectedBundleOptionId = Parser.jsonParse(itemArrObj, "MEIT_Number", "");

		for (BundleOption bundleOption : bundleOptions) {
			if (bundleOption.getId().equals(selectedBundleOptionId)) {
				return bundleOption;
			}
		}
		return null;
	}

	/**
	 * A missing optionsArr yields an empty list; an entry that fails to parse is logged and
	 * skipped so the rest still load.
	 */
	private ArrayList<BundleOption> getBundleOptionsFromJsonArrayObject(String indexInGroup, JSONObject bundleAsJsonObject) {
		ArrayList<BundleOption> options = new ArrayList<BundleOption>();
		if (!bundleAsJsonObject.has("optionsArr")) {
			return options;
		}
		JSONArray optionsArr = Parser.jsonParse(bundleAsJsonObject, "optionsArr", new JSONArray());
		for (int i = 0; i < optionsArr.length(); i++) {
			try {
				JSONObject option = optionsArr.getJSONObject(i);
				if (option != null) {
					options.add(new BundleOption(indexInGroup, option));
				}
			} catch (Exception e) {
				FileUtils.saveException(e, LoggingHelper.getMethodName());
			}
		}
		return options;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Only the exact text "1" counts as in cart.
	 */
	public boolean isInCart() {
		return isInCart.equals("1");
	}

	public void setInCart(String isIncart) {
		this.isInCart = isIncart;
	}

	public String getIsInCart() {
		return this.isInCart;
	}

	public String getItemKeyAtCart() {
		return itemKeyAtCart;
	}

	public void setItemKeyAtCart(String itemKeyAtCart) {
		this.itemKeyAtCart = itemKeyAtCart;
	}

	@Override
	public ArrayList<BundleOption> getOptions() {
		return bundleOptions;
	}

	public void setBundleOptions(ArrayList<BundleOption> bundleOptions) {
		this.bundleOptions = bundleOptions;
	}

	@Override
	public boolean hasOptions() {
		return bundleOptions != null && !bundleOptions.isEmpty();
	}

	public boolean hasOnlyOneOption() {
		return bundleOptions != null && bundleOptions.size() == 1;
	}

	public String getAppGroupName() {
		return appGroupName;
	}

	public void setAppGroupName(String appGroupName) {
		this.appGroupName = appGroupName;
	}

	public String getBundleIndex() {
		return bundleIndex;
	}

	public void setBundleIndex(String bundleIndex) {
		this.bundleIndex = bundleIndex;
	}

	public BundleOption getSelectedOption() {
		return selectedOption;
	}

	/**
	 * A bundle is complete when an option is selected and either that option has no condiments or
	 * one sub-condiment is recorded per condiment. Example: an option with 2 condiments is valid
	 * once keys "0" and "1" exist, but not with "0" alone. Only the number of keys is compared,
	 * not which positions they name.
	 */
	@Override
	public boolean isValid() {
		if (selectedOption == null) {
			LoggingHelper.d("No option was selected for bundle at index: " + bundleIndex);
			return false;
		}
		if (!selectedOption.hasCondiments()) {
			LoggingHelper.d("option was selected for bundle at index: " + bundleIndex);
			return true;
		}

		if (!hasSelectedSubCondimentOption()) {
			LoggingHelper.d("No subCondiment was selected for bundle at index: " + bundleIndex);
			return false;
		}
		if (selectedSubCondimentsOptions.keySet().size() == selectedOption.getCondiments().size()) {
			LoggingHelper.d("subCondiment was selected for bundle at index: " + bundleIndex);
			return true;
		} else {
			LoggingHelper.d("Not enougth subCondiments was selected for bundle at index: " + bundleIndex);
			return false;
		}
	}

	/**
	 * Returns a new list holding the same GrillItem objects, so changes to them affect the
	 * selected option; the list is empty when nothing is selected.
	 */
	public ArrayList<GrillItem> getSelectedOptionsGrillItems() {
		ArrayList<GrillItem> items = new ArrayList<GrillItem>();
		if (selectedOption != null && selectedOption.getGrillOptions() != null) {
			for (GrillItem grillItem : selectedOption.getGrillOptions()) {
				items.add(grillItem);
			}
		}
		return items;
	}
	/**
	 * Unlike getSelectedOptionsGrillItems, each item is copied and its current value reset to its
	 * default, leaving the selected option untouched.
	 */
	public ArrayList<GrillItem> getDefaultOptionsGrillItems() {
		ArrayList<GrillItem> items = new ArrayList<GrillItem>();
		if (selectedOption != null && selectedOption.getGrillOptions() != null) {
			for (GrillItem grillItem : selectedOption.getGrillOptions()) {
				GrillItem defaultGrillItem = new GrillItem(grillItem);
				defaultGrillItem.setCurrentValue(grillItem.getDefaultValue());
				items.add(defaultGrillItem);
			}
		}
		return items;
	}

	/**
	 * Needs a selected option; with none this throws NullPointerException.
	 */
	public void setGrillItems(List<GrillItem> sourceGrillItems) {
		selectedOption.setGrillOptions(sourceGrillItems);
	}

	public boolean hasSelectedSubCondimentOption() {
		return selectedSubCondimentsOptions != null && !selectedSubCondimentsOptions.keySet().isEmpty();
	}

	/**
	 * Replaces any earlier choice for the same condiment position and creates the outer map on
	 * first use. The inner map always holds a single entry keyed by selectedCondimentIndex.
	 */
	public void selectSubCondimentrOption(String bundleIndex, String selectedCondimentIndex, CondimentOption condimentOption) {
		if (selectedSubCondimentsOptions == null) {
			selectedSubCondimentsOptions = new LinkedHashMap<>();
		}
		LinkedHashMap<String, CondimentOption> map = new LinkedHashMap<>();
		map.put(selectedCondimentIndex, condimentOption);
		selectedSubCondimentsOptions.put(selectedCondimentIndex, map);
	}

	public String getBundleOptionsGroup() {
		return bundleOptionsGroup;
	}

	public void setBundleOptionsGroup(String bundleOptionsGroup) {
		this.bundleOptionsGroup = bundleOptionsGroup;
	}

	@Override
	public String getIndexInGroup() {
		return indexInGroup;
	}

	@Override
	public void setIndexInGroup(String indexInGroup) {
		this.indexInGroup = indexInGroup;
	}

	public LinkedHashMap<String, LinkedHashMap<String, CondimentOption>> getSelectedSubCondimentsOptions() {
		return selectedSubCondimentsOptions;
	}

	@Override
	public String toString() {
		return title;
	}

	@Override
	public int getSelectedOptionIndex() {
		return selectedOptionIndex;
	}

	/**
	 * With no selected option, the image comes from the silhouette stored under
	 * bundleOptionsGroup, or "" when there is none.
	 */
	@Override
	public String getImageUrl(HashMap<String, AdditionalItemSilhouette> additionalItemsSilhouette) {
		String imageUrl = null;
		if (selectedOption == null) {
			AdditionalItemSilhouette s = additionalItemsSilhouette.get(bundleOptionsGroup);
			imageUrl = s != null ? s.getImageUrl() : "";
		} else {
			imageUrl = selectedOption.getImageUrl();
		}
		return imageUrl;
	}

	/**
	 * Reads the id through the stored index, so it relies on selectedOptionIndex being within
	 * bundleOptions.
	 */
	@Override
	public String getSelectedOptionId() {
		if (selectedOptionIndex == -1) {
			return null;
		}
		return bundleOptions.get(selectedOptionIndex).getId();
	}

	/**
	 * Commits the current grill value of every option, not only the selected one, as its original
	 * value, making the present state the new baseline.
	 */
	public void setGrillItemsCurrentAsOriginal() {
		for (BundleOption option : bundleOptions) {
			for (GrillItem grillItem : option.getGrillOptions()) {
				grillItem.setOriginalValue(grillItem.getCurrentValue());
			}
		}
	}

	/**
	 * The template id is the sort order parsed from MECN_SortOrder.
	 */
	@Override
	public String getTemplateItemId() {
		return getSortOrder();
	}

	public String getSortOrder() {
		return sortOrder;
	}
}
