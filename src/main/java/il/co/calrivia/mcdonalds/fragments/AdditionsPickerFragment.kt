/*
 * Shows one menu item being assembled before it goes to the tray. It draws the item, its bundles
 * and its condiments as silhouette views placed by a Template, and shows price, a quantity
 * stepper, nutrition and special-request entries, and a themed-category audio toggle. All item
 * data comes through addItemResponse from the shared itemPickerViewModel. The initLiveData
 * observers rerun the redraw, the grill-changes badge and the submit text whenever that response,
 * the size option or the tray-success flag changes. Clicks go to onActionListener or the view
 * model, and a confirmed add plays a shrink-to-tray animation before popping back.
 */
package il.co.calrivia.mcdonalds.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.bottom_sheets.ChooseAdditionalItemOptionBottomSheet
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.custom_views.NumberCircleView
import il.co.calrivia.mcdonalds.custom_views.SilhouetteView
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.data.Template
import il.co.calrivia.mcdonalds.data.TemplateItem
import il.co.calrivia.mcdonalds.data.ThemedCategory
import il.co.calrivia.mcdonalds.interfaces.AdditionalItem
import il.co.calrivia.mcdonalds.interfaces.AdditionalItemOption
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.mcdonalds.server_responses.GeneralDeclarationResponse
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.ScreenUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView
import java.util.Locale

/**
 * View fields are nullable and filled in initViews. Most access goes through ?., so calls made
 * before the views are bound change nothing on screen.
 */
class AdditionsPickerFragment : McBaseFragment() {

    /**
     * Callbacks the host supplies. createImageView fires onMainItemClick for the template item
     * with id "1" and onAdditionItemClick for other items outside edit mode. orderItem fires
     * onAddToTrayClick with the quantity shown on screen.
     */
    interface OnActionListener {
        fun onMainItemClick(amount: Int)

        fun onPersonalChooseLayoutClick()

        fun onAdditionItemClick(templateItem: TemplateItem)
        fun onAddToTrayClick(amount: Int, isEdit: Boolean)
    }

    /**
     * When no listener is set, silhouette clicks outside edit mode and the final add-to-tray step
     * do nothing.
     */
    var onActionListener: OnActionListener? = null

    private var label1: View? = null
    private var label2: View? = null
    private var ivLabel1: ImageView? = null
    private var ivLabel2: ImageView? = null
    private var title: InManageTextView? = null
    private var nutritionButton: ImageView? = null
    private var flIcons: FrameLayout? = null
    private var iconsLayout: LinearLayout? = null
    private var subTitleNutritionPress: InManageTextView? = null
    private var subTitle: InManageTextView? = null
    private var flDishIcons: FrameLayout? = null
    private var flTemplatesContainer: FrameLayout? = null
    private var flDishSettings: FrameLayout? = null
    private var rlBottomLayout: ConstraintLayout? = null
    private var tvAddToTray: InManageTextView? = null

    private var rlAmount: ConstraintLayout? = null
    private var tvAmountInt: InManageTextView? = null
    private var tvAmountText: InManageTextView? = null
    private var ivDecrease: ImageView? = null
    private var ivIncrease: ImageView? = null
    private var rlSubtitleContainer: RelativeLayout? = null
    private var tvPersonalChanges: InManageTextView? = null
    private var tvPrice: InManageTextView? = null
    /**
     * isEdit selects the "update tray" button text, the bottom-sheet flow on silhouette clicks,
     * the grill-options request on submit, and MyTrayFragment as the fragment to pop back to.
     */
    var isEdit = false
    /**
     * The stepper keeps this between minDuplicateAmount and maxDuplicateAmount and copies it into
     * tvAmountInt. orderItem and getCurrentAmount read the text view rather than this field.
     */
    var amount = 1
    var isUpsaleOrCompensationInFragment = false
    /**
     * Rebuilt on every drawItemAndCondimentSilhouette call. While it is null, the template
     * containers are neither reset nor redrawn.
     */
    var template: Template? = null
    /**
     * Built once in initViews from the response at that moment. Keys keep first-seen order, and
     * only bundles that have options are included. processBundles reads it, and the submit click
     * sends an add-additional-item request only when it has at least one group.
     */
    private var groupedBundles: LinkedHashMap<String, MutableList<AdditionalItem>>? = null
    /**
     * Reads the live data value on every access, so each use sees the latest response. It is null
     * until the view model holds one.
     */
    private val addItemResponse: AddItemResponse?
        get() {
            return app().storeMenuManager.itemPickerViewModel.addItemResponseLiveData.value
        }
    private var viewSeparator: View? = null
    private var ncvPersonalChanges: NumberCircleView? = null
    private var tvMccoinsPrice: InManageTextView? = null
    private var titleLayout: RelativeLayout? = null
    private var titleLinearLayout: LinearLayout? = null
    var rlThemedCategory: RelativeLayout? = null


    /**
     * Toggles on the shared isAudioPlaying flag. When playing, it pauses and shows the "music on"
     * text and icon. Otherwise it resumes an existing player that is not playing. If there is no
     * player (null isPlaying is not false) or the player is already playing, it builds a new one.
     * Play state and the button state live in themedCategoriesManager, so they outlive this
     * fragment.
     */
    fun toggleAudioPlay(themedCategory: ThemedCategory) {
        if (app().themedCategoriesManager.isAudioPlaying) {
            tvStopPlayAudio?.text = themedCategory.musicOnBtnText
            ivStopPlayAudio?.setImageResource(R.drawable.volume_up)
            app().themedCategoriesManager.mediaPlayer?.pause()
            app().themedCategoriesManager.isAudioPlaying = false
        } else {
            if (app().themedCategoriesManager.mediaPlayer?.isPlaying == false) {
                app().themedCategoriesManager.mediaPlayer?.start()
            } else {
                // The new player streams from mediaServer plus audioUrl. prepareAsync returns at
                // once and start runs in the prepared callback. A failure in setup leaves the flag
                // false and the button unchanged.
                try {
                    app().themedCategoriesManager.mediaPlayer = MediaPlayer().apply {
                        setDataSource(app().generalDeclaration?.mediaServer + themedCategory.audioUrl)
                        setOnPreparedListener { start() }
                        // An asynchronous playback error clears the flag. Returning false tells
                        // MediaPlayer the error was not handled.
                        setOnErrorListener { _, _, _ ->
                            app().themedCategoriesManager.isAudioPlaying =
                                false
                            false
                        }
                        prepareAsync()
                    }
                } catch (ex: Exception) {
                    app().themedCategoriesManager.isAudioPlaying = false
                    return
                }
            }

            tvStopPlayAudio?.text = themedCategory.musicOffBtnText
            ivStopPlayAudio?.setImageResource(R.drawable.volume_off)
            app().themedCategoriesManager.isAudioPlaying = true
        }
    }

