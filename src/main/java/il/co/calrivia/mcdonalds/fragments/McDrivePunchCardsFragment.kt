/*
 * Shows a punch-card section as a three-column grid of stickers, together with a
 * collected-versus-total counter, an info text with tappable placeholders and buttons that open
 * code-entry sheets or a stores list. Everything on screen comes from punchCardSection, which has
 * to be assigned before the init methods run, because initListeners and initAdapters dereference
 * its card lists with !!. initViews binds the views and initTexts fills them. initListeners turns
 * the info text into links, so it depends on initTexts having already put generalInfo into
 * tvInfoText. initAdapters picks one card's punches and pads them for the grid.
 */
package il.co.calrivia.mcdonalds.fragments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.RelativeLayout

import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.McDriveStickersAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.bottom_sheets.AddPunchCardBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.McDriveCodeFromFriendBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.mcdrive_champion.CheckingStickersToSendBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.mcdrive_champion.CollectAllStickersBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.mcdrive_champion.StickerBottomSheet
import il.co.calrivia.mcdonalds.data.ContentPage
import il.co.calrivia.mcdonalds.data.PunchCardPunches
import il.co.calrivia.mcdonalds.data.PunchCardSection
import il.co.calrivia.mcdonalds.server_requests.GetStoresRequest
import il.co.calrivia.mcdonalds.server_responses.GetStoresResponse
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

import java.util.Date

class McDrivePunchCardsFragment : McBaseFragment() {

    var rvStickersRoad: RecyclerView? = null
    var tvAmountOfStickers: InManageTextView? = null
    var tvMcDriveStoresList: InManageTextView? = null
    var tvInfoText: InManageTextView? = null

    var tvFriendCode: InManageTextView? = null
    var tvGotCode: InManageTextView? = null

    var tvTitle: InManageTextView? = null
    var rlAccumulationTexts: RelativeLayout? = null
    /**
     * Source of every text, visibility and sticker on this screen; it is read but never changed
     * here, apart from the padding that initAdapters adds to the chosen punches list.
     */
    var punchCardSection: PunchCardSection? = null

    /**
     * Set only in initTexts when the default card has a positive timestamp; it stays false
     * otherwise. The sticker click handler reads it to decide whether a sticker opens the send
     * sheet.
     */
    var isExpired = false

    override fun getContentResource() = R.layout.fragment_mcdrive_punch_cards

    override fun initViews(contentView: View?) {
        // With a null view nothing is bound, and every later access goes through the nullable
        // fields, so it quietly does nothing.
        if (contentView == null) return

        rvStickersRoad = contentView.findViewById(R.id.rvStickersRoad)
        tvAmountOfStickers = contentView.findViewById(R.id.tvAmountOfStickers)
        tvMcDriveStoresList = contentView.findViewById(R.id.tvMcDriveStoresList)
        tvInfoText = contentView.findViewById(R.id.tvInfoText)

        tvGotCode = contentView.findViewById(R.id.tvGotCode)
        tvFriendCode = contentView.findViewById(R.id.tvFriendCode)

        tvTitle = contentView.findViewById(R.id.tvTitle)

        rlAccumulationTexts = contentView.findViewById(R.id.rlAccumulationTexts)
    }

    override fun initTexts(translations: Translations?) {
        if (translations == null) return

        // The total comes from the default card only when both the active and inactive lists are
        // null or empty; otherwise the section-wide total is used. Either value is stringified, so
        // a null total becomes the text "null".
        val allPunchCards = with(punchCardSection) {
            if (this?.activePunchCards.isNullOrEmpty()
                && this?.inactivePunchCards.isNullOrEmpty()
            ) {
                this?.defaultPunchCard?.punchCardTotalPunches
            } else {
                this?.totalNumberOfPunches
            }
        }.toString()

        // The current punch count goes into the translated title and the total follows after a
        // space. With 3 collected and 10 total the text is the title filled with 3, then " 10".
        tvAmountOfStickers?.text = TextUtils().getColorfulText(
            purpleText = translations.getTranslationWithReplacement(
                key = "mobile_stickers_accumulation_title",
                punchCardSection?.currentNumberOfPunches.toString()
            ) + " " + allPunchCards,
            false
        )

        tvMcDriveStoresList?.text = TextUtils().formatTextWithBracesBoldUnderline(
            translations.getTranslation("mobile_stickers_mcdrive_stores_list_title")
        )

        tvInfoText?.text = punchCardSection?.generalInfo

        tvFriendCode?.text = translations.getTranslation("mobile_stickers_mcdrive_friend_code")
        tvGotCode?.text = app().generalDeclaration?.punchCardGeneralData?.codeButtonText

        // The friend-code button appears only when the section is transferable, and the code
        // button only when punch-code mode is on; a null section hides both.
        tvFriendCode?.visibility =
            if (punchCardSection?.isTransferable == true) View.VISIBLE else View.GONE

        tvGotCode?.visibility =
            if (punchCardSection?.punchCodeMode == true) View.VISIBLE else View.GONE

        tvTitle?.text = punchCardSection?.sectionTitle

        if (punchCardSection?.defaultPunchCard != null) {
            punchCardSection?.defaultPunchCard?.let { defaultPunchCard ->
                if (defaultPunchCard.validTimeStamp > 0) {

                    // The timestamp is in seconds and Date expects milliseconds, so it is
                    // multiplied by 1000.
                    val validDate = Date(punchCardSection?.defaultPunchCard!!.validTimeStamp * 1000)

                    val currentDate = Date()

                    // Once the card's date has passed, the accumulation texts are hidden and the
                    // screen is marked expired.
                    if (validDate.before(currentDate)) {
                        rlAccumulationTexts?.visibility = View.GONE
                        isExpired = true
                    } else {
                        rlAccumulationTexts?.visibility = View.VISIBLE
                        isExpired = false
                    }
                }
            }
        }
    }

