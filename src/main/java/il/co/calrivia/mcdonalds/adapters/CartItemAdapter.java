/*
 * Fills the rows of the cart list with each CartItem's price, title, calories, sub-items, extra
 * price and a favorite toggle, while the base adapter supplies the swipe actions. A price is shown
 * either in McMoney next to a coin image or as an amount with a currency symbol placed by text
 * direction. The item's discount, duplicateable and editable flags decide which swipe buttons a
 * row gets and whether the row is enabled. Compensation and favorite state are read from the
 * current order in the app's session data. A user toggling the favorite button is reported to the
 * OnToggleFavoriteItem callback.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.CartItem;
import il.co.calrivia.mcdonalds.interfaces.ISubItem;
import il.co.calrivia.mcdonalds.utils.android.ViewUtils;

import java.util.HashMap;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.Translators;

public class CartItemAdapter extends SwipeSmartArrayAdapter<CartItem> {

    private static final String TITLE = "title";
    private static final String ROOT_LAYOUT = "rootLayout";
    private static final String RIGHT_LAYOUT = "rightLayout";
    private static final String PRICE_TEXT = "priceText";
    private static final String COLORIES_TEXT = "caloriesText";
    private static final String SUB_TITLE = "subTitle";
    private static final String COMPENSATION_IMAGE = "compensationImage";
    private static final String ADD_FAVORITE_BUTTON = "addToFavoriteButton";
    private static final String COIN_IMAGE = "ivCoinImage";
    private static final String EXTRA_PRICE = "extraPrice";
    private static final String SUB_ITEMS_LAYOUT = "subItemsLayout";
    /**
     * Kept for the adapter's lifetime and handed to ViewUtils.fillSubitemsView on every row.
     */
    private HashMap<ISubItem, Spanned> subItemMap;
    private Translators translators;

    public interface OnToggleFavoriteItem {
        void onToggleFavoriteItem(CartItem cartItem, boolean isChecked);
    }

    private App app;
    /**
     * The same list given to the base adapter; isEnabled reads its rows from it.
     */
    private List<CartItem> items;
    private OnToggleFavoriteItem onToggleFavoriteItem;

    public CartItemAdapter(App app, int rowLayout, List<CartItem> params, Translators translators, OnToggleFavoriteItem onToggleFavoriteItem) {
        super(app, rowLayout, params);
        this.app = app;
        this.items = params;
        this.translators = translators;
        this.onToggleFavoriteItem = onToggleFavoriteItem;
        subItemMap = new HashMap<>();
    }

    @Override
    protected boolean isEditableTitle() {
        return false;
    }

    /**
     * Edit clicks take no action in this adapter.
     */
    @Override
    protected void onEditClick(SmartAdapterView view, int position, Object c, ViewGroup parent) {
    }

    @Override
    public void initResources(SmartAdapterView view) {
        view.put(ROOT_LAYOUT, R.id.rootLayout);
        view.put(COLORIES_TEXT, R.id.caloriesText);
        view.put(ADD_FAVORITE_BUTTON, R.id.addToFavoriteButton);
        view.put(RIGHT_LAYOUT, R.id.rightLayout);
        view.put(SUB_ITEMS_LAYOUT, R.id.subItemsLayout);
        view.put(COMPENSATION_IMAGE, R.id.compensationImage);
        view.put(COIN_IMAGE, R.id.ivCoinImage);
        view.put(PRICE_TEXT, R.id.priceText);
        view.put(TITLE, R.id.title);
        view.put(SUB_TITLE, R.id.subTitle);
        view.put(EXTRA_PRICE, R.id.tvExtraPrice);
    }

    @Override
    public void smartGetView(SmartAdapterView view, Object c, final int position) {
        boolean isLTR = getApp().getTimeManager().isLTR();
        final CartItem item = (CartItem) c;
        final String currency = translators.getGeneralTranslate().getCurrencySymbol();
        // Stays "0" when an item that is not a McMoney item has an empty total; McMoney items show
        // their McMoney price as it is.
        String totalAmount = "0";
        if (item.isMcmoneyItem()) {
            totalAmount = item.getPriceMcmoney();

        } else if (!item.getItemTotalPrice().isEmpty()) {
            // For a total of 12 and the symbol $, LTR gives "12 $" and RTL gives "$ 12".
            totalAmount = isLTR ? (item.getItemTotalPrice() + " " + currency) : (currency + " " + item.getItemTotalPrice());
        }

        //Price TextView
        view.getView(COIN_IMAGE).setVisibility(item.isMcmoneyItem() ? View.VISIBLE : View.GONE);
        view.setText(PRICE_TEXT, totalAmount);

        //Title TextView
        TextView title = (TextView) view.getView(TITLE);
        title.setText(item.getTitle());

        //Calories TextView
        String calories = (item.getCalories() != null && !item.getCalories().isEmpty()) ? item.getCalories() + " " + translators.getMyTrayTranslate().getCalories() : "";
        // Empty when calories are null or empty; otherwise the translated calories word follows
        // the number.
        view.setText(COLORIES_TEXT, calories);

        //SubTitle TextView
        InmanageTextView subTitle = (InmanageTextView) view.getViewMap().get(SUB_TITLE);

        //Is compensation item?
        boolean isCompensationItem = isCompensationItem(item.getItemKey());
        //Is has actions Item?
        boolean hasActionsByPosition = hasActionsByPosition(c, position);

        //Adds to favorite button
        fillAddToFavoriteButton(view, item);

        //Fill the subItems view of the item
        ViewUtils.fillSubitemsView(subTitle, item, subItemMap);

        // fillSubitemsView above writes the sub-items into the subtitle, and a row whose subtitle
        // stays empty hides it.
        subTitle.setVisibility(subTitle.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        //Right layout
        view.getView(COMPENSATION_IMAGE).setVisibility(isCompensationItem ? View.VISIBLE : View.GONE);
        ImageView imgCompensation = (ImageView) view.getView(COMPENSATION_IMAGE);
        View rightLayout = view.getView(RIGHT_LAYOUT);
        // The right layout is shown only when hasActionsByPosition returns true for this item.
        rightLayout.setVisibility(hasActionsByPosition ? View.VISIBLE : View.GONE);

        String extra = item.getExtraPrice();
        // The extra price is shown only for McMoney items whose extra is present and not "0".
        boolean isExtraPriceVisible = item.isMcmoneyItem()
                && extra != null
                && !extra.isEmpty()
                && !extra.equalsIgnoreCase("0");
        view.getView(EXTRA_PRICE).setVisibility(isExtraPriceVisible ? View.VISIBLE : View.GONE);

        // For an extra of 5 and the symbol $, LTR gives "+ 5 $" and RTL gives "$ 5+ ".
        if (extra != null && !extra.isEmpty() && !extra.equalsIgnoreCase("0")) {
            InmanageTextView extraPriceView = (InmanageTextView) view.getViewMap().get(EXTRA_PRICE);
            String extraText = app.getTimeManager().isLTR() ? "+ " + extra + " " + currency : currency + " " + extra + "+ ";
            extraPriceView.setText(new StringBuilder(extraText));
        }
    }

    @Override
    protected boolean hasActionsByPosition(Object object, int position) {
        CartItem item = (CartItem) object;
        // Only a discount item that can be neither duplicated nor edited has no actions. With
        // discount true, duplicateable false and editable false, this gives !(true && true) =
        // false; every other mix gives true.
        return !((item.isDiscountItem() && !item.isDuplicateableItem()) && !item.isEditableItem());
    }

    private void fillAddToFavoriteButton(SmartAdapterView view, final CartItem cartItem) {
        //Add to favorite
        ToggleButton addToFavoriteButton = (ToggleButton) view.getView(ADD_FAVORITE_BUTTON);
        // INVISIBLE keeps the button's space, so rows align whether or not it shows.
        addToFavoriteButton.setVisibility(isShowFavoriteButton(cartItem) ? View.VISIBLE : View.INVISIBLE);

        addToFavoriteButton.setChecked(isFavoriteItemChecked(cartItem));
        addToFavoriteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking isPressed reports only a user's touch. The setChecked call above runs
                // on a recycled row while the previous item's listener is still attached, and that
                // call is not a press.
                if (onToggleFavoriteItem != null && buttonView.isPressed()) {
                    onToggleFavoriteItem.onToggleFavoriteItem(cartItem, isChecked);
                }
            }
        });
    }

    private boolean isCompensationItem(String itemKey) {
        // An item counts as compensation when its key equals the soldier order item key, or when
        // either compensation check on the current order accepts the key.
        boolean isSolidersMenu = itemKey.equals(app.getOrderManager().getSoldierOrderItemKey());
        return isSolidersMenu || app.getCurrentSessionData().getCurrentOrder().isCompensationContainsValue(itemKey) || app.getCurrentSessionData().getCurrentOrder().isContainsCompensation(itemKey);
    }

    private boolean isShowFavoriteButton(CartItem cartItem) {
        // The button shows only for items flagged to show it that are not discount items and are
        // not held as a compensation value in the current order.
        return !app.getCurrentSessionData().getCurrentOrder().isCompensationContainsValue(cartItem.getItemKey()) && cartItem.isShowFavorite()
                && !cartItem.isDiscountItem();
    }

    private boolean isFavoriteItemChecked(CartItem cartItem) {
        // A missing favorites map means the button is not checked; otherwise the item is checked
        // when its key is in the map.
        HashMap<String, String> favoriteItems = app.getCurrentSessionData().getCurrentOrder().getFavoriteItems();
        if (favoriteItems != null) {
            return favoriteItems.containsKey(cartItem.getItemKey());
        } else {
            return false;
        }
    }

    /**
     * Rows whose item can be neither duplicated nor edited are disabled.
     */
    public boolean isEnabled(int position) {
        CartItem item = items.get(position);
        return item.isDuplicateableItem() || item.isEditableItem();
    }


    @Override
    protected boolean isDuplicateButtonVisible(Object object, int position) {
        return ((CartItem) object).isDuplicateableItem();
    }

    @Override
    protected boolean isEditButtonVisible(Object object, int position) {
        return ((CartItem) object).isEditableItem();
    }

    /**
     * Discount items get no remove button.
     */
    @Override
    protected boolean isRemoveButtonVisible(Object object, int position) {
        return !((CartItem) object).isDiscountItem();
    }

    @Override
    protected String getEditTextButton(Translators translators) {
        return translators.getMyTrayTranslate().getEdit();
    }

    @Override
    protected String getDuplicateTextButton(Translators translators) {
        return translators.getMyTrayTranslate().getDuplicate();
    }

    @Override
    protected String getDeleteTextButton(Translators translators) {
        return translators.getMyTrayTranslate().getDelete();
    }
}