    /**
     * After the player is set to null, the resume branch in toggleAudioPlay cannot match, so the
     * next play builds a fresh player.
     */
    fun releaseMediaPlayer() {
        app().themedCategoriesManager.mediaPlayer?.release()
        app().themedCategoriesManager.mediaPlayer = null
    }

    private var ivArrowSubTitle: ImageView? = null
    private var ivArrowNutritions: ImageView? = null
    private var llMask: LinearLayout? = null
    private var llLabels: LinearLayout? = null
    var ivStopPlayAudio: ImageView? = null
    var tvStopPlayAudio: InManageTextView? = null

    override fun getContentResource(): Int {
        return R.layout.activity_assemble_order
    }

    /**
     * The back icon goes through onBackPressed, so it clears compensation state the same way as
     * the system back action.
     */
    override fun initHeader() {

        getHeader()?.let { getHeader ->
            getHeader.initialize(
                    McHeader.HeaderStyle.STANDARD,
                    McHeader.IconActionType.BACK,
                    McHeader.CenterActionType.GONE,
                    null,
                    SpannableString(this.headerText),
                    null,
                    object : McHeader.OnActionListener {
                        override fun onActionIconClicked(iconActionType: McHeader.IconActionType) {
                            super.onActionIconClicked(iconActionType)
                            onBackPressed()
                        }


                    })
        }

    }

    /**
     * Leaving the picker ends any compensation flow by clearing its flag and key. It also clears
     * shouldWaitToShowCompensationMessage in every case before delegating.
     */
    override fun onBackPressed(): Boolean {
        if (app().storeMenuManager.isInCompensationFlow) {
            app().storeMenuManager.isInCompensationFlow = false
            app().storeMenuManager.compensationKey = ""
        }

        app().orderManager.shouldWaitToShowCompensationMessage = false

        return super.onBackPressed()
    }

    /**
     * A non-zero selectedPackingType gives the translated eat-in line with the store name, then
     * the packing title in parentheses on a second line. Zero gives "<translated first name>,
     * <order-from-delivery>" with the delivery address underneath. That address is the order's
     * selected address, or else the user's first saved address.
     */
    private val headerText: String

        get() {
            return if (app().orderManager.currentOrder.selectedPackingType != 0) {
                val headerText =
                        app().storesManager.selectedStoreLiveData.value?.name?.let { name ->
                            app().appManager.translations.getTranslationWithReplacement("mobile_menu_header_eat_in_restaurant_name",
                                    name
                            )
                        }
                        .toString() + "\n(" + app().orderManager.selectedPackingType?.title + ")"

                headerText
            } else {
                app().userManager.user?.firstName?.let { firstName ->
                    app().appManager.translations.getTranslationWithReplacement("personal_area_user_name",
                            firstName
                    )
                } + ", " + app().appManager.translations.getTranslation("order-from-delivery") + "\n" +
                        (app().orderManager.currentOrder.selectedSavedAddress?.address
                                ?: app().userManager.user?.savedAddresses?.get(0)?.address)
            }
        }

    override fun initViews(view: View?) {
        // Analytics event: view item
        val bundle = Bundle()
        // With no response the key is empty. The analytics item_id is whatever NumberUtils makes
        // of that string.
        val itemKey: String = addItemResponse?.itemKey ?: ""
        bundle.putInt("item_id", NumberUtils.getIntegerFromString(itemKey))
        AnalyticsManager.getInstance()
            .sendEventToAnalytics("view_item", bundle, null, null)

        view?.let {
            ivArrowSubTitle = it.findViewById(R.id.ivArrowSubTitle)
            ivArrowNutritions = it.findViewById(R.id.ivArrowNutritions)

            // The arrow drawables have separate right-to-left and left-to-right versions, chosen
            // by the current language direction.
            if (app().languageManager.isRTL) {
                ivArrowSubTitle?.setImageResource(R.drawable.ic_green_arrow_gray_background)
                ivArrowNutritions?.setImageResource(R.drawable.ic_green_arrow_gray_background)
            } else {
                ivArrowSubTitle?.setImageResource(R.drawable.ic_green_arrow_gray_background_ltr)
                ivArrowNutritions?.setImageResource(R.drawable.ic_green_arrow_gray_background_ltr)
            }


            rlSubtitleContainer = it.findViewById(R.id.rlSubtitleContainer)
            titleLayout = it.findViewById(R.id.titleLayout)
            titleLinearLayout = it.findViewById(R.id.titleLinearLayout)
            title = it.findViewById(R.id.title)
            nutritionButton = it.findViewById(R.id.nutritionButton)
            flIcons = it.findViewById(R.id.frgameIconsLayout)
            iconsLayout = it.findViewById(R.id.iconsLayout)
            subTitleNutritionPress = it.findViewById(R.id.subTitleNutritionPress)
            subTitle = it.findViewById(R.id.subTitle)

            llLabels = it.findViewById(R.id.llLabels)
            label1 = it.findViewById(R.id.label1)
            label2 = it.findViewById(R.id.label2)
            ivLabel1 = label1?.findViewById(R.id.ivLabel)
            ivLabel2 = label2?.findViewById(R.id.ivLabel)


            flDishIcons = it.findViewById(R.id.flDishIcons)
            flTemplatesContainer = it.findViewById(R.id.flPictures)
            flDishSettings = it.findViewById(R.id.flDishSettings)

            rlBottomLayout = it.findViewById(R.id.rlBottomLayout)
            tvPrice = it.findViewById(R.id.tvPrice)
            viewSeparator = it.findViewById(R.id.viewSeparator)
            tvAddToTray = it.findViewById(R.id.tvAddToTray)
            rlAmount = it.findViewById(R.id.rlAmount)
            ivIncrease = it.findViewById(R.id.ivIncrease)
            tvAmountText = it.findViewById(R.id.tvAmountText)
            tvAmountInt = it.findViewById(R.id.tvAmountInt)
            ivDecrease = it.findViewById(R.id.ivDecrease)
            tvPersonalChanges = it.findViewById(R.id.tvPersonalChanges)
            tvMccoinsPrice = it.findViewById(R.id.tvMccoinsPrice)
            tvMccoinsAdditionalPrice = it.findViewById(R.id.tvMccoinsAdditionalPrice)
            // Must run before updateViewOnItemChanged below, because populateTemplate, through
            // processBundles, iterates groupedBundles.
            groupedBundles = groupBundlesByAPPGroupingField()
            ncvPersonalChanges = it.findViewById(R.id.ncvPersonalChanges)
            rlThemedCategory = it.findViewById(R.id.rlThemedCategory)
            tvStopPlayAudio = it.findViewById(R.id.tvStopPlayAudio)
            ivStopPlayAudio = it.findViewById(R.id.ivStopPlayAudio)

            addItemResponse?.addedMenuItem?.let { addedMenuItem ->
                initItemLabels(addedMenuItem)
            }

            // The !! throws when the response or maxDuplicateAmount is null, and the catch hides
            // the quantity row too. The row therefore stays visible only for a known maximum above
            // 1.
            try {
                if (addItemResponse?.maxDuplicateAmount!! <= 1) {
                    rlAmount?.visibility = View.GONE
                }
            } catch (e: Exception) {
                rlAmount?.visibility = View.GONE
            }

            llMask = it.findViewById(R.id.llMask)

            // Sets the stepper icons, draws the silhouettes and prices, then decides whether the
            // nutrition entry shows.
            updateButtons()
            updateViewOnItemChanged()
            updateNutritionViewVisibility()
        }
    }