    override fun initListeners() {
        // The placeholder text that was tapped is ignored; every link opens the section's single
        // content page.
        tvInfoText?.formatLinkText { placeHolder ->
            var foundContentPage: ContentPage? = null
            app().generalDeclaration?.contentPages!!.let {
                // The loop does not stop at a match, so if several pages share the id the last one
                // is used. The page is pushed only if a matching id turns up.
                for (contentPage in it) {
                    if (contentPage.id == punchCardSection?.contentPageNum.toString()) {
                        foundContentPage = contentPage
                    }
                }
            }
            if (foundContentPage != null) {
                app().moreManager.pushContentPageFragment(foundContentPage!!.id)
            }
        }

        tvGotCode?.setOnClickListener {
            val addPunchCardBottomSheet = AddPunchCardBottomSheet()
            // The popup icon is stringified, so a null icon reaches the sheet as the text "null".
            addPunchCardBottomSheet.logoUrl = punchCardSection?.punchCodePopupIcon.toString()
            addPunchCardBottomSheet.successTitle = (
                app().appManager.translations.getTranslation(
                    "mobile_punch_card_mc_drive_success_title"
                )
            )
            addPunchCardBottomSheet.titleText = (
                app().appManager.translations.getTranslation(
                    "mobile_punch_card_mc_drive_scan_code_title"
                )
            )
            addPunchCardBottomSheet.mcDrivePunchCardHint = (
                app().appManager.translations.getTranslation(
                    "mcdrive_placeholder_type_code"
                )
            )
            addPunchCardBottomSheet.show(true)
        }

        tvFriendCode?.setOnClickListener {
            val mcDriveCodeFromFriendBottomSheet = McDriveCodeFromFriendBottomSheet()
            mcDriveCodeFromFriendBottomSheet.imageUrl = punchCardSection?.punchCodePopupIcon.toString()
            mcDriveCodeFromFriendBottomSheet.show(true)
        }

        tvMcDriveStoresList?.setOnClickListener {
            val storesFragment = StoresFragment().apply {
                shouldShowMcDriveStores = true
            }
            // For a familiar IP the stores are requested first, and the stores fragment is pushed
            // with explicit push options only after the request succeeds. A failure leaves the
            // screen unchanged. Any other IP pushes the fragment at once with the default options.
            if (app().requestManager.isFamiliarIp) {
                app().requestManager.addToRequestQueue(
                    GetStoresRequest(
                        object : OnServerRequestDoneListener<GetStoresRequest, GetStoresResponse> {
                            override fun onSuccess(
                                requestName: String,
                                baseServerRequest: GetStoresRequest,
                                baseResponse: GetStoresResponse
                            ) {
                                app().currentActivity?.pushFragment(
                                    storesFragment,
                                    PushFragmentOption(true, true, false, true)
                                )
                            }

                            override fun onFailure(
                                requestName: String,
                                baseServerRequest: GetStoresRequest,
                                serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                            ) {
                            }
                        })
                )
            } else {
                app().currentActivity?.pushFragment(storesFragment)
            }
        }

        // Only the first active card is checked. The manager flag is set before the sheet is
        // shown, so the completion sheet appears at most once for as long as that flag stays true.
        if (punchCardSection?.activePunchCards?.size!! > 0) {
            if (punchCardSection?.activePunchCards!![0].isCompleted) {
                if (!app().punchCardsManager.didShowCompletedStickersDialog) {
                    app().punchCardsManager.didShowCompletedStickersDialog = true
                    val collectAllStickersBottomSheet = CollectAllStickersBottomSheet()
                    collectAllStickersBottomSheet.show()
                }
            }
        }
    }

