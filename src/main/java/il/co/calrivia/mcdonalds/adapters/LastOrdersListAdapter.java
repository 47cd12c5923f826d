/*
 * Drives an expandable list of past orders: each group row is one Order and each child row is one
 * SavedOrderItem from that order's item list. getGroupView and getChildView inflate an LTR or RTL
 * layout only when no view is recycled, then re-bind the widgets on each call, so recycled rows
 * get fresh text, visibility and listeners. Status strings and pickup channels read from Order
 * decide whether the cancel, tracking, tray and favorite controls show. Taps reach a single
 * caller-supplied OnActionClickListener through callToOnActionClickListener, with an ActionEnum,
 * the order, and the item or null.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.FontTypeEnum;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.SavedOrderItem;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.interfaces.ISubItem;
import il.co.calrivia.mcdonalds.managers.TimeManager;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.ViewUtils;

import java.util.HashMap;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.LastOrdersTranslate;

public class LastOrdersListAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference, not copied; after changing it, call notifyDataChanged so the list
     * redraws.
     */
    private List<Order> groups;

    public LayoutInflater inflater;
    public App app;
    private LastOrdersTranslate translate;
    private OnActionClickListener onActionClickListener;
    /**
     * Maps each sub item to its styled text; it is shared by all child rows, handed to
     * ViewUtils.fillSubitemsView on each child bind, and lives as long as the adapter.
     */
    private HashMap<ISubItem, Spanned> subItemMap;

    public LastOrdersListAdapter(App app, List<Order> groups, String mediaServerUrlPrefix, OnActionClickListener onActionClickListener,
                                 LastOrdersTranslate translate) {

        this.app = app;
        this.groups = groups;
        // The inflater is created once from the app context and reused for every group and child
        // row.
        inflater = LayoutInflater.from(app);
        this.onActionClickListener = onActionClickListener;
        this.translate = translate;
        subItemMap = new HashMap<>();

    }

    @Override
    public SavedOrderItem getChild(int groupPosition, int childPosititon) {
        // Returns null when the order has no item list; otherwise the entry is cast, so the item
        // list must hold only SavedOrderItem objects.
        if (groups.get(groupPosition).getOrderItems() != null)
            return (SavedOrderItem) groups.get(groupPosition).getOrderItems().get(childPosititon);
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group id is 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A null item list counts as zero children, so such a group expands to nothing and the
        // list has no child position to request.
        if (groups.get(groupPosition).getOrderItems() != null)
            return groups.get(groupPosition).getOrderItems().size();

        return 0;
    }

    @Override
    public Order getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }


    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Public wrapper around notifyDataSetChanged; call it after editing the groups list.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (app.getTimeManager().isLTR()) {
                convertView = inflater.inflate(R.layout.last_orders_list_group_row_ltr, null);
            } else {
                convertView = inflater.inflate(R.layout.last_orders_list_group_row, null);
            }
        }

        Order group = getGroup(groupPosition);

        // Orders whose pickup channel and status are both "16" skip the checks below, so their
        // cancel button stays VISIBLE.
        boolean isTakeawayOrderForSticker = group.getPickupChannel().equals("16") && group.getOrderStatus().equals("16");

        int actionOrderButtonVisiblity = View.VISIBLE;

        if (!isTakeawayOrderForSticker) {
            // True when tracking is allowed for the channel and either the status is
            // pending/make/ready, or the order is on channel "16" with any status other than "6".
            boolean isActiveOrderButtonVisiblity = isActiveOrderButtonVisiblity(group) &&
                    (Order.Companion.isInPendingMakeOrReadyMode(group.getOrderStatus()) ||
                            (!group.getOrderStatus().equals("6")
                                    && group.getPickupChannel().equals("16")));

            // Status "2" qualifies on any channel; status "1" qualifies only on channel "16".
            boolean isStatusReadyForAction = group.getOrderStatus().equals("2") ||
                    (group.getPickupChannel().equals("16") && group.getOrderStatus().equals("1"));

            // The deadline is multiplied by 1000 in long arithmetic to compare with the offset
            // clock in milliseconds. Worked case: channel "16", status "1", cancelUntilTs 1700
            // gives 1,700,000 ms, and the button shows only while the clock reads less. Channel
            // "1" needs no deadline; any other channel hides the button.
            boolean cancelButtonIsVisible = isActiveOrderButtonVisiblity && isStatusReadyForAction && (group.getPickupChannel().equals("1") ||
                    (group.getPickupChannel().equals("16") &&
                            (group.getCancelUntilTs() * 1000L) > TimeManager.getCurrentTimeWithOffestInMili(app)));

            if (!cancelButtonIsVisible) {
                actionOrderButtonVisiblity = View.GONE;
            }
        }

        // These fills run on every bind in this order, each overwriting what a recycled view
        // showed for an earlier order.
        fillGeneralData(convertView, group, isExpanded);
        fillActiveOrderGroupView(convertView, group);
        fillCancelOrderButton(convertView, group, actionOrderButtonVisiblity);
        fillAddToFavoriteButton(convertView, group);

        // Group and child layouts both pass through here; tiling makes the dots bitmap repeat
        // across the view instead of stretching to fill it.
        setDotsRepeatMode(convertView);

        return convertView;
    }

    private void setDotsRepeatMode(View convertView) {
        View dots = convertView.findViewById(R.id.dots);
        // Layouts without a dots view, or whose background isn't a BitmapDrawable, are left as
        // they are.
        if (dots != null) {
            Drawable drawable = dots.getBackground();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable dotsDrawable = (BitmapDrawable) drawable;
                dotsDrawable.mutate(); // make sure that we aren't sharing state anymore
                dotsDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }


    private void fillGeneralData(View convertView, Order order, boolean isExpanded) {

        TextView date = convertView.findViewById(R.id.dateText);
        TextView numberOrder = convertView.findViewById(R.id.numberOrderText);

        date.setText(order.getDate());

        // Hidden first so a recycled row doesn't keep showing the previous order's number; it
        // reappears only for make/ready/taken statuses.
        numberOrder.setVisibility(View.GONE);
        if (Order.Companion.isInMakeReadyOrTakenMode(order.getOrderStatus())) {
            // This reads the translations again from GetGeneralDeclarationResponse instead of
            // using the translate field.
            LastOrdersTranslate translate = GetGeneralDeclarationResponse.getTranslators(app).getLastOrdersTranslate();
            numberOrder.setText(translate.getNumberOrder() + " " + order.getOrderIdForDisplay());
            numberOrder.setVisibility(View.VISIBLE);
        }

        ImageView blueArrow = convertView.findViewById(R.id.arrowImage);

        // When tracking applies and the order is in make or ready state, the arrow keeps its
        // sideways form even while the group is expanded.
        boolean showDisabledArrow = isActiveOrderButtonVisiblity(order) && Order.Companion.isInMakeOrReadyMode(order.getOrderStatus());

        int imageRes;
        if (app.getTimeManager().isLTR()) {
            imageRes = R.drawable.yellow_arrow_ltr;
        } else {
            imageRes = R.drawable.yellow_arrow;
        }
        // Example: an expanded group whose status is outside make/ready gets yellow_arrow_down; a
        // collapsed group gets the sideways arrow for the current text direction.
        if (!showDisabledArrow && isExpanded) {
            imageRes = R.drawable.yellow_arrow_down;
        }

        blueArrow.setImageResource(imageRes);
    }

    private void fillActiveOrderGroupView(View convertView, final Order order) {
        ViewGroup activeOrderLayout = convertView.findViewById(R.id.activeOrderLayout);
        // Active means pending/make/ready, or channel "16" with a status other than "4",
        // STATUS_NOT_TAKEN, STATUS_NOT_TAKEN_DELIVERY or "6".
        final boolean isActiveOrder = Order.Companion.isInPendingMakeOrReadyMode(order.getOrderStatus()) ||
                (order.getPickupChannel().equals("16") &&
                        !order.getOrderStatus().equals("4") &&
                        !order.getOrderStatus().equals(STATUS_NOT_TAKEN) &&
                        !order.getOrderStatus().equals(STATUS_NOT_TAKEN_DELIVERY) &&
                        !order.getOrderStatus().equals("6"));

        InmanageTextView statusText = convertView.findViewById(R.id.orderStatusText);
        InmanageTextView statusTime = convertView.findViewById(R.id.orderStatusSubText);
        // The sub text shows only for channel "16" orders outside those same four statuses,
        // matching the second half of isActiveOrder.
        statusTime.setVisibility(!order.getPickupChannel().equals("16") || order.getOrderStatus().equals("4") ||
                order.getOrderStatus().equals(STATUS_NOT_TAKEN) || order.getOrderStatus().equals(STATUS_NOT_TAKEN_DELIVERY) ||
                order.getOrderStatus().equals("6") ? View.GONE : View.VISIBLE);
        // A future delivery timestamp of -1 gives empty text; any other value is formatted and put
        // in place of the [TIME] placeholder.
        statusTime.setText(order.getFutureDeliveryTs() != -1 ? translate.getFutureDeliveryTimeMailTitle().replace("[TIME]",
                TimeManager.getInstance(app).getTimeFormat4DigitMili(order.getFutureDeliveryTs())) : "");

        TextView addressText = convertView.findViewById(R.id.addressText);
        addressText.setText(order.getStoreName());

        statusText.setText(order.getStatusTitle());
        // A transparent background for inactive orders also clears a yellow highlight left on a
        // recycled row.
        statusText.setBackgroundResource(isActiveOrder ? R.color.yellow_color : android.R.color.transparent);

        boolean isLTR = app.getTimeManager().isLTR();
        // Four cases: LTR active uses HelveticaNeuBold, LTR inactive HelveticaNeueLight, RTL
        // active NarkisBlockBold, RTL inactive NarkisBlockRegular.
        FontTypeEnum fontType = (isLTR ? isActiveOrder ? FontTypeEnum.HelveticaNeuBold : FontTypeEnum.HelveticaNeueLight : isActiveOrder ? FontTypeEnum.NarkisBlockBold : FontTypeEnum.NarkisBlockRegular);
        statusText.setFontType(fontType);

        // Only active orders are tappable; the null listener removes a tap handler left by an
        // earlier order on a recycled view.
        if (isActiveOrder) {
            activeOrderLayout.setOnClickListener(new ClickDelay(new ClickDelay.OnClickDelayListener() {
                @Override
                public void onClick(View v) {
                    if (isActiveOrder) {
                        callToOnActionClickListener(ActionEnum.ACTIVE_ORDER_BUTTON, order, null);
                    }
                }
            }));
        } else {
            activeOrderLayout.setOnClickListener(null);
        }
    }

    /**
     * Returns true for every pickup channel except "4", where the general declaration's
     * tracker-status flag decides.
     */
    private boolean isActiveOrderButtonVisiblity(Order order) {
        boolean getTrackerStatusEnabled = true;

        GetGeneralDeclarationResponse generalDeclarationResponse = app.getCurrentSessionData().getGeneralDeclarationResponse();
        if (order.getPickupChannel().equals("4")) {
            getTrackerStatusEnabled = generalDeclarationResponse.isGetTrackerStatusEnabled();
        }
        return getTrackerStatusEnabled;
    }

    private void fillCancelOrderButton(View convertView, final Order order, int actionOrderButtonVisiblity) {
        // Tap handling is decided apart from visibility: pending/make/ready orders, or channel
        // "16" orders before their cancel deadline, get a listener whatever visibility
        // getGroupView passed in.
        boolean cancelButtonEnabled = Order.Companion.isInPendingMakeOrReadyMode(order.getOrderStatus()) ||
                (order.getPickupChannel().equals("16") &&
                        ((order.getCancelUntilTs() * 1000L) > TimeManager.getCurrentTimeWithOffestInMili(app)));

        TextView cancelOrerText = convertView.findViewById(R.id.cancelOrderText);
        // Visibility was already decided in getGroupView. The click listener is attached only when
        // cancelling is allowed, and it is cleared otherwise, so a recycled view does not keep the
        // listener from an earlier order.
        cancelOrerText.setEnabled(true);
        cancelOrerText.setText(translate.getCancelOrder());
        cancelOrerText.setVisibility(actionOrderButtonVisiblity);

        if (cancelButtonEnabled) {
            cancelOrerText.setOnClickListener(new ClickDelay(new ClickDelay.OnClickDelayListener() {
                @Override
                public void onClick(View v) {
                    callToOnActionClickListener(ActionEnum.CANCEL_ORDER_BUTTON, order, null);
                }
            }));
        } else {
            cancelOrerText.setOnClickListener(null);
        }
    }

    private void fillAddToFavoriteButton(View convertView, final Order order) {

        // The listener is replaced on each bind so its captured order is always the row's current
        // one.
        ImageView addToFavoriteButton = convertView.findViewById(R.id.addToFavoriteButton);

        addToFavoriteButton.setImageResource(order.isFavorite() ? R.drawable.s11_fav_on : R.drawable.s11_fav_off);

        addToFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) v).setImageResource(!order.isFavorite() ? R.drawable.s11_fav_on : R.drawable.s11_fav_off);
                ActionEnum ae = !order.isFavorite() ? ActionEnum.ADD_ORDER_TO_FAVORITE_BUTTON : ActionEnum.REMOVE_ORDER_FROM_FAVORITE_BUTTON;
                callToOnActionClickListener(ae, order, null);
            }
        });
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // child is used below without a null check, which holds while getChildrenCount reports
        // items for this group.
        Order group = getGroup(groupPosition);
        SavedOrderItem child = getChild(groupPosition, childPosition);

        if (convertView == null) {
            if (app.getTimeManager().isLTR()) {
                convertView = inflater.inflate(R.layout.last_orders_list_child_row_ltr, null);
            } else {
                convertView = inflater.inflate(R.layout.last_orders_list_child_row, null);
            }
        }

        // Tray and favorite controls show only for orders outside pending/make/ready whose item
        // allows actions; the tray button goes INVISIBLE, keeping its space, while the favorite
        // toggle goes GONE.
        int addItemVisibility = !Order.Companion.isInPendingMakeOrReadyMode(group.getOrderStatus()) && child.isShowActionButtons() ? View.VISIBLE : View.INVISIBLE;
        int addToFavoriteVisibility = !Order.Companion.isInPendingMakeOrReadyMode(group.getOrderStatus()) && child.isShowActionButtons() ? View.VISIBLE : View.GONE;

        // This bottom separator appears only under the last child, and only when the list holds a
        // single order.
        convertView.findViewById(R.id.separator).setVisibility(getGroupCount() == 1 && isLastChild ? View.VISIBLE : View.GONE);

        String imageUrl = child.getImageUrl();

        // The divider between items is hidden above the first child.
        convertView.findViewById(R.id.sperator).setVisibility(childPosition == 0 ? View.GONE : View.VISIBLE);

        TextView subTitle = convertView.findViewById(R.id.subTitle);
        TextView title = convertView.findViewById(R.id.title);

        title.setText(child.getTitle());
        ViewUtils.fillSubitemsView(subTitle, child, subItemMap);
        fillImageView(convertView, imageUrl);
        fillAddItemButton(convertView, group, child, addItemVisibility);
        fillAddToFavoriteButton(convertView, group, child, addToFavoriteVisibility);

        setDotsRepeatMode(convertView);
        return convertView;
    }

    private void fillImageView(View convertView, String imageUrl) {
        ImageView imageView = convertView.findViewById(R.id.image);
        ImageUtils.loadImage(imageUrl, imageView);
    }

    private void fillAddItemButton(View convertView, final Order order, final SavedOrderItem savedOrderItem, int isActionOrderVisiblity) {
        final View addItemButton = convertView.findViewById(R.id.addItemButton);
        TextView tvAddToCart = convertView.findViewById(R.id.tvAddToCart);
        tvAddToCart.setText(translate.getAddToMyTray());
        // Visibility is set on each bind, but the click listener is attached regardless, carrying
        // both the order and the item.
        addItemButton.setVisibility(isActionOrderVisiblity);

        addItemButton.setOnClickListener(new ClickDelay(new ClickDelay.OnClickDelayListener() {
            @Override
            public void onClick(View v) {
                callToOnActionClickListener(ActionEnum.ADD_TO_MY_TRAY_BUTTON, order, savedOrderItem);
            }
        }));
    }

    private void fillAddToFavoriteButton(View convertView, final Order order, final SavedOrderItem savedOrderItem, int isActionOrderVisiblity) {
        final ToggleButton addToFavoriteButton = convertView.findViewById(R.id.addToFavoriteButton);
        addToFavoriteButton.setVisibility(isActionOrderVisiblity);
        // Clearing the listener first stops setChecked from firing the previous row's listener,
        // with its stale order and item, when the view is recycled.
        addToFavoriteButton.setOnCheckedChangeListener(null);
        addToFavoriteButton.setChecked(savedOrderItem.isFavorite());
        addToFavoriteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to ADD_TO_FAVORITE_BUTTON and unchecked to
                // REMOVE_FROM_FAVORITE_BUTTON; the toggle has already changed its own state when
                // this runs.
                ActionEnum ae = isChecked ? ActionEnum.ADD_TO_FAVORITE_BUTTON : ActionEnum.REMOVE_FROM_FAVORITE_BUTTON;
                callToOnActionClickListener(ae, order, savedOrderItem);
            }
        });
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows aren't selectable; their taps are handled by their own buttons.
        return false;
    }

    private void callToOnActionClickListener(ActionEnum actionEnum, Order order, SavedOrderItem product) {
        // With no listener every tap is a no-op; product is null for order-level actions.
        if (onActionClickListener != null) {
            onActionClickListener.onActionClickListener(actionEnum, order, product);
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * One callback for all row actions, so the receiver switches on ActionEnum.
     */
    public interface OnActionClickListener {
        void onActionClickListener(ActionEnum actionEnum, Order order, SavedOrderItem product);
    }

    /**
     * ACTIVE_ORDER_BUTTON, CANCEL_ORDER_BUTTON and the two ORDER favorite values are sent with a
     * null item; the other three carry the tapped item.
     */
    public enum ActionEnum {
        ACTIVE_ORDER_BUTTON, ADD_TO_MY_TRAY_BUTTON, ADD_TO_FAVORITE_BUTTON, REMOVE_FROM_FAVORITE_BUTTON, ADD_ORDER_TO_FAVORITE_BUTTON, REMOVE_ORDER_FROM_FAVORITE_BUTTON, CANCEL_ORDER_BUTTON
    }

    /**
     * Status values treated as inactive and without status sub text, alongside "4" and "6".
     */
    private static final String STATUS_NOT_TAKEN = "8";
    private static final String STATUS_NOT_TAKEN_DELIVERY = "9";


}