    private var tvMccoinsAdditionalPrice: InManageTextView? = null
    /**
     * Both label image views must already be bound, or the !! throws. They start hidden, and
     * labelsManager draws into them only when the item's label value is non-zero.
     */
    private fun initItemLabels(item: MenuItem) {
        val labelsImageViews = arrayOf(ivLabel1!!, ivLabel2!!)

        ivLabel1?.visibility =
                View.INVISIBLE   // invisible rather than gone, so the space is kept
        ivLabel2?.visibility =
                View.INVISIBLE



        if (item.label != 0) {
            app().labelsManager.drawItemLabels(item, labelsImageViews)


        }


    }

    /**
     * For a response with isMcMoneyResponse set, the coin price replaces the cash price and the
     * quantity row. mcMoneyPrice is parsed and truncated, so "12.90" shows as "12". An empty
     * mcMoneyPrice leaves both coin views as they were.
     */
    override fun initTexts(translations: Translations?) {
        translations?.let {

            if (addItemResponse?.isMcMoneyResponse == true) {
                addItemResponse?.addedMenuItem?.let {
                    val price = if (it.mcMoneyPrice.isNotEmpty()) {
                        val decimalVal = it.mcMoneyPrice.toDouble()
                        decimalVal.toInt().toString()
                    } else {
                        ""
                    }

                    if (price.isNotEmpty()) {
                        tvMccoinsPrice?.text = TextUtils().getColorfulText(price, false)

                        tvMccoinsPrice?.isVisible = true
                        tvMccoinsAdditionalPrice?.isVisible = true
                    }
                    title?.text = it.title
                    rlAmount?.isVisible = false
                    viewSeparator?.isVisible = false
                    tvPrice?.isVisible = false
                }

            } else {
                addItemResponse?.addedMenuItem?.let { addedMenuItem ->
                    this.title?.text = addedMenuItem.title
                }
            }

            // Only more than one size option counts as a size item. A single size option falls
            // through to the other branches.
            val isSizeItem = (addItemResponse?.sizeOptions?.count() ?: 0) > 1
            if (isSizeItem) {
                // Outside edit mode the button leads on to size selection. In edit mode it reads
                // as updating the tray.
                if (!isEdit) {
                    tvAddToTray?.text = it.getTranslation("continue_to_size")
                } else {
                    tvAddToTray?.text = it.getTranslation("mobile_item_options_update_tray")
                }

                rlAmount?.isVisible = false
            }
            else if(addItemResponse?.addedMenuItem?.g1 == 9){
                rlAmount?.isVisible = false
                tvAddToTray?.text = it.getTranslation("mobile_benefits_product_yello_btn")
            }
            else {
                tvAddToTray?.text = it.getTranslation("mobile_item_add")
            }


            subTitle?.text = it.getTranslation("mobile_menu_press_to_change_item")
            subTitleNutritionPress?.text = it.getTranslation("mobile_menu_nutrition_press")
            tvPersonalChanges?.text = it.getTranslation("mobile_item_special_requests")
            tvAmountText?.text = it.getTranslation("order_button_quantity")

            // Refreshed here as well as in the response observer, so the badge is correct when
            // texts are first applied.
            updateGrillChangesCounter()

            // Re-applies the shared audio state to this fragment's button. While isAudioPlaying is
            // set, the player is started and the "music off" text shown; otherwise it is paused.
            if (app().themedCategoriesManager.isAudioPlaying){
                tvStopPlayAudio?.text = app().themedCategoriesManager.currentThemedCategory?.musicOffBtnText
                ivStopPlayAudio?.setImageResource(R.drawable.volume_off)
                app().themedCategoriesManager.mediaPlayer?.start()

            }
            else{
                tvStopPlayAudio?.text = app().themedCategoriesManager.currentThemedCategory?.musicOnBtnText
                ivStopPlayAudio?.setImageResource(R.drawable.volume_up)
                app().themedCategoriesManager.mediaPlayer?.pause()


            }


        }
    }

    /**
     * countGrillChanges may return null. The badge shows only a positive count, so 3 changes show
     * "3" and 0 or null hides the badge.
     */
    private fun updateGrillChangesCounter() {
        val numberOfChanges = app().storeMenuManager.itemPickerViewModel.countGrillChanges()
        if (numberOfChanges != null && numberOfChanges > 0) {
            ncvPersonalChanges?.let {
                it.setNumber(numberOfChanges.toString())
                it.visibility = View.VISIBLE
            } ?: run {
                ncvPersonalChanges?.visibility = View.GONE
            }
        } else {
            ncvPersonalChanges?.visibility = View.GONE
        }
    }

