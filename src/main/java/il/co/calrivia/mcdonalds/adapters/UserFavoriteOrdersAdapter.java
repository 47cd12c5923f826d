/*
 * Binds saved favorite orders into an expandable, swipeable list. Each group row shows an order's
 * title, date, expand arrow and add-to-tray button, and each child row shows one saved item with
 * its title, sub-item text and image. A group row swaps its read-only title for an edit field
 * according to the per-group state that the base adapter keeps. When that field loses focus, the
 * typed title is compared with the order's title and handed to the title listener. Clicks are
 * forwarded to listeners set from outside, and each callback is skipped while its listener is
 * null.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.custom_views.InmanageEditText;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.SavedOrderItem;
import il.co.calrivia.mcdonalds.fragments.FavoriteOrdersFragment;
import il.co.calrivia.interfaces.ISubItem;
import il.co.calrivia.utils.Translations;
import il.co.calrivia.mcdonalds.utils.McViewUtils;
import il.co.calrivia.utils.images_fetcher.ImageUtils;

import java.util.HashMap;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.FavoriteOrdersTranslate;

public class UserFavoriteOrdersAdapter extends ExpandableSwipeListAdapter<Order> {
    private static final String IMAGE = "image";
    private static final String ROOT_LAYOUT = "rootLayout";
    private static final String TEXT = "text";
    private static final String SUB_TEXT = "subText";
    private static final String EDIT_TEXT = "editText";
    private static final String DATE_TEXT = "dateText";
    private FavoriteOrdersFragment.OnParentBtnClickedListener onParentBtnClickedListener;
    private FavoriteOrdersFragment.OnChildBtnClickedListener onChildBtnClickedListener;
    private OnTitleChangedListener onTitleChangedListener;
    /**
     * Holds the last non-null prefix read from the app in smartGetChildView, and stays null until
     * the app first returns one.
     */
    private String mediaServerUrlPrefix;
    private FavoriteOrdersTranslate translate;
    private App app;
    /**
     * Created once and passed to McViewUtils on every child bind, so its entries are shared by all
     * child rows and last as long as the adapter.
     */
    private HashMap<ISubItem, Spanned> subItemMap;

    public UserFavoriteOrdersAdapter(App app, int resourceGroupLayout, int resourceChildLayout, List<Order> objects, FavoriteOrdersTranslate translate) {
        super(app, resourceGroupLayout, resourceChildLayout, objects);
        this.app = app;
        this.translate = translate;
        this.subItemMap = new HashMap<>();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Pairs the string keys with layout view ids on the SmartAdapterView.
     */
    @Override
    public void initResources(SmartAdapterView smartAdapterView) {
        smartAdapterView.put(ROOT_LAYOUT, R.id.rootLayout);
        smartAdapterView.put(TEXT, R.id.addressText);
        smartAdapterView.put(DATE_TEXT, R.id.dateText);
        smartAdapterView.put(EDIT_TEXT, R.id.etTitle);
    }

    /**
     * Group rows need the expanded flag and position because the arrow, button visibility and edit
     * state all depend on them.
     */
    @Override
    public void smartGetView(SmartAdapterView smartAdapterView, Object item, int groupPosition, boolean isExpanded) {
        Order order = (Order) item;
        fillGeneralData(smartAdapterView, order, isExpanded, groupPosition);

    }

    @Override
    public void smartGetChildView(SmartAdapterView smartAdapterView, Object item, int groupPosition, final int childPosition) {
        final SavedOrderItem savedOrderItem = (SavedOrderItem) item;
        final Order order = (Order) getGroup(groupPosition);

        // A null prefix from the app leaves the previously cached value in place instead of
        // overwriting it.
        if (app.getMediaServerUrlPrefix() != null) {
            mediaServerUrlPrefix = app.getMediaServerUrlPrefix();
        }

        String savedOrderItemImage = mediaServerUrlPrefix + savedOrderItem.getImageUrl();

        View sperator = smartAdapterView.findViewById(R.id.sperator);
        // The divider sits above each item, so it is hidden for the first child: child 0 shows
        // none and child 1 shows one between itself and child 0.
        sperator.setVisibility(childPosition == 0 ? View.GONE : View.VISIBLE);

        fillChildGeneralViews(smartAdapterView, savedOrderItem, order);

        fillSubitemsView(smartAdapterView, savedOrderItem);

        fillImageView(smartAdapterView, savedOrderItemImage);
    }

    /**
     * The child button adds a single item, identified by the order's server id plus the item's
     * meal key.
     */
    private void fillChildGeneralViews(SmartAdapterView view, final SavedOrderItem savedOrderItem, final Order order) {
        LinearLayout btnAddToTray = (LinearLayout) view.findViewById(R.id.btnAddToTray);
        InmanageTextView tvAddToCart = (InmanageTextView) view.findViewById(R.id.tvAddToCart);
        tvAddToCart.setText(translate.getAddToTray());
        btnAddToTray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChildBtnClickedListener != null) {
                    onChildBtnClickedListener.onAddToTraySingleMeal(order.getOrderIdForServer(), savedOrderItem.getMealKey());
                }
            }
        });
    }

    private void fillImageView(SmartAdapterView view, String mealImage) {
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        ImageUtils.loadImage(mealImage, imageView);


    }

    /**
     * The title is set directly, while the subtitle text is built by McViewUtils from the item's
     * sub items using the shared map.
     */
    private void fillSubitemsView(SmartAdapterView view, SavedOrderItem item) {
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        TextView subTitleTextView = (TextView) view.findViewById(R.id.subTitle);

        titleTextView.setText(item.getTitle());
        McViewUtils.INSTANCE.fillSubitemsView(subTitleTextView, item, subItemMap);
    }

    /**
     * Binds a group row from the order and the row state kept by the base adapter, and wires the
     * add-to-tray button and title editor.
     */
    private void fillGeneralData(final SmartAdapterView view, final Order order, boolean isExpanded, final int groupPosition) {
        final boolean isLTR = app.getTimeManager().isLTR();
        LinearLayout btnAddToTray = (LinearLayout) view.findViewById(R.id.btnAddToTray);
        InmanageTextView tvAddToCart = (InmanageTextView) view.findViewById(R.id.tvAddToCart);
        TextView dateText = (TextView) view.findViewById(R.id.dateText);
        TextView addressText = (TextView) view.findViewById(R.id.addressText);

        InmanageEditText etTitle = (InmanageEditText) view.findViewById(R.id.etTitle);

        dateText.setText(order.getOrderDate());
        // Trimming first means a date made only of spaces also hides the view.
        dateText.setVisibility(order.getOrderDate().trim().isEmpty() ? View.GONE : View.VISIBLE);
        ImageView arrowRow = (ImageView) view.findViewById(R.id.arrowImage);

        // An expanded row always shows the down arrow; a collapsed row shows the LTR arrow when
        // the layout is LTR and the other arrow otherwise.
        int imageRes = isExpanded ? R.drawable.yellow_arrow_down : (isLTR ? R.drawable.yellow_arrow_ltr : R.drawable.yellow_arrow);
        arrowRow.setImageResource(imageRes);

        // The whole-order button shows only while collapsed, since an expanded row exposes
        // per-item buttons instead.
        btnAddToTray.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

        addressText.setText(order.getTitle());
        tvAddToCart.setText(translate.getAddToTray());
        btnAddToTray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onParentBtnClickedListener != null) {
                    // The parent button always passes true together with the order's server id.
                    onParentBtnClickedListener.onAddToTrayParentOrder(order.getOrderIdForServer(), true);
                }
            }
        });

        // The tag links the editor to its title view so onFouusChanged can reach the label from
        // the EditText alone.
        etTitle.setTag(addressText);
        StateRowEnum stateRow = getStateRow(groupPosition);

        // Exactly one of the editor and the label is visible: the editor in EDIT state and the
        // label otherwise.
        etTitle.setVisibility(stateRow == StateRowEnum.EDIT ? View.VISIBLE : View.GONE);
        addressText.setVisibility(stateRow == StateRowEnum.EDIT ? View.GONE : View.VISIBLE);

        etTitle.setTag(addressText);
        // The editor starts from the label text just set, so editing begins from the order's
        // current title.
        etTitle.setText(addressText.getText().toString());
        // Puts the cursor at the end of the text and opens the keyboard only if it is not already
        // open.
        if (stateRow == StateRowEnum.EDIT) {
            etTitle.requestFocus();
            etTitle.setSelection(etTitle.getText().length());
            if (!app.isKeyboardOpened()) {
                app.showKeyboard(etTitle);
            }
        }

        addFouusChangedListener(groupPosition, etTitle);


    }

    /**
     * Acts only on focus loss. A title that differs from the stored one is shown, the keyboard is
     * hidden and the title is sent on. If the keyboard is closed or a button was pressed, the row
     * then returns to label mode.
     */
    @Override
    protected void onFouusChanged(boolean hasFocus, int groupPosition, EditText editText, String s, boolean buttonPressed) {
        InmanageTextView addressText = (InmanageTextView) editText.getTag();
        if (!hasFocus) {
            if (!s.equals(getItems().get(groupPosition).getTitle())) {
                addressText.setText(s);
                app.hideKeyboard();
                attemptToEditTitledName((Order) getGroup(groupPosition), s, groupPosition);
            }
            // With a pressed button the title is sent again; otherwise the listener learns that
            // nothing changed and whether all swipe rows are closed.
            if (!app.isKeyboardOpened() || buttonPressed) {
                if (buttonPressed) {
                    attemptToEditTitledName((Order) getGroup(groupPosition), s, groupPosition);
                } else {
                    if (onTitleChangedListener != null) {
                        onTitleChangedListener.onTitleNotChanged(getSwipeAdapter().isAllRowsClosed());
                    }

                }
                addressText.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After the base handling, the group's state is forced to CLOSE in the map passed in.
     */
    @Override
    protected void onEnterPressed(int groupPosition, HashMap<Integer, StateRowEnum> stateRow) {
        super.onEnterPressed(groupPosition, stateRow);
        stateRow.put(groupPosition, StateRowEnum.CLOSE);
    }

    /**
     * An empty title is rejected with false and never reaches the listener; true is returned even
     * when no listener is set.
     */
    private boolean attemptToEditTitledName(Order order, String newTitle, int groupPosition) {

        if (newTitle.isEmpty()) {
            return false;
        }
        if (onTitleChangedListener != null) {
            onTitleChangedListener.onTitleChanged(order, newTitle, groupPosition);
        }
        return true;
    }

    /**
     * Shows the favorite-on image, and a click asks the parent listener to unfavorite the given
     * order.
     */
    private void fillAddToFavoriteButton(View view, final Order order) {
        ImageView btnAddToFavorite = (ImageView) view.findViewById(R.id.addToFavoriteButton);

        btnAddToFavorite.setImageResource(R.drawable.s11_fav_on);
        btnAddToFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onParentBtnClickedListener != null) {
                    onParentBtnClickedListener.onUnFavoriteClicked(order);
                }
            }
        });
    }

    /**
     * Takes the label from the app's general translations rather than from the translations
     * argument.
     */
    @Override
    protected String getEditTextButton(Translations translations) {
        return app.getTranslators().getGeneralTranslate().getEditSwipeBtn();
    }


    @Override
    protected String getDeleteTextButton(Translations translations) {
        return app.getTranslators().getGeneralTranslate().getRemoveSwipeBtn();
    }

    public void setOnParentBtnClickedListener(FavoriteOrdersFragment.OnParentBtnClickedListener onParentBtnClickedListener) {
        this.onParentBtnClickedListener = onParentBtnClickedListener;
    }

    public void setOnChildBtnClickedListener(FavoriteOrdersFragment.OnChildBtnClickedListener onChildBtnClickedListener) {
        this.onChildBtnClickedListener = onChildBtnClickedListener;
    }

    public void setOnTitleChangedListener(OnTitleChangedListener onTitleChangedListener) {
        this.onTitleChangedListener = onTitleChangedListener;
    }

    /**
     * An order whose item list is null counts as having zero children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (((Order) getGroup(groupPosition)).getOrderItems() != null) {
            return ((Order) getGroup(groupPosition)).getOrderItems().size();
        }
        return 0;
    }

    /**
     * Returns null when the order's item list is null; otherwise childPosition must lie within
     * that list.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (((Order) getGroup(groupPosition)).getOrderItems() != null) {
            return ((Order) getGroup(groupPosition)).getOrderItems().get(childPosition);
        }
        return null;
    }

}
