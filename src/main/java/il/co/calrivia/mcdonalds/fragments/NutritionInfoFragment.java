/*
 * Builds an item-details screen with tabbed pages for allergens, an optional nutrition table and
 * general info, from a GetItemInfoServerResponse passed in the fragment arguments. onCreateView
 * reads that response into nutritionInfo, then initViews wires the tab buttons, builds every page
 * view up front, hands them to a ViewPager and fills the tab labels from translations. Tab clicks
 * move the pager, and page changes restyle the tabs, so the tab fields must be set before the
 * pager is built. Layout files, fonts and page indices all switch on the time manager's LTR flag,
 * with an extra set of font rules when the language is Arabic.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.NutritionInfoPagerAdapter;
import il.co.calrivia.mcdonalds.adapters.NutritionValuesAdapter;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.FontTypeEnum;
import il.co.calrivia.mcdonalds.custom_views.InmanageButton;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.IngridientsInfo;
import il.co.calrivia.mcdonalds.data.IngridientsInfoForDisplay;
import il.co.calrivia.mcdonalds.data.Language;
import il.co.calrivia.mcdonalds.data.NutritionItem;
import il.co.calrivia.mcdonalds.server_responses.GetItemInfoServerResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.ScreenUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import li.co.inmanage.mcdonalds.translate.NutritionInfoTranslate;

public class NutritionInfoFragment extends McdonaldsBaseFragment {
    private TextView title;
    private LinearLayout tabButtonsLayout;
    private InmanageButton nutritionButton;
    private InmanageButton generalInfoButton;
    private InmanageButton allergenicButton;
    private ViewGroup nutritionLayout;
    private ViewGroup generalInfoLayout;
    private ViewGroup allergenicLayout;
    private ViewPager tabContentPager;
    /**
     * Set while the general info page is built; hidden together with the item list when no total
     * row is added.
     */
    private View dots;
    /**
     * Holds the 70% scaled copy made by setMealImageBitmap; it is read only while the general info
     * page is built, so it must be set before onCreateView for the image to appear.
     */
    private Bitmap mealImageBitmap;

    /**
     * May be null; most branches check it, while getNutritionScreen and addTotalRow are reached
     * only after a non-null check.
     */
    private GetItemInfoServerResponse nutritionInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingHelper.entering();
        View view = initLayout(inflater, container);
        // The arguments bundle must exist and carry the "nutritionInfo" key; a null value there is
        // tolerated by the rest of the code.
        nutritionInfo = (GetItemInfoServerResponse) getArguments().getSerializable("nutritionInfo");
        // Runs after nutritionInfo is set, because the tab count and every page's content depend
        // on it.
        initViews(view);
        return view;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        // The LTR flag picks a mirrored layout; both layouts must supply the same view ids used
        // below.
        if (app().getTimeManager().isLTR())
            return inflater.inflate(R.layout.fragment_nutrition_info_ltr, container, false);
        else
            return inflater.inflate(R.layout.fragment_nutrition_info, container, false);
    }

    private void initViews(View rootView) {
        title = getTextView(rootView, R.id.title);
        tabButtonsLayout = (LinearLayout) rootView.findViewById(R.id.tabButtonsLayout);

        // Without a response or a title, the title keeps whatever text the layout defines.
        if (nutritionInfo != null && nutritionInfo.getTitle() != null) {
            title.setText(nutritionInfo.getTitle());
        }

        // Tab buttons and tab layouts must exist before the pager is built, since the page
        // listener and the initial selection restyle them, and fillTexts sets their labels.
        initTabButtons(rootView);
        initViewPager(rootView);
        fillTexts();
    }

    private void initViewPager(View rootView) {
        tabContentPager = (ViewPager) rootView.findViewById(R.id.tabContentPager);
        final boolean isLTR = app().getTimeManager().isLTR();

        NutritionInfoPagerAdapter adapter = new NutritionInfoPagerAdapter(app(), getViewPagerScreens());
        tabContentPager.setAdapter(adapter);

        // Keeping every page offscreen-alive means the pre-built page views are never destroyed
        // while swiping between tabs.
        tabContentPager.setOffscreenPageLimit(adapter.getCount());

        tabContentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every tab is reset first so that only the tab chosen below ends up highlighted.
                unSelectAllButtons();

                View viewToSelect = null;
                // Maps the selected page index to the tab to highlight, depending on direction and
                // on whether the nutrition page exists.
                switch (position) {
                    case 0:
                        viewToSelect = isLTR ? generalInfoLayout : allergenicLayout;
                        break;
                    case 1:
                        // When the nutrition page is absent there are only two pages, so position
                        // 1 is the last page and one of the two remaining tabs is chosen instead
                        // of the nutrition tab.
                        if (nutritionInfo == null || nutritionInfo.isShowNutritionTable()) {
                            viewToSelect = isLTR ? allergenicLayout : generalInfoLayout;
                        } else {
                            viewToSelect = nutritionLayout;
                        }
                        break;
                    case 2:
                        viewToSelect = isLTR ? allergenicLayout : generalInfoLayout;
                        break;

                }

                // Any position other than 0, 1 or 2 leaves all tabs unselected.
                if (viewToSelect != null) {
                    selectedLayout((ViewGroup) viewToSelect);
                }

                // Runs after selectedLayout so the Arabic Speedee fonts replace the font
                // selectedLayout just set; the bold tab follows position, with 0 for allergens, 1
                // for nutrition and 2 for general info.
                if (App.getInstance().getTimeManager().getLanguage().getTitle().equals(Language.LanguageEnum.AR.getTitle())) {
                    allergenicButton.setFontType(position == 0 ? FontTypeEnum.SpeedeeBold : FontTypeEnum.SpeedeeLight);
                    generalInfoButton.setFontType(position == 2 ? FontTypeEnum.SpeedeeBold : FontTypeEnum.SpeedeeLight);
                    nutritionButton.setFontType(position == 1 ? FontTypeEnum.SpeedeeBold : FontTypeEnum.SpeedeeLight);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Initial highlight: the general info tab, using the Arabic styling path when the language
        // title matches Arabic.
        unSelectAllButtons();
        if (App.getInstance().getTimeManager().getLanguage().getTitle().equals(Language.LanguageEnum.AR.getTitle()))
            selectedArabicLayout(generalInfoLayout);
        else
            selectedLayout(generalInfoLayout);

        // In RTL this asks for index 3; ViewPager clamps an index past the end to its last page,
        // so RTL opens on the last screen while LTR opens on the first.
        tabContentPager.setCurrentItem(isLTR ? 0 : 3);
    }

    private void selectedLayout(ViewGroup layout) {
        // Assumes the tab layout's first child is the InmanageButton; the font depends on
        // direction, and the background uses the yellow highlight colour.
        InmanageButton button = (InmanageButton) layout.getChildAt(0);
        button.setFontType(app().getTimeManager().isLTR() ? FontTypeEnum.HelveticaNeuBold : FontTypeEnum.NarkisBlockCondensedBold);
        button.setBackgroundResource(R.color.FFD300);
        showArrowImage(layout, true);
    }

    private void selectedArabicLayout(ViewGroup layout) {
        InmanageButton button = (InmanageButton) layout.getChildAt(0);
        app().getTimeManager().isLTR();
        button.setFontType(FontTypeEnum.SpeedeeBold);
        button.setBackgroundResource(R.color.FFD300);
        showArrowImage(layout, true);
    }

    /**
     * Every ImageView child of a tab layout is treated as its selection arrow and shown or removed
     * from layout together.
     */
    private void showArrowImage(ViewGroup layout, boolean show) {
        int childrenCount = layout.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ImageView) {
                child.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The nutrition tab is reset too even when it is GONE, so that unselectedLayout can run on all
     * three tab layouts.
     */
    protected void unSelectAllButtons() {
        unselectedLayout(allergenicLayout);
        unselectedLayout(generalInfoLayout);
        unselectedLayout(nutritionLayout);

    }

    private void unselectedLayout(ViewGroup layout) {
        InmanageButton button = (InmanageButton) layout.getChildAt(0);
        button.setFontType(app().getTimeManager().isLTR() ? FontTypeEnum.HelveticaNeueLight : FontTypeEnum.NarkisBlockCondensedThin);
        button.setBackgroundResource(R.drawable.white_button_without_shadow_background);
        showArrowImage(layout, false);
    }

    /**
     * Page order is allergens, then nutrition only when the response exists and
     * isShowNutritionTable() is false, then general info, giving two or three pages.
     */
    private LinkedList<View> getViewPagerScreens() {
        LinkedList<View> screens = new LinkedList<>();
        screens.add(getAllergenicScreen());
        if (nutritionInfo != null && !nutritionInfo.isShowNutritionTable())
            screens.add(getNutritionScreen());
        screens.add(getGeneralInfoScreen());

        return screens;
    }

    private View getGeneralInfoScreen() {
        View generalInfoLayout = getGeneralInfoScreenLayout();
        setGeneralInfoScreenImage(generalInfoLayout);
        // Kept in a field so it can be hidden below together with the item list.
        dots = generalInfoLayout.findViewById(R.id.dots);
        TextView itemDecription = getTextView(generalInfoLayout, R.id.itemDecription);

        if (nutritionInfo != null && nutritionInfo.getDescription() != null)
            itemDecription.setText(nutritionInfo.getDescription());
        else
            itemDecription.setText("");

        TextView nutritionText = (TextView) generalInfoLayout.findViewById(R.id.nutritionTextGeneral);
        LinearLayout itemsLayout = getLinearLayout(generalInfoLayout, R.id.itemsLayout);
        List<NutritionItem> nutritionItems;
        if (nutritionInfo != null && nutritionInfo.getNutritionItems() != null) {
            nutritionItems = nutritionInfo.getNutritionItems();
        } else {
            nutritionItems = new ArrayList<>();
        }

        // Orders the rows by NutritionItem's own natural ordering before they are added.
        Collections.sort(nutritionItems);

        for (NutritionItem item : nutritionItems) {

            String title = item.getTitle();
            // Each item needs "calory" and "Weight" entries; the row shows the weight value with
            // its unit and the calorie value.
            IngridientsInfo caloryInfo = item.getIngridientsInfo("calory");
            IngridientsInfo weightInfo = item.getIngridientsInfo("Weight");
            String caloryVal = caloryInfo.getValue();

            View nutritionInfoItem = createNutritionItemRow(title, weightInfo.getValue(), weightInfo.getUnits(), caloryVal);
            itemsLayout.addView(nutritionInfoItem);
        }

        // The separator is appended after the rows even when there are none.
        View.inflate(getActivity(), R.layout.gray_seperator, itemsLayout);
        // Add total

        if (nutritionInfo != null && !nutritionInfo.isShowNutritionTable()) {
            // The total row is added only when the nutrition page exists; otherwise, including
            // when there is no response, the list and the dots are hidden.
            addTotalRow(itemsLayout);
        } else {
            itemsLayout.setVisibility(View.GONE);
            dots.setVisibility(View.GONE);

        }

        String nutritionTextString = getTranslators().getNutritionInfoTranslate().getNutrationText();
        // '#' in the translated text marks a line break, so "a#b" shows as two lines.
        nutritionTextString = nutritionTextString.replace("#", "\n");
        nutritionText.setText(nutritionTextString);

        boolean showText = true;
        // The disclaimer is hidden when the translation is empty or when the response turns the
        // nutrition page off.
        if (nutritionTextString.isEmpty() || (nutritionInfo != null && nutritionInfo.isShowNutritionTable())) {
            showText = false;
        }

        nutritionText.setVisibility(showText ? View.VISIBLE : View.GONE);

        return generalInfoLayout;
    }

    private View getGeneralInfoScreenLayout() {
        return app().getTimeManager().isLTR() ? View.inflate(getActivity(), R.layout.ingridients_genereal_info_screen_ltr, null) :
                View.inflate(getActivity(), R.layout.ingridients_genereal_info_screen, null);
    }

    /**
     * Builds one general info row; calorie units come from the translation, while the weight unit
     * comes from the caller.
     */
    private View createNutritionItemRow(String title, String weight, String weightUnit, String calory) {
        NutritionInfoTranslate translate = getTranslators().getNutritionInfoTranslate();
        View nutritionInfoItem;
        if (app().getTimeManager().isLTR())
            nutritionInfoItem = View.inflate(getActivity(), R.layout.general_info_nutrition_screen_row_ltr, null);
        else
            nutritionInfoItem = View.inflate(getActivity(), R.layout.general_info_nutrition_screen_row, null);
        TextView itemTitle = (TextView) getTextView(nutritionInfoItem, R.id.itemTitle);
        TextView itemCalories = (TextView) getTextView(nutritionInfoItem, R.id.itemCalories);
        TextView caloriesUnit = (TextView) getTextView(nutritionInfoItem, R.id.caloriesUnit);
        TextView itemWeight = (TextView) getTextView(nutritionInfoItem, R.id.itemWeight);
        TextView weightUnitt = (TextView) getTextView(nutritionInfoItem, R.id.weightUnit);
        itemTitle.setText(title);
        itemCalories.setText(calory);
        caloriesUnit.setText(translate.getGeneralInfoCalory());
        itemWeight.setText(weight);
        weightUnitt.setText(weightUnit);
        return nutritionInfoItem;
    }

    private void addTotalRow(LinearLayout itemsLayout) {
        NutritionInfoTranslate translate = getTranslators().getNutritionInfoTranslate();
        // Called only when nutritionInfo is non-null; the total row leaves both weight fields
        // blank.
        String totalCalories = nutritionInfo.getTotalCalories();
        String totalEnergyTitle = translate.getTotalEnergy();
        View totalRow = createNutritionItemRow(totalEnergyTitle, "", "", totalCalories);
        // Adds 7 dp of top spacing, converted to pixels for the device, above the total row.
        totalRow.setPadding(0, ScreenUtils.convertDpToPixel(getActivity(),7),0, 0);
        itemsLayout.addView(totalRow);
    }

    private void setGeneralInfoScreenImage(View viewLayout) {
        // With no bitmap the layout's own image stays in place and only a log line is written.
        if (mealImageBitmap == null) {
            LoggingHelper.d("Image is null");
        } else {
            getImageView(viewLayout, R.id.image).setImageBitmap(mealImageBitmap);
        }
    }

    /**
     * Shows the nutrition values in a RecyclerView built from the response's list, with column
     * titles and a two-part disclaimer from translations.
     */
    private View getNewNutritionScreen() {
        View nutritionLayout = getNutritionTableLayout();

        InmanageTextView tvPer100Title = (InmanageTextView) nutritionLayout.findViewById(R.id.tvPer100Title);
        tvPer100Title.setText(getTranslators().getNutritionInfoTranslate().getGram100());
        InmanageTextView tvPerServingTitle = (InmanageTextView) nutritionLayout.findViewById(R.id.tvPerServingTitle);
        tvPerServingTitle.setText(getTranslators().getNutritionInfoTranslate().getDish());
        InmanageTextView tvDisclaimer = (InmanageTextView) nutritionLayout.findViewById(R.id.tvDisclaimer);
        tvDisclaimer.setText(getTranslators().getNutritionInfoTranslate().getNutritionInfo1() + "\n\n"
                + getTranslators().getNutritionInfoTranslate().getNutritionInfo2());

        RecyclerView rvNutrition = (RecyclerView) nutritionLayout.findViewById(R.id.rvNutrition);
        // nutritionInfo is non-null here because this path is reached only through
        // getNutritionScreen.
        NutritionValuesAdapter nutritionValuesAdapter = new NutritionValuesAdapter(nutritionInfo.getNutritionalValueItemList());
        rvNutrition.setLayoutManager(new LinearLayoutManager(app(), LinearLayoutManager.VERTICAL, false));
        rvNutrition.setAdapter(nutritionValuesAdapter);

        return nutritionLayout;
    }

    private View getNutritionTableLayout() {
        if (app().getTimeManager().isLTR())
            return View.inflate(getActivity(), R.layout.nutrition_table_layout_ltr, null);
        else
            return View.inflate(getActivity(), R.layout.nutrition_table_layout, null);
    }

    private View getNutritionScreen() {
        // A non-empty nutritional values URL selects the RecyclerView table; otherwise the rows
        // are built by hand from the nutrition map below.
        if (nutritionInfo != null && nutritionInfo.getNutritionalValuesUrl() != null && !nutritionInfo.getNutritionalValuesUrl().isEmpty()) {
            return getNewNutritionScreen();
        }

        View nutritionLayout = getNutritionScreenLayout();
        setNutritionTitle(nutritionLayout);
        LinearLayout itemsLayout = (LinearLayout) nutritionLayout.findViewById(R.id.itemsLayout);
        // Insertion order of this map decides the row order on screen.
        LinkedHashMap<String, IngridientsInfoForDisplay> nutritionInfoMap = nutritionInfo.getNutritionInfo(true);
        TextView nutritionText = (TextView) nutritionLayout.findViewById(R.id.nutritionText);

        // Weight is the divisor for the per-100g column rather than a row of its own.
        IngridientsInfoForDisplay weightInfo = nutritionInfoMap.get("Weight");

        // Without a Weight entry no rows are built, and only the titles and disclaimer show.
        if (weightInfo != null) {
            float weightTotal = weightInfo.getValue();
            int itemPosition = 0;
            // Removing Weight first keeps it out of the loop and out of the size used for
            // separators.
            nutritionInfoMap.remove("Weight");

            for (String key : nutritionInfoMap.keySet()) {
                IngridientsInfoForDisplay ingridientsInfo = nutritionInfoMap.get(key);
                float finalValForServing = ingridientsInfo.getValue();
                // Scales the serving amount to 100 g, e.g. 12 g of fat in a 240 g serving gives 12
                // / 240 * 100 = 5; a weight of 0 gives an infinite or NaN float.
                float finalValFor100Garam = (ingridientsInfo.getValue() / weightTotal) * 100;

                // Fat percentages are not rescaled; both columns show the response's total
                // percentage instead.
                if (key.equals("fatPercent")) {
                    finalValForServing = nutritionInfo.getTotalFatPercent();
                    finalValFor100Garam = nutritionInfo.getTotalFatPercent();
                } else if (key.equals("saturatedFatPercent")) {
                    finalValForServing = nutritionInfo.getTotalSaturaredFatPercent();
                    finalValFor100Garam = nutritionInfo.getTotalSaturaredFatPercent();
                }

                View nutritionInfoItem;
                if (app().getTimeManager().isLTR())
                    nutritionInfoItem = View.inflate(getActivity(), R.layout.nutrition_screen_row_ltr, null);
                else
                    nutritionInfoItem = View.inflate(getActivity(), R.layout.nutrition_screen_row, null);
                itemsLayout.addView(nutritionInfoItem);
                setValuesRow(ingridientsInfo, finalValForServing, finalValFor100Garam, nutritionInfoItem);

                // A separator follows every row but the last, e.g. with 4 rows left after removing
                // Weight, separators follow rows 0, 1 and 2.
                if (itemPosition < nutritionInfoMap.size() - 1) {
                    View.inflate(getActivity(), R.layout.nutrition_image_seperator, itemsLayout);
                }

                itemPosition++;
            }
        }

        String nutritionTextString = getTranslators().getNutritionInfoTranslate().getNutrationText();
        nutritionTextString = nutritionTextString.replace("#", "\n");
        nutritionText.setText(nutritionTextString);
        boolean showText = true;
        // An empty translation hides the disclaimer view entirely rather than leaving blank space.
        if (nutritionTextString.isEmpty()) {
            showText = false;
        }
        nutritionText.setVisibility(showText ? View.VISIBLE : View.GONE);

        return nutritionLayout;
    }

    private View getNutritionScreenLayout() {
        return app().getTimeManager().isLTR() ? View.inflate(getActivity(), R.layout.nutrition_screen_ltr, null) :
                View.inflate(getActivity(), R.layout.nutrition_screen, null);
    }

    private void setValuesRow(IngridientsInfoForDisplay ingridientsInfo, float finalValForServing, float finalValFor100Garam, View nutritionInfoItem) {
        // A Hebrew-locale number format is used for every language, which fixes the digit grouping
        // and decimal symbols.
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("he"));
        // Whole-number rows are rounded up first, e.g. 4.2 becomes 5, so the zero-fraction format
        // below gets an already whole value and its own rounding cannot change it.
        if (!ingridientsInfo.isShowPointsAfterDot()) {
           finalValForServing = getRealValue(finalValForServing);
           finalValFor100Garam =  getRealValue(finalValFor100Garam);
        }
        // At most one decimal is shown, and trailing zeros are dropped, e.g. 2.0 prints as "2".
        df.setMaximumFractionDigits(ingridientsInfo.isShowPointsAfterDot() ? 1 : 0);
        TextView title = (TextView) nutritionInfoItem.findViewById(R.id.title);
        TextView forServing = (TextView) nutritionInfoItem.findViewById(R.id.forServing);
        TextView forOneHundred = (TextView) nutritionInfoItem.findViewById(R.id.forOneHundred);
        TextView forServingUnit = (TextView) nutritionInfoItem.findViewById(R.id.forServingUnit);
        TextView forOneHundredUnit = (TextView) nutritionInfoItem.findViewById(R.id.forOneHundredUnit);
        title.setText(ingridientsInfo.getTitle());
        forServing.setText(df.format(finalValForServing));
        forOneHundred.setText(df.format(finalValFor100Garam));
        // Both columns share the same unit, since the per-100g value is only a rescale of the
        // serving value.
        forServingUnit.setText(ingridientsInfo.getUnits());
        forOneHundredUnit.setText(ingridientsInfo.getUnits());
    }

    private void setNutritionTitle(View viewLayout) {
        NutritionInfoTranslate translate = getTranslators().getNutritionInfoTranslate();
        TextView titleForServing = (TextView) viewLayout.findViewById(R.id.titleForServing);
        TextView titleFor100Garam = (TextView) viewLayout.findViewById(R.id.titleFor100Garam);
        titleForServing.setText(translate.getDish());
        titleFor100Garam.setText(translate.getGram100());
    }

    private void fillTexts() {
        NutritionInfoTranslate translates = getTranslators().getNutritionInfoTranslate();
        allergenicButton.setText(translates.getAllergens());
        nutritionButton.setText(translates.getNutritionalValues());
        generalInfoButton.setText(translates.getGeneralInfo());

        // Arabic starts every tab in the light Speedee font; the page listener then bolds the
        // selected tab.
        if (App.getInstance().getTimeManager().getLanguage().getTitle().equals(Language.LanguageEnum.AR.getTitle())) {
            allergenicButton.setFontType(FontTypeEnum.SpeedeeLight);
            generalInfoButton.setFontType(FontTypeEnum.SpeedeeLight);
            nutritionButton.setFontType(FontTypeEnum.SpeedeeLight);
        }
    }

    private View getAllergenicScreen() {
        View allergenicLayout = getAllergenicScreenLayout();
        LinearLayout itemsLayout = (LinearLayout) allergenicLayout.findViewById(R.id.itemsLayout);
        TextView allergenicText = (TextView) allergenicLayout.findViewById(R.id.allergenicText);

        if (nutritionInfo != null && nutritionInfo.getAllergenicInfo() != null) {
            LinkedHashMap<String, IngridientsInfo> allergenicInfo = nutritionInfo.getAllergenicInfo();
            // Rows follow the map's insertion order.
            for (String key : allergenicInfo.keySet()) {

                IngridientsInfo ingridientsInfo = allergenicInfo.get(key);
                String title = ingridientsInfo.getTitle();
                String value = ingridientsInfo.getValue();
                // Entries missing a title or a value are skipped without adding a row or a
                // separator.
                if (title != null && value != null) {

                    int layout = app().getTimeManager().isLTR() ? R.layout.allergenic_screen_row_ltr : R.layout.allergenic_screen_row;
                    View allergrenicInfoItem = View.inflate(getActivity(), layout, null);
                    updateAllergenicText(ingridientsInfo, allergrenicInfoItem);
                    itemsLayout.addView(allergrenicInfoItem);
                    // Unlike the nutrition screen, a separator follows every allergen row,
                    // including the last one.
                    View.inflate(getActivity(), R.layout.nutrition_image_seperator, itemsLayout);
                }
            }
        }

        // The allergen note always shows, with '#' turned into line breaks.
        allergenicText.setText(getTranslators().getNutritionInfoTranslate().getAllergenicText().replace("#", "\n"));
        return allergenicLayout;
    }

    private View getAllergenicScreenLayout() {
        return app().getTimeManager().isLTR() ? View.inflate(getActivity(), R.layout.allergenic_screen_ltr, null) :
                View.inflate(getActivity(), R.layout.allergenic_screen, null);
    }

    private void updateAllergenicText(IngridientsInfo ingridientsInfo, View allergrenicInfoItem) {
        TextView title = (TextView) allergrenicInfoItem.findViewById(R.id.title);
        TextView value = (TextView) allergrenicInfoItem.findViewById(R.id.value);
        title.setText(ingridientsInfo.getTitle());
        value.setText(ingridientsInfo.getValue());
        value.setTextColor(getColorPriority(ingridientsInfo));
    }

    private int getColorPriority(IngridientsInfo ingridientsInfo) {
        String priority = ingridientsInfo.getPriority();
        // Any priority other than "1" or "2" keeps the default colour; the priority must be
        // non-null, since equals is called on it.
        int color = R.color.pickup_channel_text;
        // priorities "1" and "2" are highlighted
        if (priority.equals("1") ||
                priority.equals("2")) {
            color = R.color.cb4d3d;
        }

        return getResources().getColor(color);
    }

    private void initTabButtons(View rootView) {
        allergenicButton = (InmanageButton) getButton(rootView, R.id.allergenicButton);
        nutritionButton = (InmanageButton) getButton(rootView, R.id.nutritionButton);
        generalInfoButton = (InmanageButton) getButton(rootView, R.id.generalInfoButton);
        allergenicLayout = (ViewGroup) getView(rootView, R.id.allergenicLayout);
        nutritionLayout = (ViewGroup) getView(rootView, R.id.nutritionLayout);
        generalInfoLayout = (ViewGroup) getView(rootView, R.id.generalInfoLayout);



        // When there is no response or the nutrition page is turned off, the tab bar is sized for
        // two tabs and the nutrition tab is removed from layout, matching the two pages built in
        // getViewPagerScreens.
        if (nutritionInfo== null || nutritionInfo.isShowNutritionTable()) {
            tabButtonsLayout.setWeightSum(2);
            nutritionLayout.setVisibility(View.GONE);
        }

        // A single listener serves all three tabs; setTab tells them apart by view id.
        View.OnClickListener tabOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View viewClicked) {
                setTab(viewClicked);
            }
        };

        allergenicLayout.setOnClickListener(tabOnClickListener);
        nutritionLayout.setOnClickListener(tabOnClickListener);
        generalInfoLayout.setOnClickListener(tabOnClickListener);
    }

    protected void setTab(View viewClicked) {
        boolean isLTR = app().getTimeManager().isLTR();
        LoggingHelper.entering();
        // LTR puts allergens at index 2 and general info at 0, RTL the reverse; with only two
        // pages, ViewPager clamps index 2 to the last page.
        switch (viewClicked.getId()) {
            case R.id.allergenicLayout:
                tabContentPager.setCurrentItem(isLTR ? 2 : 0);
                break;
            case R.id.generalInfoLayout:
                tabContentPager.setCurrentItem(isLTR ? 0 : 2);
                break;
            case R.id.nutritionLayout:
                tabContentPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * The bitmap must be non-null; the copy is 70% of each side, truncated, e.g. 401 x 300 becomes
     * 280 x 210, with filtering off.
     */
    public void setMealImageBitmap(Bitmap mealImageBitmap) {
        double scale = 0.7;
        this.mealImageBitmap = Bitmap
                .createScaledBitmap(mealImageBitmap, (int) (mealImageBitmap.getWidth() * scale),
                        (int) (mealImageBitmap.getHeight() * scale), false);
    }

    @Override
    public String getFragmentSimpleName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Writes the WebView cookies held in memory to persistent storage whenever the fragment
        // stops.
        CookieManager.getInstance().flush();
    }

    /**
     * Loads every requested URL in the same WebView and returns true, so navigation stays inside
     * that view.
     */
    public class WebViewController extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Keeps the default navigation behaviour and closes the progress dialog once a page has
     * finished loading.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            DialogHelper.hideProgressDialog(activity());
        }
    };

    // Rounds a positive fractional value up to the next whole number
    private float getRealValue(float value){
        // The int cast truncates toward zero, so 3.2 becomes 3, then 3.2 > 3 adds one to give 4; a
        // whole 5.0 stays 5, and -2.5 becomes -2 with no increment.
        float realValue = (int) value;
        if (value > realValue){
            realValue++;
        }

        return  realValue;
    }
}