    /**
     * With no response, calculateTotalPrice is skipped and the price shows as 0.00. For an item
     * with isMcMoneyItem set, the coin view is filled in as well, and that hides the cash price.
     */
    private fun updatePrice() {
        setPriceText(addItemResponse?.calculateTotalPrice() ?: 0.0)
        if (addItemResponse?.isMcMoneyItem == true) {
            updateAdditionalPriceForMcCoinsItem()
        }
    }

    /**
     * priceMcmoney must be non-null, or the !! throws. It is truncated to a whole number, so
     * "30.0" shows as "30". The cash add-on from calculateAdditionalPrice is placed after "+" in
     * most languages and before it for Hebrew, e.g. "+ <currency>4.50". The quantity row,
     * separator and cash price are hidden even when the coin price is empty.
     */
    private fun updateAdditionalPriceForMcCoinsItem() {
        addItemResponse?.let {

            val price = if (it.priceMcmoney!!.isNotEmpty()) {
                val decimalVal = it.priceMcmoney.toString().toDouble()
                decimalVal.toInt().toString()
            } else {
                ""
            }

            var additionalPriceStringBuilder = StringBuilder()

            if (price.isNotEmpty()) {
                tvMccoinsPrice?.text = TextUtils().getColorfulText(price, false)
                val currency = app().resources.getString(R.string.nis_symbol)
                val formattedPrice = TextUtils.formatDouble(it.calculateAdditionalPrice())

                tvMccoinsPrice?.isVisible = true

                // append returns the builder itself, so priceText is the StringBuilder and is set
                // directly as the view's text.
                val priceText = if (app().languageManager.applicationLanguage.id ==
                        BaseLanguageManager.LanguageEnum.HE.id
                ) {
                    additionalPriceStringBuilder.append("$currency$formattedPrice +")
                } else {
                    additionalPriceStringBuilder.append("+ $currency$formattedPrice")
                }

                tvMccoinsAdditionalPrice?.text = priceText
                // INVISIBLE rather than GONE keeps the add-on's space when the extra cost is
                // exactly 0.0.
                tvMccoinsAdditionalPrice?.visibility =
                        if (it.calculateAdditionalPrice() != 0.0) View.VISIBLE else View.INVISIBLE

            }

            rlAmount?.isVisible = false
            viewSeparator?.isVisible = false
            tvPrice?.isVisible = false
        }
    }

