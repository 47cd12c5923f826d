/*
 * Binds store menu rows for a recycler-style adapter. Each StoreMenuViewHolder looks up its views
 * once, and updateRowData chooses between a McMoney header layout and a regular row. It then hands
 * price, subtitle, icons, image, sale time and labels to helper methods on the adapter. McMoney
 * items show a coin price and are dimmed and disabled when the user's McMoney balance, minus what
 * the cart already uses, cannot cover them. isEnabled applies the same test by position. State
 * shared across rows is the App reference (session data, translators, text direction), the icon
 * map and the isRecommended flag.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.Cart;
import il.co.calrivia.mcdonalds.data.MenuItem;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.managers.TimeManager;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.NumberUtils;

import java.util.HashMap;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.StoreMenuTranslate;

public class StoreMenuItemsAdapter extends BaseRecyclerAdapter<MenuItem> {

    private static final String KEY_TITLE = "titleKey";
    private static final String KEY_ARROW = "arrowKey";
    private static final String KEY_SEPARATOR = "separatorKey";
    private static final String KEY_SUB_TITLE = "subTitleKey";
    private static final String KEY_PRICE = "priceKey";
    private static final String KEY_IMAGE = "imageKey";
    private static final String KEY_SALE_TIME = "saleTimeKey";
    private static final String KEY_ARROW_LAYOUT = "arrowLayoutKey";
    private static final String KEY_ICONS_LAYOUT = "iconsLayoutKey";
    private static final String KEY_PRIVATE_LAYOUT = "priceLayoutKey";
    private static final String KEY_MCMONEY_HEADER_TITLE = "tvMcmoneyTitleKey";
    private static final String KEY_MCMONEY_HEADER_SUB_TITLE = "tvMcmoneySubTitleKey";
    private static final String KEY_MCMONEY_HEADER_CONTAINER = "rlMcMoneyHeaderContainerKey";
    private static final String KEY_REGULAR_ITEM_CONTAINER = "rlRegularItemContainerKey";
    private static final float VIEW_WITH_ALPHA = 0.3f;
    private static final float VIEW_WITHOUT_ALPHA = 1f;
    private App app;
    /**
     * Passed with each item's icon list to MenuItem.getUrlIcons; each resulting string is loaded
     * into its own ImageView.
     */
    private HashMap<String, String> menuItemIcons;

    /**
     * Passed unchanged to the labels manager when a row's labels are drawn.
     */
    boolean isRecommended;

    /**
     * Holds the views of one row, looked up once in the constructor, and repopulates them for
     * whichever MenuItem the row is bound to.
     */
    private class StoreMenuViewHolder extends RecyclerViewHolder<MenuItem> {

        private RelativeLayout rlRegularItemContainer; //used for regular and mcmoney item rows
        private RelativeLayout rlMcMoneyHeaderContainer; //used for mcmoney header only row
        private InmanageTextView title;
        private InmanageTextView subTitle;
        private InmanageTextView price;
        private InmanageTextView saleTime;
        private RelativeLayout priceLayout;
        private InmanageTextView tvMcmoneyTitle;
        private InmanageTextView tvMcmoneySubTitle;
        private ImageView itemImage;
        private ImageView arrow;
        private ImageView separator;
        private LinearLayout llLabels;
        private View label1;
        private View label2;
        private LinearLayout arrowLayout;
        private LinearLayout iconsLayout;

        private InmanageTextView tvLabel1;
        private InmanageTextView tvLabel2;
        private InmanageTextView label1bg;
        private InmanageTextView label2bg;
        private InmanageTextView tvPricePe100;
        private InmanageTextView tvPricePe100Subtitle;

        public StoreMenuViewHolder(final View itemView) {
            super(itemView);
            rlRegularItemContainer = (RelativeLayout) itemView.findViewById(R.id.rlRegularItemContainer);
            rlMcMoneyHeaderContainer = (RelativeLayout) itemView.findViewById(R.id.rlMcMoneyHeaderContainer);
            priceLayout = (RelativeLayout) itemView.findViewById(R.id.priceLayout);

            tvMcmoneyTitle = (InmanageTextView) itemView.findViewById(R.id.tvMcmoneyTitle);
            tvMcmoneySubTitle = (InmanageTextView) itemView.findViewById(R.id.tvMcmoneySubTitle);

            title = (InmanageTextView) itemView.findViewById(R.id.title);
            subTitle = (InmanageTextView) itemView.findViewById(R.id.subTitle);
            price = (InmanageTextView) itemView.findViewById(R.id.price);
            saleTime = (InmanageTextView) itemView.findViewById(R.id.saleTime);
            iconsLayout = (LinearLayout) itemView.findViewById(R.id.iconsLayout);
            arrowLayout = (LinearLayout) itemView.findViewById(R.id.arrowLayout);
            arrow = (ImageView) itemView.findViewById(R.id.arrow);
            itemImage = (ImageView) itemView.findViewById(R.id.itemImage);
            separator = (ImageView) itemView.findViewById(R.id.separator);
            llLabels = (LinearLayout) itemView.findViewById(R.id.llLabels);

            label1 = itemView.findViewById(R.id.label1);
            label2 = itemView.findViewById(R.id.label2);

            // label1 and label2 contain children with the same ids, so each lookup is scoped to
            // its own label container to get two distinct views.
            tvLabel1 = (InmanageTextView) label1.findViewById(R.id.tvLabel);
            tvLabel2 = (InmanageTextView) label2.findViewById(R.id.tvLabel);

            label1bg = (InmanageTextView) label1.findViewById(R.id.tvBackground);
            label2bg = (InmanageTextView) label2.findViewById(R.id.tvBackground);

            tvPricePe100 = (InmanageTextView) itemView.findViewById(R.id.tvPricePe100);
            tvPricePe100Subtitle = (InmanageTextView) itemView.findViewById(R.id.tvPricePe100Subtitle);
        }

        @Override
        public void updateRowData(final MenuItem menuItem, final int position, final List<Object> payloads) {
            // Price-per-100 views appear only when the item has a non-empty value, the general
            // declaration is loaded, and it enables the feature. The same three-part test also
            // gates the text update below.
            tvPricePe100.setVisibility(!menuItem.getPricePer100().isEmpty() && app.getCurrentSessionData().getGeneralDeclarationResponse() != null && app.getCurrentSessionData().getGeneralDeclarationResponse().shouldShowPricePer100() ? View.VISIBLE : View.GONE);
            tvPricePe100Subtitle.setVisibility(!menuItem.getPricePer100().isEmpty() && app.getCurrentSessionData().getGeneralDeclarationResponse() != null && app.getCurrentSessionData().getGeneralDeclarationResponse().shouldShowPricePer100() ? View.VISIBLE : View.GONE);
            if (!menuItem.getPricePer100().isEmpty() && app.getCurrentSessionData().getGeneralDeclarationResponse() != null && app.getCurrentSessionData().getGeneralDeclarationResponse().shouldShowPricePer100()) {
                setPricePer100Text(menuItem);
            }

            // McMoney items show the getMEITName value as the title; other items show getTitle.
            title.setText(menuItem.isMcmoneyItem() ? menuItem.getMEITName() : menuItem.getTitle());
            tvMcmoneyTitle.setText(menuItem.getTitle() == null ? "" : menuItem.getTitle());
            tvMcmoneySubTitle.setText(menuItem.getSubtitle() == null ? "" : menuItem.getSubtitle());

            // Exactly one of the two containers is visible. A header row shows only its title and
            // subtitle, and the rest of the binding below is skipped for it.
            rlRegularItemContainer.setVisibility(menuItem.isMcmoneyHeaderItem() ? View.GONE : View.VISIBLE);
            rlMcMoneyHeaderContainer.setVisibility(!menuItem.isMcmoneyHeaderItem() ? View.GONE : View.VISIBLE);

            if (!menuItem.isMcmoneyHeaderItem()) {
                if (menuItem.isMcmoneyItem()) {
                    setMcmoneyPrice(price, separator, arrow, rlRegularItemContainer, menuItem, itemView);
                } else {
                    // Restores full opacity and clickability, because this row view may previously
                    // have been dimmed and disabled for an unaffordable McMoney item.
                    rlRegularItemContainer.setAlpha(VIEW_WITHOUT_ALPHA);
                    itemView.setEnabled(true);
                    itemView.setClickable(true);
                    setPrice(price, separator, arrow, itemView, menuItem);
                }
                setGroupableMenuItem(subTitle, menuItem);
                setIcons(iconsLayout, menuItem);
                setMenuItemImage(itemImage, menuItem);
                setTimeSale(saleTime, menuItem);

                // Labels are drawn only when the declaration is loaded and enables them.
                if (app.getCurrentSessionData().getGeneralDeclarationResponse() != null && app.getCurrentSessionData().getGeneralDeclarationResponse().shouldShowLabels()) {
                    initItemLabels(menuItem);
                }
            }
        }

        private void setPricePer100Text(MenuItem menuItem) {
            // Weight type "1" selects the per-100-grams caption and "2" the per-100-ml caption.
            // Any other value leaves the caption text unchanged.
            if (menuItem.getWeightType().equals("1")) {
                tvPricePe100.setText(app.getTranslators().getStoreMenuTranslate().getPricePer100Grams());
            } else if (menuItem.getWeightType().equals("2")) {
                tvPricePe100.setText(app.getTranslators().getStoreMenuTranslate().getPricePer100ml());
            }
            String currency = GetGeneralDeclarationResponse.getTranslators(app.getBaseContext()).getGeneralTranslate().getCurrencySymbol();
            // The currency goes after the number in left-to-right mode ("12.5 " then symbol) and
            // before it otherwise.
            tvPricePe100Subtitle.setText(app.getTimeManager().isLTR() ? menuItem.getPricePer100() + " " + currency : currency + " " + menuItem.getPricePer100());
        }

        private void initItemLabels(final MenuItem menuItem) {
            InmanageTextView[] tvBackgroundLabels = {label1bg, label2bg}; // never null
            InmanageTextView[] tvLabels = {tvLabel1, tvLabel2}; // never null

            // All four label views are hidden first, so an item without labels shows none, even
            // when the row previously showed another item's labels.
            tvLabel1.setVisibility(View.GONE);
            tvLabel2.setVisibility(View.GONE);
            label1bg.setVisibility(View.GONE);
            label2bg.setVisibility(View.GONE);

            if (menuItem.getLabel() != 0) {
                // A single label in left-to-right mode narrows the label strip by setting its
                // weight sum to 0.4.
                if (menuItem.getItemLabels().size() == 1 && app.getTimeManager().isLTR()) {
                    llLabels.setWeightSum(0.4f);
                }
                // The background and text arrays are paired by index: label1bg with tvLabel1, and
                // label2bg with tvLabel2.
                app.getLabelsManager().drawItemLabels(menuItem, tvBackgroundLabels, tvLabels, true, isRecommended);
            }

        }
    }

    /**
     * Returns false for a null item or a McMoney header, and true for any non-McMoney item. A
     * McMoney item is valid when balance minus cart McMoney covers its price. An empty price
     * counts as 0. Example: balance "50" and cart total 30 leave 20, so a price of "25" is invalid
     * and "20" is valid.
     */
    private static boolean isItemValid(App app, MenuItem menuItem) {
        // The balance string is parsed on every call; a value Double.valueOf cannot parse throws
        // NumberFormatException.
        double mcMoney = Double.valueOf(app.getCurrentSessionData().getUser().getMcMoneyBalance());
        Cart cart = app.getCurrentSessionData().getCurrentOrder().getCart();
        // With no cart, nothing is deducted from the balance.
        double cartMcMoney = cart == null ? 0 : cart.getTotalMcmoney();
        return menuItem != null && !menuItem.isMcmoneyHeaderItem() ? !menuItem.isMcmoneyItem() || (mcMoney - cartMcMoney >= Double.valueOf(menuItem.getMcmoneyPrice().isEmpty() ? "0" : menuItem.getMcmoneyPrice())) : false;
    }

    /**
     * Lets callers ask whether the row at a position may be selected, using the same affordability
     * test that dims McMoney rows.
     */
    public boolean isEnabled(int position) {
        return isItemValid(app, getItemAt(position));
    }

    public StoreMenuItemsAdapter(final App app, final int layoutResourceId, final List<MenuItem> menuItems, final HashMap<String, String> menuItemIcons, boolean isRecommended) {
        super(app, menuItems, layoutResourceId);
        this.menuItemIcons = menuItemIcons;
        this.app = app;
        this.isRecommended = isRecommended;
    }

    private void setMcmoneyPrice(final InmanageTextView priceTextView, final ImageView separator,
                                 final ImageView arrow, final RelativeLayout layoutHolder,
                                 final MenuItem menuItem, final View itemView) {

        boolean isValidItem = isItemValid(app, menuItem);
        // An unaffordable McMoney row is dimmed to 0.3 alpha and made non-clickable. Regular item
        // rows restore full alpha and clickability when bound.
        layoutHolder.setAlpha(isValidItem ? VIEW_WITHOUT_ALPHA : VIEW_WITH_ALPHA);
        itemView.setEnabled(isValidItem);
        itemView.setClickable(isValidItem);


        // McMoney rows reuse the arrow view to show a coin icon, which is always visible.
        arrow.setImageDrawable(app.getResources().getDrawable(R.drawable.mccoin_icon));
        arrow.setVisibility(View.VISIBLE);

        String mcMoneyPriceText = NumberUtils.getPriceTextSmallerThanOne(menuItem.getMcmoneyPrice(), app);
        // Zeros after the decimal point are trimmed when no declaration is loaded or when the
        // declaration asks for rounded prices.
        mcMoneyPriceText = NumberUtils.deleteZeroAfterDecimalPoint(mcMoneyPriceText,
                app.getCurrentSessionData().getGeneralDeclarationResponse() == null
                        || app.getCurrentSessionData().getGeneralDeclarationResponse().isShouldRoundPrice());
        priceTextView.setText(mcMoneyPriceText);
        // A formatted price of exactly "0" is made INVISIBLE rather than GONE, so the row keeps
        // its space for the price.
        priceTextView.setVisibility(mcMoneyPriceText.equals("0") ? View.INVISIBLE : View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
    }

    private void setPrice(final InmanageTextView priceTextView, final ImageView separator,
                          final ImageView arrow, final View itemView, final MenuItem menuItem) {
        boolean isLtr = App.getInstance().getTimeManager().isLTR();
        // The arrow points according to the current text direction.
        final Drawable arrowImage = isLtr ? app.getResources().getDrawable(R.drawable.yellow_arrow_ltr) :
                app.getResources().getDrawable(R.drawable.yellow_arrow);
        arrow.setImageDrawable(arrowImage);

        // Saleable items hide the arrow but keep its space; non-saleable items show it.
        arrow.setVisibility(menuItem.isSaleable() ? View.INVISIBLE : View.VISIBLE);

        final String priceNotCut = NumberUtils.getPriceTextSmallerThanOne(menuItem.getPrice(), app);
        // Rounding defaults to on when the app, session or declaration is missing, and otherwise
        // follows the declaration's flag.
        String menuItemPriceText = NumberUtils
                .deleteZeroAfterDecimalPoint(priceNotCut,
                        (app == null ||
                                app.getCurrentSessionData() == null || app.getCurrentSessionData()
                                .getGeneralDeclarationResponse() == null) ||
                                app.getCurrentSessionData().getGeneralDeclarationResponse().isShouldRoundPrice());
        String currency = GetGeneralDeclarationResponse.getTranslators(app.getBaseContext()).getGeneralTranslate().getCurrencySymbol();
        priceTextView.setText(isLtr ? menuItemPriceText + " " + currency : currency + " " + menuItemPriceText);
        // An empty raw price hides both the price text and the separator completely.
        priceTextView.setVisibility(menuItem.getPrice().isEmpty() ? View.GONE : View.VISIBLE);
        separator.setVisibility(menuItem.getPrice().isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setGroupableMenuItem(final InmanageTextView subTitle, final MenuItem menuItem) {

        // A null subtitle is treated as empty, and an empty subtitle removes the view from layout.
        final String subTitleText = menuItem.getSubtitle() == null ? "" : menuItem.getSubtitle();
        subTitle.setText(subTitleText);
        subTitle.setVisibility(subTitleText.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setIcons(final View itemView, final MenuItem menuItem) {
        final LinearLayout iconsLayout = (LinearLayout) itemView;
        // Existing icons are cleared first so that re-binding a row does not append to the
        // previous item's icons.
        iconsLayout.removeAllViews();
        final List<String> icons = MenuItem.getUrlIcons(menuItemIcons, menuItem.getIcons());

        for (final String icon : icons) {
            final ImageView imageIcon = new ImageView(app.getApplicationContext());
            imageIcon.setAdjustViewBounds(true);

            // With adjustViewBounds on, each icon is capped at the dimension height and scaled to
            // keep its aspect ratio.
            imageIcon.setMaxHeight(app.getResources().getDimensionPixelSize(R.dimen.additions_picker_icons_layout_height));

            ImageUtils.loadImage(icon, imageIcon);
            iconsLayout.addView(imageIcon);
        }

        // The icon strip collapses when the item has no icons.
        iconsLayout.setVisibility(icons.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setMenuItemImage(final View itemView, final MenuItem menuItem) {
        final ImageView menuItemImage = (ImageView) itemView;
        ImageUtils.loadImage(menuItem.getThumbnailUrl(), menuItemImage);
    }

    private void setTimeSale(final View itemView, final MenuItem menuItem) {
        // Sale windows are compared against the current time with the app's time offset applied,
        // not the raw device clock.
        final long serverTimeMs = TimeManager.getCurrentTimeWithOffestInMili(app().getApplicationContext());
        final TextView timeSaleTextView = (TextView) itemView;
        // A missing start or end date is passed as -1, which matches the invalid marker given as
        // the last argument.
        final String timeSaleText = getTimeSaleText(menuItem.getStartDateToShow() != null ? menuItem.getStartDateToShow().getTime() : -1,menuItem.getEndDateToShow() != null ?
                menuItem.getEndDateToShow().getTime() : -1, serverTimeMs, -1);
        timeSaleTextView.setVisibility(timeSaleText.isEmpty() ? View.GONE : View.VISIBLE);
        timeSaleTextView.setText(timeSaleText);
    }

    /**
     * Example with start 1000, end 5000: at now 500 the text is "valid from" plus the start time;
     * at 3000 it is empty; at 6000 it is "valid until" plus the end time. With both dates -1,
     * every branch fails and the text is empty, so setTimeSale hides the view.
     */
    private String getTimeSaleText(long startSaleTime, long endSaleTime, long serverTimeMs, long invalidDateLong) {

        final StoreMenuTranslate storeMenuTranslate = GetGeneralDeclarationResponse
                .getTranslators(app.getApplicationContext()).getStoreMenuTranslate();
        final TimeManager timeManager = app.getTimeManager();
        String timeSaleText = "";

        // The start time is shown only while the sale has not begun, and only when a real start
        // date exists.
        if (serverTimeMs < startSaleTime && startSaleTime != invalidDateLong) {
            timeSaleText = storeMenuTranslate.getTimeSaleValidFrom() + " " + timeManager.
                    getTimeFormat4Digit(startSaleTime);

        } else if (serverTimeMs > startSaleTime && serverTimeMs < endSaleTime) {

        } else if (serverTimeMs > endSaleTime && endSaleTime != invalidDateLong) {
            // The end time is shown only once the sale window has passed, and only when a real end
            // date exists.
            timeSaleText = storeMenuTranslate.getTimeSaleValidUntil()+ " "  +timeManager.
                    getTimeFormat4Digit(endSaleTime );
        }
        return timeSaleText;
    }

    /**
     * The body is empty; in this class, row contents are set only through
     * StoreMenuViewHolder.updateRowData.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder recycleHolder, int i) {
        //never call super here!!

    }

    /**
     * Wraps the already-created row view given by the caller in a new holder.
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(final ViewGroup parent, final View itemView, final int viewType) {
        return new StoreMenuViewHolder(itemView);
    }
}