    override fun initAdapters() {

        val allPunchesList = mutableListOf<Any>()

        // The grid shows a single card, chosen in this order: the first active card, else the
        // first inactive card, else the default card. Both lists must be non-null here because
        // they are dereferenced with !!.
        val punchesList = with(punchCardSection) {
            when {
                this?.activePunchCards!!.size > 0 -> {
                    this.activePunchCards!![0]
                        .punchesList
                }
                this.inactivePunchCards!!.size > 0 -> {
                    this.inactivePunchCards!![0]
                        .punchesList
                }
                else -> {
                    this.defaultPunchCard
                        ?.punchesList
                }
            }
        }

        // Pad with empty stickers so the last grid row is full
        punchesList.apply {
            // Padding rounds the count up to a multiple of three, which is the grid's column
            // count. For example, 7 punches leave remainder 1, so 2 empty stickers are added and
            // the total becomes 9. At 8, one is added; a multiple of three is left as it is.
            if (this!!.size % 3 > 0) {
                val numberToAdd = 3 - this.size % 3
                if (numberToAdd == 1) {
                    this.add(PunchCardPunches())
                } else if (numberToAdd == 2) {
                    this.add(PunchCardPunches())
                    this.add(PunchCardPunches())
                }
            }
        }

        val rawStickersRoadAdapter = McDriveStickersAdapter(punchesList!!)
        rawStickersRoadAdapter.onStickerClickListener = (object :
            McDriveStickersAdapter.OnStickerClickListener {
            override fun onStickerClick(sticker: PunchCardPunches) {
                // On a transferable card that is not expired, any sticker with a non-zero counter
                // opens the send sheet. Otherwise only a positive counter opens the plain sticker
                // sheet, and zero-counter stickers do nothing in both cases.
                if (punchCardSection?.isTransferable == true && !isExpired) {
                    if (sticker.counter != 0) {
                        val checkingStickersToSendBottomSheet =
                            CheckingStickersToSendBottomSheet()
                        checkingStickersToSendBottomSheet.punchCardPunches = sticker
                        checkingStickersToSendBottomSheet.show()
                    }
                } else {
                    if (sticker.counter > 0) {
                        val stickerBottomSheet = StickerBottomSheet()
                        stickerBottomSheet.punchCardPunches = sticker
                        stickerBottomSheet.show()
                    }
                }
            }
        })

        // Three colours, each set to alpha 51 of 255, fade from left to right across the grid's
        // background.
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                ColorUtils.setAlphaComponent(
                    Color.parseColor("#E8720A"), 51
                ),
                ColorUtils.setAlphaComponent(
                    Color.parseColor("#DB0007"), 51
                ),
                ColorUtils.setAlphaComponent(
                    Color.parseColor("#910063"), 51
                )
            )
        )
        gradient.shape = GradientDrawable.RECTANGLE

        rvStickersRoad?.background = gradient
        val rawStickersLayoutManager =
            GridLayoutManager(McApplication.app, 3)
        rvStickersRoad?.layoutManager = rawStickersLayoutManager
        rvStickersRoad?.adapter = rawStickersRoadAdapter

    }

    /**
     * Removes the braces around every {placeholder} in the text and turns its inner text into a link.
     */
    private fun InManageTextView.formatLinkText(onLinkClick: ((String) -> Unit)? = null) {
        // The pattern captures the inner text of each non-nested {placeholder}. cleanText is the
        // same text with each brace pair removed.
        val fullText = text.toString()
        val regex = Regex("\\{([^}]+)\\}")
        val cleanText = regex.replace(fullText) { matchResult -> matchResult.groupValues[1] }
        val spannableString = SpannableString(cleanText)
        val linkColor = 0xFF004411.toInt()

        // Every earlier placeholder lost its two braces in the cleaned text
        var removedBraces = 0
        regex.findAll(fullText).forEach { result ->
            val linkText = result.groupValues[1]
            // Each earlier match took two braces out of the cleaned text, so the original index
            // moves left by that many. In "Read {terms} and {policy}", "terms" maps to 5 to 10,
            // and "policy" maps from 17 to 15, giving 15 to 21 in "Read terms and policy".
            val startIndex = result.range.first - removedBraces
            val endIndex = startIndex + linkText.length
            removedBraces += 2

            // Spans are only set when the computed end lies inside the cleaned text; otherwise
            // that placeholder stays plain text.
            if (endIndex <= spannableString.length) {
                spannableString.setSpan(
                    UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(linkColor), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onLinkClick?.invoke(linkText)
                    }

                    // The colour and underline are reapplied on every draw, so the ClickableSpan's
                    // default link styling does not replace linkColor.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = linkColor
                        ds.isUnderlineText = true
                    }
                }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        text = spannableString
        // A ClickableSpan receives no taps unless the movement method is set.
        movementMethod = LinkMovementMethod.getInstance()
        isClickable = true
    }
}