    /**
     * Locale.US keeps a dot decimal separator on any device locale. For example, 34.5 becomes
     * "34.50 " followed by the currency symbol. The span covers only the last currency.length
     * characters, so only the symbol is drawn at 15dp, converted to pixels with the display
     * metrics.
     */
    private fun setPriceText(price: Double) {
        val currency = app().resources.getString(R.string.nis_symbol)
        val price = String.format(Locale.US, "%.2f", price)
        val priceText = SpannableString("$price $currency").apply {
            val textSizeInDp = 15f
            val textSizeInPixels =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            textSizeInDp,
                            app().resources.displayMetrics)
            setSpan(AbsoluteSizeSpan(textSizeInPixels.toInt()),
                    length - currency.length,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvPrice?.text = priceText
    }

    // need to be called each change in the order.
    private fun updateViewOnItemChanged() {
        drawItemAndCondimentSilhouette()
        updatePrice()
        updateAdditionalOptionsView()
    }

    /**
     * showChooseLayout is true when any grill item in any group has item options. The subtitle row
     * turns INVISIBLE only when there are no such options and the response has bundles and
     * condiments that are both empty lists. A null list keeps the row visible.
     */
    private fun updateAdditionalOptionsView() {
        val showChooseLayout = app().storeMenuManager.itemPickerViewModel.grillItems.value
                ?.values?.flatten()?.find {
                    it.itemOptions.isNotEmpty()
                } != null

        rlSubtitleContainer?.let { relativeLayout ->
            relativeLayout.visibility =
                    if (!showChooseLayout && (addItemResponse?.bundles?.isEmpty() == true && addItemResponse?.condiments?.isEmpty() == true)) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
        }
        tvPersonalChanges?.visibility = if (showChooseLayout) View.VISIBLE else View.GONE
    }

    /**
     * Hidden only when the response turns the nutrition table off and both bundles and condiments
     * are empty lists. With no response, the nutrition views stay visible.
     */
    private fun updateNutritionViewVisibility() {
        val hideNutritionViews: Boolean =
                addItemResponse?.let {
                    !it.isShowNutritionTable && it.bundles?.isEmpty() == true && it.condiments?.isEmpty() == true
                } ?: false

        val visibilityValue = if (hideNutritionViews) View.GONE else View.VISIBLE
        subTitleNutritionPress?.visibility = visibilityValue
        ivArrowNutritions?.visibility = visibilityValue
        nutritionButton?.visibility = visibilityValue

    }

    /**
     * Uses the same texts as initTexts, but inside the g1 == 9 branch a size item still gets the
     * size texts. The button text is later compared with these translations to decide whether the
     * mask shows, so the text also acts as state.
     */
    private fun updateSubmitButtonText() {
        val translations = app().appManager.translations

        val isSizeItem = (addItemResponse?.sizeOptions?.count() ?: 0) > 1

        if (addItemResponse?.addedMenuItem?.g1 == 9) {
            if (isSizeItem) {
                if (!isEdit) {
                    tvAddToTray?.text = translations.getTranslation("continue_to_size")
                } else {
                    tvAddToTray?.text = translations.getTranslation("mobile_item_options_update_tray")
                }
            } else {
                tvAddToTray?.text = translations.getTranslation("mobile_benefits_product_yello_btn")
            }
            rlAmount?.visibility = View.GONE
        } else {
            if (isSizeItem) {
                if (!isEdit) {
                    tvAddToTray?.text = translations.getTranslation("continue_to_size")
                } else {
                    tvAddToTray?.text = translations.getTranslation("mobile_item_options_update_tray")
                }
            } else {
                tvAddToTray?.text = translations.getTranslation("mobile_item_add")
            }

            // Outside the g1 == 9 case, the quantity row shows only for a non-size, non-coin item
            // whose maximum is above 1. A null maximum counts as 1.
            rlAmount?.apply {
                visibility = if (isSizeItem ||
                        (addItemResponse?.maxDuplicateAmount ?: 1) <= 1 ||
                        addItemResponse?.isMcMoneyItem == true) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }
    }

    /**
     * All three observers are bound to viewLifecycleOwner, so they stop when the view is
     * destroyed. A true tray-success value starts the exit animation. A new response refreshes the
     * whole view, and a size-option change only refreshes the button text.
     */
    override fun initLiveData() {
        super.initLiveData()
        run {
            app().storeMenuManager.itemPickerViewModel.itemAddedToTraySuccessfully.observe(viewLifecycleOwner, { itemAddedToTraySuccessfully ->
                if (itemAddedToTraySuccessfully) {
                    animateItemSelection()
                }
            })



            app().storeMenuManager.itemPickerViewModel.addItemResponseLiveData.observe(viewLifecycleOwner, {
                updateViewOnItemChanged()
                updateGrillChangesCounter()
                updateSubmitButtonText()

                val isSizeItem = (addItemResponse?.sizeOptions?.count() ?: 0) > 1

                // validateUserSelections returns the problems found, so an empty result means the
                // selections are complete. For a size item after the user has clicked add, a valid
                // state raises the mask over the screen.
                if (isSizeItem && app().storeMenuManager.itemPickerViewModel.validateUserSelections().isEmpty() && didClickAddToTray) {
                    llMask?.visibility = View.VISIBLE
                    llMask?.bringToFront()
                }

                val isInvalid = app().storeMenuManager.itemPickerViewModel.validateUserSelections().isNotEmpty()

                // Only after a click, and only when the selections are valid, does the mask show.
                // The button must also still read as an add or update action, which for a g1 == 9
                // item means the benefits or update text. A button reading continue_to_size does
                // not trigger this branch.
                if (didClickAddToTray) {
                    if(addItemResponse?.addedMenuItem?.g1 == 9) {
                        rlAmount?.visibility = View.GONE
                        if(!isInvalid) {
                            if (tvAddToTray?.text?.toString() == app().appManager.translations.getTranslation("mobile_benefits_product_yello_btn") ||
                                tvAddToTray?.text?.toString() == app().appManager.translations.getTranslation(
                                                "mobile_item_options_update_tray"
                                        )
                            ) {

                                llMask?.visibility = View.VISIBLE
                                llMask?.bringToFront()
                            }
                        }
                    }
                    else if (!isInvalid) {
                        if (tvAddToTray?.text?.toString() == app().appManager.translations.getTranslation("mobile_item_add") ||
                                tvAddToTray?.text?.toString() == app().appManager.translations.getTranslation(
                                        "mobile_item_options_update_tray"
                                )
                        ) {

                            llMask?.visibility = View.VISIBLE
                            llMask?.bringToFront()
                        }
                    }
                }
            })

            app().storeMenuManager.itemPickerViewModel.sizeOptionLiveData.observe(viewLifecycleOwner, {
                updateSubmitButtonText()
            })
        }
    }

    /**
     * isClickEnabled blocks repeated submits. A submit sets it false, and a post made on every
     * click sets it true again 1500 ms later. didClickAddToTray is never reset here, so after the
     * first click every response update re-checks whether to show the mask.
     */
    var isClickEnabled = true
    var didClickAddToTray = false

    override fun initListeners() {
        ivIncrease?.setOnClickListener {
            updateAmountTextIncrease()
        }

        ivDecrease?.setOnClickListener {
            updateAmountTextDecrease()
        }

        tvPersonalChanges?.setOnClickListener {
            // Special requests are handled by the view model, not by onActionListener.
            app().storeMenuManager.itemPickerViewModel.onPersonalChooseLayoutClick()

        }


        // The nutrition request carries a bitmap snapshot of the dish icons, taken from
        // flDishIcons at its current size.
        nutritionButton?.setOnClickListener {
            app().storeMenuManager.itemPickerViewModel.sendGetItemInfoRequest(
                    createDrawableFromView(flDishIcons)
            )
        }

        // Tapping the price submits directly through orderItem. It skips the validation, mask,
        // analytics and add-additional-item request that the main button runs.
        tvPrice?.setOnClickListener {
            orderItem()
        }

        // The mask, which covers the screen, shows as soon as the selections are valid. In edit
        // mode, grill options are sent first, and then the add-additional-item request calls
        // orderItem when it finishes. A new item sends that request only when some bundle group
        // exists; otherwise it orders at once. comeFromAddToTray is set on every click, including
        // clicks blocked by the gate.
        tvAddToTray?.setOnClickListener {
            didClickAddToTray = true
            val invalid = app().storeMenuManager.itemPickerViewModel.validateUserSelections().isNotEmpty()
            if (!invalid) {
                llMask?.visibility = View.VISIBLE
                llMask?.bringToFront()
            }
            if (!invalid) {
                if (tvAddToTray?.text?.toString() == app().appManager.translations.getTranslation("mobile_item_add") ||
                        tvAddToTray?.text?.toString() == app().appManager.translations.getTranslation(
                                "mobile_item_options_update_tray"
                        )
                ) {
                    llMask?.visibility = View.VISIBLE
                    llMask?.bringToFront()
                }
            }



            // Posted before the gate check, so every click reopens the gate 1.5 s later. For
            // example, a submit at 0 s, a blocked click at 1 s, and the gate opens again at 1.5 s.
            Handler(Looper.myLooper()!!).postDelayed({
                isClickEnabled = true
            }, 1500)

            if (isClickEnabled) {
                AnalyticsManager.getInstance().sendEventToAnalytics("continue_selecting_size", null, null, null)

                if (isEdit) {
                    app().storeMenuManager.itemPickerViewModel.addItemResponseLiveData.value?.let { response ->
                        app().storeMenuManager.itemPickerViewModel.grillItems.value?.let {
                            app().storeMenuManager.itemPickerViewModel.sendGrillOptionsRequest(
                                    response.itemKey,
                                    it
                            )
                        }
                    }

                    addItemResponse?.let {
                        app().storeMenuManager.sendAddAdditionalItemRequest(it, false) { _ ->
                            orderItem()
                        }
                    }

                } else {
                    // True only when the map is non-null and holds at least one group.
                    if (groupedBundles?.isNullOrEmpty() == false) {
                        addItemResponse?.let {
                            app().storeMenuManager.sendAddAdditionalItemRequest(it, false) { _ ->
                                orderItem()
                            }
                        }
                    } else {
                        orderItem()
                    }
                }

                isClickEnabled = false
            }
            app().orderManager.currentOrder.comeFromAddToTray = true
        }



        // Shown only while a themed category is current. Each tap toggles that category's audio.
        rlThemedCategory?.visibility =
            if (app().themedCategoriesManager.currentThemedCategory != null) View.VISIBLE else View.GONE
        rlThemedCategory?.setOnClickListener {
            app().themedCategoriesManager.currentThemedCategory?.let { themedCategory ->
                toggleAudioPlay(themedCategory)
            }
        }
    }

    /**
     * Sends the quantity as shown in tvAmountInt together with the edit flag. The host decides
     * what happens next.
     */
    private fun orderItem() {
        onActionListener?.onAddToTrayClick(tvAmountInt?.text.toString().toInt(), isEdit)
    }

    /**
     * Runs only when flTemplatesContainer has been laid out with a non-zero size and has a
     * ViewGroup parent; otherwise it pops back at once. A transparent, clickable mask on the
     * content root, at elevation 99, swallows touches. A snapshot image at elevation 100 then
     * shrinks and moves toward the tray icon.
     */
    private fun animateItemSelection() {
        flTemplatesContainer?.takeIf { it.width > 0 && it.height > 0 }?.let { logoImageView ->
            (logoImageView.parent as? ViewGroup)?.let { parent ->
                val mask =
                        View(context).apply {
                            layoutParams =
                                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                           ViewGroup.LayoutParams.MATCH_PARENT)
                            setBackgroundColor(Color.TRANSPARENT)
                            elevation = 99f
                            isClickable = true
                            isFocusable = true
                        }
                val rootView = activity?.window?.decorView?.findViewById<ViewGroup>(android.R.id.content)
                rootView?.addView(mask)

                val newImageView =
                        ImageView(context).apply {
                            // The snapshot is taken before the new view is added, so it shows the
                            // container's silhouettes without itself.
                            setImageDrawable(createDrawableFromView(logoImageView))

                            val layoutParams =
                                    RelativeLayout.LayoutParams(logoImageView.layoutParams.width,
                                                                logoImageView.layoutParams.height).apply {
                                        leftMargin = logoImageView.left
                                        topMargin = logoImageView.top
                                    }
                            elevation = 100f
                            this.layoutParams = layoutParams
                        }
                logoImageView.addView(newImageView)

                val movementDuration = 1500L // Set the desired duration for the movement

                // Scales to 10% around the image's centre over half the movement time, 750 ms.
                val scaleAnimation =
                        ScaleAnimation(1f,
                                       0.1f,
                                       1f,
                                       0.1f,
                                       Animation.RELATIVE_TO_SELF,
                                       0.5f,
                                       Animation.RELATIVE_TO_SELF,
                                       0.5f).apply {
                            duration = (movementDuration * .5f).toLong()
                        }

                // The tray point is used as the x and y movement from the image's own position.
                // When it is null, both deltas are 0, so the image only shrinks.
                val trayIconCenterPoint = (app().currentActivity as UnifiedMcActivity).trayIconCenterPoint
                val moveAnimation =
                        TranslateAnimation(0f,
                                           trayIconCenterPoint?.x ?: 0f,
                                           0f,
                                           trayIconCenterPoint?.y ?: 0f).apply {
                            duration = movementDuration
                        }

                val animationSet =
                        AnimationSet(true).apply {
                            addAnimation(scaleAnimation)
                            addAnimation(moveAnimation)
                        }

                // Cleanup and the pop to MyTrayFragment or MenuFragment run after 750 ms, halfway
                // through the 1500 ms move. The navigation does not wait for the translation to
                // finish.
                Handler(Looper.getMainLooper()).postDelayed({
                    parent.removeView(newImageView)
                    rootView?.removeView(mask)
                    app().currentActivity?.popToFragment(if (isEdit) "MyTrayFragment" else "MenuFragment")
                }, (movementDuration * .5f).toLong())
                newImageView.startAnimation(animationSet)
            }
        } ?: kotlin.run {
            app().currentActivity?.popToFragment(if (isEdit) "MyTrayFragment" else "MenuFragment")
        }
    }

    /**
     * Reads the quantity from the screen text rather than from amount. The two match as long as
     * only the stepper changes the text.
     */
    private fun getCurrentAmount(): Int {
        return NumberUtils.getNumberFromStringInteger(tvAmountInt?.text.toString())
    }

    /**
     * Skips bundles without options and groups the rest by appGroupName, keeping first-seen group
     * order. Each bundle's indexInGroup is overwritten with its position in its group. For groups
     * arriving as A, B, A, the bundles get "0" and "1" in A and "0" in B.
     */
    private fun groupBundlesByAPPGroupingField(): LinkedHashMap<String, MutableList<AdditionalItem>> {
        val bundlesByAPPGroupingField: LinkedHashMap<String, MutableList<AdditionalItem>> = LinkedHashMap()

        addItemResponse?.bundles?.forEach { bundle ->
            if (bundle.hasOptions()) {
                val groupingField: String = bundle.appGroupName.toString()

                val bundlesList: MutableList<AdditionalItem> = bundlesByAPPGroupingField.getOrPut(groupingField) {
                    ArrayList()
                }

                bundle.indexInGroup = (bundlesList.size).toString()
                bundlesList.add(bundle)
            }
        }

        return bundlesByAPPGroupingField
    }


    /**
     * A null maximum counts as 1, so the stepper cannot go up. With a maximum of 3, taps go 1, 2,
     * 3, and then further taps do nothing.
     */
    private fun updateAmountTextIncrease() {
        if (this.amount < (addItemResponse?.maxDuplicateAmount ?: 1)) {
            this.amount++
            tvAmountInt?.text = amount.toString()
            updateButtons()

        }
    }

    /**
     * A null minimum counts as 1. The amount never drops below the minimum, and each change
     * refreshes the icons.
     */
    private fun updateAmountTextDecrease() {
        if (this.amount > (addItemResponse?.minDuplicateAmount ?: 1)) {
            this.amount--
            tvAmountInt?.text = amount.toString()
            updateButtons()

        }
    }

    /**
     * Each icon is enabled only on a strict inequality against its bound. A null bound leaves that
     * icon disabled, e.g. amount 3 with maximum 3 disables increase.
     */
    private fun updateButtons() {
        val isEnableMax = (addItemResponse?.maxDuplicateAmount?.let { amount < it } ?: false)
        val imageResourceMax = if (isEnableMax) R.drawable.ic_increase_enabled else R.drawable.ic_increase_disabled
        ivIncrease?.setImageResource(imageResourceMax)

        val isEnableMin = (addItemResponse?.minDuplicateAmount?.let { amount > it } ?: false)
        val imageResourceMin = if (isEnableMin) R.drawable.ic_decrease_enabled else R.drawable.ic_decrease_disabled
        ivDecrease?.setImageResource(imageResourceMin)
    }

    /**
     * Looks up templateId in the generalDeclaration templates and wraps the result in a new
     * Template on every call. It is sized to the screen width in pixels. When no template is
     * found, the containers keep whatever was drawn before.
     */
    private fun drawItemAndCondimentSilhouette() {
        template =
                addItemResponse?.templateId?.let { templateId ->
                    app().generalDeclaration?.let { response: GeneralDeclarationResponse? ->
                        response?.templates?.get(templateId)?.let {
                            Template(it)
                        }
                    }
                }

        val itemSize =
                (app().currentActivity)?.let { baseFragmentActivity -> ScreenUtils.getScreenWidthInPixels(baseFragmentActivity as Activity) }

        template?.let {
            itemSize?.let { itemSize -> it.setTempleSize(itemSize) }

            populateTemplate()
        }
    }

    /**
     * Clears both containers, then chains the three drawing passes. Each pass returns the next
     * free position in the template list, and the next pass starts there. For example, the main
     * item, one special bundle and three others return 1+2+3=6. Two matched condiments then move
     * the bundle-toy pass to 8.
     */
    private fun populateTemplate() {
        resetTemplatesContainer(flDishIcons)
        resetTemplatesContainer(flDishSettings)

        initBundleToyTemplate(
                initCondimentsTemplates(
                        initBundlesTemplates(1)
                )
        )
    }

    /**
     * Sizes the container to the template's width and height. When the template is null, the
     * current width and height are kept.
     */
    private fun resetTemplatesContainer(layout: FrameLayout?) {
        layout?.let {
            it.removeAllViews()
            it.layoutParams = it.layoutParams?.apply {
                width = template?.width ?: width
                height = template?.height?.toInt() ?: height
            }
            it.requestLayout()
        }
    }

    /**
     * The template item with id "1" stands for the main item and reports the current on-screen
     * quantity. Every other silhouette opens edit-mode bottom sheets or goes to the listener.
     */
    private fun createImageView(item: TemplateItem): SilhouetteView {
        val imageView = SilhouetteView(requireContext(), item = item)

        imageView.setOnClickListener {
            if (item.id == "1") {
                onActionListener?.onMainItemClick(getCurrentAmount())
            } else {
                if (isEdit) {
                    onAdditionItemClickEditMode(item)
                } else {
                    onActionListener?.onAdditionItemClick(item)
                }
            }
        }

        return imageView
    }

    /**
     * Collects condiments first and then bundles, and lets the view model pick those matching the
     * template item's id. An empty match does nothing.
     */
    fun onAdditionItemClickEditMode(templateItem: TemplateItem) {
        val allAdditionalItems = ArrayList<AdditionalItem>()
        app().storeMenuManager.itemPickerViewModel.addItemResponseLiveData.value?.let {
            allAdditionalItems.addAll(it.condiments ?: emptyList())
            allAdditionalItems.addAll(it.bundles ?: emptyList())
        }
        val additionalItems =
                templateItem.id?.let { templateId ->
                    app().storeMenuManager.itemPickerViewModel.getAdditionalItemsByIndexInGroup(
                            allAdditionalItems, templateId
                    )
                } ?: emptyList()

        if (additionalItems.isNotEmpty()) {
            showBottomSheetSequentially(additionalItems, 0)
        }
    }

    /**
     * Shows one sheet per matched item, one after another. Only a chosen option moves on to the
     * next index, so closing a sheet without choosing ends the chain.
     */
    private fun showBottomSheetSequentially(additionalItems: List<AdditionalItem>, currentIndex: Int) {
        if (currentIndex >= additionalItems.size) {
            return
        }

        val additionalItem = additionalItems[currentIndex]

        val chooseAdditionalItemOptionBottomSheet = ChooseAdditionalItemOptionBottomSheet(additionalItem).apply {
            additionalItemChosenListener = object : ChooseAdditionalItemOptionBottomSheet.AdditionalItemChosenListener {
                override fun additionalItemChosen(bundleOption: AdditionalItemOption) {
                    // The chosen option id is recorded in the view model's selections before the
                    // option is applied and the grill items are refreshed.
                    app().storeMenuManager.itemPickerViewModel.userAdditionalItemsSelections.add(
                            bundleOption.id.toString()
                    )

                    app().storeMenuManager.itemPickerViewModel.addItemResponseLiveData.value?.let {
                        sendAddAdditionalItemServerRequest(false, bundleOption)
                    }

                    // dismissAllowingStateLoss closes the sheet even if the state has already been
                    // saved, without throwing.
                    this@apply.dismissAllowingStateLoss()
                    showBottomSheetSequentially(additionalItems, currentIndex + 1)
                }
            }
        }

        chooseAdditionalItemOptionBottomSheet.show()
    }

    private fun sendAddAdditionalItemServerRequest(
            isShowProgressBar: Boolean, bundleOption: AdditionalItemOption,
            fromContinueBtn: Boolean = false
    ) {
        // The option is applied first, so that updateGrillItems rebuilds the grill items with it
        // included.
        app().storeMenuManager.itemPickerViewModel.handleAdditionalItemOptionClicked(bundleOption)
        app().storeMenuManager.itemPickerViewModel.updateGrillItems()
    }

    /**
     * With a template that has items, the main item goes first into the dish list. Bundles start
     * right after it, at the given index plus the dish count so far, which is 1 for the main item.
     * The return value is the index after everything placed here. An empty template returns the
     * index unchanged.
     */
    private fun initBundlesTemplates(templateItemsIndex: Int): Int {
        val dishTemplates = ArrayList<TemplateItem>()
        val additionalTemplates = ArrayList<TemplateItem>()

        template?.let { template ->
            if (template.templateItemsList.isNotEmpty()) {
                processAddedMenuItem(template, dishTemplates)
                processBundles(templateItemsIndex + dishTemplates.size, dishTemplates, additionalTemplates)

                drawTemplates(dishTemplates, additionalTemplates)

                return templateItemsIndex + dishTemplates.size + additionalTemplates.size
            }
        }

        return templateItemsIndex
    }

    /**
     * The first template slot always becomes the main item, and its imageUrl is overwritten with
     * the added item's image.
     */
    private fun processAddedMenuItem(template: Template, dishTemplates: MutableList<TemplateItem>) {
        addItemResponse?.addedMenuItem?.let { addedMenuItem ->
            template.templateItemsList.firstOrNull()?.let { mainBundle ->
                mainBundle.imageUrl = addedMenuItem.imageUrl
                dishTemplates.add(mainBundle)
            }
        }
    }

    /**
     * The index advances once per bundle, across groups in insertion order, whether or not a
     * template item is found for it.
     */
    private fun processBundles(
            templateItemsIndex: Int, dishTemplates: MutableList<TemplateItem>,
            additionalTemplates: MutableList<TemplateItem>
    ) {
        var bundleIndex = templateItemsIndex
        groupedBundles?.forEach { (key, value) ->
            value.forEach { bundle ->
                processBundleItem(bundle, bundleIndex++, dishTemplates, additionalTemplates, key)
            }
        }
    }

    private fun processBundleItem(
            bundle: AdditionalItem,
            templateItemsIndex: Int,
            dishTemplates: MutableList<TemplateItem>,
            additionalTemplates: MutableList<TemplateItem>,
            bundleGroupName: String
    ) {
        // Bundles whose templateItemId is "2" or "3" are drawn in the dish container, and all
        // others in the settings container.
        findTemplateItem(bundle.templateItemId, templateItemsIndex)?.let { templateItem ->
            val item = initTemplateItem(templateItem, bundle, bundleGroupName)
            if (bundle.templateItemId?.isSpecial() == true) {
                dishTemplates.add(item)
            } else {
                additionalTemplates.add(item)
            }
        }
    }

    private fun String.isSpecial(): Boolean {
        return this == "2" || this == "3"
    }

    private fun drawTemplates(dishTemplates: List<TemplateItem>, additionalTemplates: List<TemplateItem>) {
        flDishIcons?.let { drawTemplate(it, dishTemplates) }
        flDishSettings?.let { drawTemplate(it, additionalTemplates) }
    }

    /**
     * Each condiment's indexInGroup becomes its position in the full condiments list. The fallback
     * index moves only when a template item was found. Starting at 6, a matched first condiment
     * takes 6 and the next tries 7.
     */
    private fun initCondimentsTemplates(templateItemsIndex: Int): Int {
        val condimentTemplates = ArrayList<TemplateItem>()

        addItemResponse?.condiments?.forEachIndexed { index, condiment ->
            condiment.indexInGroup = (index).toString()
            val condimentIndex = templateItemsIndex + condimentTemplates.size
            findTemplateItem(condiment.templateItemId, condimentIndex)?.let { condimentItem: TemplateItem ->
                val item = initTemplateItem(condimentItem, condiment, "condiment")
                condimentTemplates.add(item)
            }
        }

        // draw templates
        flDishSettings?.let {
            drawTemplate(it, condimentTemplates)
        }

        return templateItemsIndex + condimentTemplates.size

    }

    /**
     * Picks bundles with exactly one option and a non-null, non-special templateItemId; a null id
     * fails the == false test. Unlike the condiment pass, the fallback index follows the filtered
     * position even when no template item matches.
     */
    private fun initBundleToyTemplate(templateItemsIndex: Int) {
        val condimentTemplates = ArrayList<TemplateItem>()

        addItemResponse?.bundles?.filter { it.hasOnlyOneOption() && it.templateItemId?.isSpecial() == false }
                ?.forEachIndexed { index, condiment ->
                    val condimentIndex = templateItemsIndex + index
                    findTemplateItem(condiment.templateItemId, condimentIndex)?.let { condimentItem: TemplateItem ->
                        val item = initTemplateItem(condimentItem, condiment, "condiment")
                        condimentTemplates.add(item)
                    }
                }

        // draw templates
        flDishSettings?.let {

            drawTemplate(it, condimentTemplates)
        }
    }

    /**
     * Each item becomes a clickable SilhouetteView, added to the container in list order.
     */
    private fun drawTemplate(templatesContainer: FrameLayout, templateViews: List<TemplateItem>) {
        templateViews.forEach {
            templatesContainer.addView(createImageView(it))
        }
    }

    /**
     * An explicit templateItemId found in the map wins. Otherwise the positional slot is used,
     * clamped to the last item. With 5 items, index 7 yields the item at index 4, so several
     * silhouettes can share one slot.
     */
    private fun findTemplateItem(templateItemId: String?, templateItemsIndex: Int): TemplateItem? {
        return template?.let {
            it.templateItemsMap[templateItemId] ?: it.templateItemsList.let { list ->
                if (templateItemsIndex > list.lastIndex) {
                    list.last()
                } else {
                    list[templateItemsIndex]
                }
            }
        }
    }

    /**
     * Changes the given template item in place and returns the same object. The image URL is set
     * only when silhouettes are declared, and a null URL becomes an empty string.
     */
    private fun initTemplateItem(
            templateItem: TemplateItem, item: AdditionalItem, bundleGroupName: String
    ): TemplateItem {
        app().generalDeclaration?.silhouettes?.let {
            templateItem.imageUrl = item.getImageUrl(it) ?: ""
        }

        templateItem.bundleGroupName = bundleGroupName
        templateItem.indexInGroup = item.indexInGroup

        return templateItem
    }

    /**
     * Draws the view at its current size into an ARGB_8888 bitmap. The view must be laid out with
     * non-zero width and height, because Bitmap.createBitmap rejects zero dimensions.
     */
    private fun createDrawableFromView(view: View?): Drawable? {
        if (view == null) return null

        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        view.draw(canvas)

        return BitmapDrawable(view.resources, bitmap)
    }

    /**
     * Runs on every destroy, including after a successful add. It clears the compensation-message
     * wait and completes the upsale flow with true.
     */
    override fun onDestroy() {
        super.onDestroy()
        app().orderManager.shouldWaitToShowCompensationMessage = false
        app().storeMenuManager.completeUpsaleFlow(true)
    }

}
