/*
 * Shows the McFriends referral screen, with the user's own code to copy or share and a field for
 * redeeming a friend's code. initViews binds every lateinit view, so initTexts, initListeners and
 * initLiveData must run after it. Typing drives the redeem button's enabled state, and pressing it
 * hands the text to mcFriendsFlowManager. Errors come back through that manager's error-text
 * LiveData, which initLiveData shows and which is cleared on short input and on destroy. Sharing
 * builds an invite link either through the deeplink manager or through Firebase Dynamic Links.
 */
package il.co.calrivia.mcdonalds.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.ContentPage
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

class McFriendsRedeemCodeFragment : McBaseFragment {

    lateinit var ivMcFriendsHeader: ImageView
    lateinit var tvMcFriendsTitle: InManageTextView

    lateinit var rlTop: RelativeLayout
    lateinit var tvMcFriendsInsertCode: InManageTextView
    lateinit var tvMcFriendsInsertCodeSubTitle: InManageTextView

    lateinit var rlRedeem: RelativeLayout
    lateinit var tvMcFriendsInsertBtnTitle: InManageTextView
    lateinit var tvRedeem: InManageTextView
    lateinit var etMcFriendsRedeemCode: InManageEditText
    lateinit var tvTermsOfUse: InManageTextView

    lateinit var tvMcFriendsCodeErrorMessage: InManageTextView

    lateinit var ivMcFriendsFooter: ImageView
    lateinit var tvMcFriendsBottomTitle: InManageTextView
    lateinit var tvMcFriendsSubTitle1: InManageTextView
    lateinit var tvMcFriendsSubTitle2: InManageTextView
    lateinit var tvMcFriendsInfoText1: InManageTextView
    lateinit var tvMcFriendsInfoText2: InManageTextView
    lateinit var tvMcFriendsDisclaimer: InManageTextView

    lateinit var rlBtnMcFriendsCode: RelativeLayout
    lateinit var tvMcFriendsCodeTitle: InManageTextView
    lateinit var btnMcFriendsCode: TextView
    lateinit var btnMcFriendsShare: InManageTextView

    /**
     * The user's own code, shown on btnMcFriendsCode by initTexts. The no-argument constructor
     * leaves it empty.
     */
    private var code: String = ""
    /**
     * A code that initTexts pre-fills into the redeem field when it is non-empty. The no-argument
     * constructor leaves it empty.
     */
    private var dynamicLinkCode: String = ""
    /**
     * The last value seen from the error-text LiveData, empty strings included.
     */
    var errorMessage: String = ""
    lateinit var rlBottom: RelativeLayout

    constructor()
    /**
     * Both values are only read later, in initTexts, so they must be set before that runs.
     */
    constructor(code: String, dynamicLinkCode: String) {
        this.code = code
        this.dynamicLinkCode = dynamicLinkCode
    }

    override fun getContentResource(): Int {
        return R.layout.fragment_mc_friends_redeem_code
    }

    override fun initHeader() {
        getHeader()?.initialize(
            McHeader.HeaderStyle.STANDARD,
            McHeader.IconActionType.BACK
        )
    }

    override fun initViews(view: View?) {
        if (view == null) return

        ivMcFriendsHeader = view.findViewById(R.id.ivMcFriendsHeader)
        tvMcFriendsTitle = view.findViewById(R.id.tvMcFriendsTitle)

        rlTop = view.findViewById(R.id.rlTop)
        tvMcFriendsInsertCode = view.findViewById(R.id.tvMcFriendsInsertCode)
        tvMcFriendsInsertCodeSubTitle =
            view.findViewById(R.id.tvMcFriendsInsertCodeSubTitle)

        rlRedeem = view.findViewById(R.id.rlRedeem)
        tvMcFriendsInsertBtnTitle = view.findViewById(R.id.tvMcFriendsInsertBtnTitle)

        tvRedeem = view.findViewById(R.id.tvRedeem)
        // The redeem button starts disabled and is enabled only by the TextWatcher once the input
        // length is valid.
        tvRedeem.isEnabled = false
        etMcFriendsRedeemCode = view.findViewById(R.id.etMcFriendsRedeemCode)
        tvTermsOfUse = view.findViewById(R.id.tvTermsOfUse)

        tvMcFriendsCodeErrorMessage = view.findViewById(R.id.tvMcFriendsCodeErrorMessage)

        ivMcFriendsFooter = view.findViewById(R.id.ivMcFriendsFooter)
        tvMcFriendsBottomTitle = view.findViewById(R.id.tvMcFriendsBottomTitle)
        tvMcFriendsSubTitle1 = view.findViewById(R.id.tvMcFriendsSubTitle1)
        tvMcFriendsSubTitle2 = view.findViewById(R.id.tvMcFriendsSubTitle2)
        tvMcFriendsInfoText1 = view.findViewById(R.id.tvMcFriendsInfoText1)
        tvMcFriendsInfoText2 = view.findViewById(R.id.tvMcFriendsInfoText2)
        tvMcFriendsDisclaimer = view.findViewById(R.id.tvMcFriendsDisclaimer)

        rlBtnMcFriendsCode = view.findViewById(R.id.rlBtnMcFriendsCode)
        tvMcFriendsCodeTitle = view.findViewById(R.id.tvMcFriendsCodeTitle)
        btnMcFriendsCode = view.findViewById(R.id.btnMcFriendsCode)
        btnMcFriendsShare = view.findViewById(R.id.btnMcFriendsShare)
        rlBottom = view.findViewById(R.id.rlBottom)

        // Only left-to-right languages get the mirrored header, rotated drawables and changed text
        // sizes. Right-to-left keeps the layout's own values.
        if (!app().languageManager.isRTL) {
            updateLTRView()
        }
    }

    override fun initTexts(translations: Translations?) {
        if (translations == null) return

        translations as ITranslations
        tvMcFriendsInsertCodeSubTitle.text = translations.getTranslation("mobile_friends_info_redeem_code_subtitle")

        tvRedeem.text = translations.getTranslation("mobile_friends_info_enter_code_ok_btn")

        tvMcFriendsTitle.text = translations.getTranslation("mobile_friends_info_title")
        tvMcFriendsBottomTitle.text = translations.getTranslation("mobile_friends_info_invite_friends_title")
        tvMcFriendsSubTitle1.text = translations.getTranslation("mobile_friends_info_share_code_title")
        tvMcFriendsSubTitle2.text = translations.getTranslation("mobile_friends_info_earn_coins_title")
        tvMcFriendsInfoText1.text = translations.getTranslation("mobile_friends_info_share_code_info")
        tvMcFriendsInfoText2.text = translations.getTranslation("mobile_friends_info_earn_coins_info")
        tvMcFriendsDisclaimer.text = translations.getTranslation("mobile_friends_info_disclaimer")

        tvMcFriendsCodeTitle.text =
            translations.getTranslation("mobile_friends_info_copy_placeholder")
        btnMcFriendsShare.text = translations.getTranslation("mobile_friends_info_share_btn")

        // The share button reads this text back, so whatever is set here is the code that goes
        // into the invite link.
        btnMcFriendsCode.text = code

        tvMcFriendsInsertCode.text = translations.getTranslation("mobile_friends_info_redeem_code_title")
        tvMcFriendsInsertBtnTitle.text = translations.getTranslation("mobile_friends_info_insert_code_placeholder")

        etMcFriendsRedeemCode.hint = translations.getTranslation("mobile_friends_info_insert_code_hint")
        tvTermsOfUse.text = translations.getTranslation("mobile_friends_info_terms")
        // Assigning the flag outright replaces any other paint flags with underline only.
        tvTermsOfUse.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        // An empty dynamicLinkCode leaves the field untouched, including any text it already has.
        if (dynamicLinkCode.isNotEmpty()) {
            etMcFriendsRedeemCode.setText(dynamicLinkCode)
        }
    }

    override fun initListeners() {
        // The whole row, not just the code text, copies to the clipboard and shows a translated
        // confirmation toast.
        rlBtnMcFriendsCode.setOnClickListener {
            copyTextToClipboard()
            Toast.makeText(activity(), (app().appManager.translations as ITranslations).getTranslation("mobile_friends_info_code_copied_successfully"), Toast.LENGTH_SHORT)
                .show()
        }

        // The code is taken from the button's displayed text, which initTexts set from code.
        btnMcFriendsShare.setOnClickListener {
            createMcFriendsDynamicLink(
                btnMcFriendsCode.text.toString()
            )
        }

        tvTermsOfUse.setOnClickListener {
            loadContentPage()
        }

        etMcFriendsRedeemCode.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) { }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each change recomputes the enabled state. For example, "ABC1234" (7 chars) or
                // "ABC12345" (8) enables redeem, while 6 or 9 chars disable it, and a null s gives
                // false.
                tvRedeem.isEnabled = s?.length in (7..8)
                // Clearing the field to 0 or 1 characters posts an empty error, which hides
                // nothing by itself. initLiveData only updates the view for non-empty text.
                if (s!!.length < 2) app().mcFriendsFlowManager.getErrorText().postValue("")
            }

        })

        // Only a non-empty field sends a request. The button is normally disabled outside 7 to 8
        // characters.
        tvRedeem.setOnClickListener {
            etMcFriendsRedeemCode.text.toString().let {
                if (it != "") app().mcFriendsFlowManager.sendGenerateBenefitFromMcFriendsCodeRequest(it)
            }
        }

        // The visible-password variation keeps the keyboard from suggesting or auto-correcting,
        // and IME_FLAG_FORCE_ASCII asks the keyboard for ASCII input, so the code is sent as
        // typed.
        etMcFriendsRedeemCode.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        etMcFriendsRedeemCode.imeOptions = EditorInfo.IME_FLAG_FORCE_ASCII
    }

    /**
     * Opens the McFriends terms page, if the declared content pages contain one whose id matches
     * mcFriendsTermsPageId. With no match, nothing happens.
     */
    private fun loadContentPage() {
        var contentPage: ContentPage? = null
        // Page ids are compared as strings with the terms page id's toString(). A full scan means
        // the last matching page wins.
        app().generalDeclaration?.contentPages!!.forEach {
            if (it.id == app().generalDeclaration?.mcFriendsTermsPageId.toString()) contentPage = it
        }

        contentPage?.let {
            app().moreManager.pushContentPageFragment(it.id)
        }
    }

    private fun copyTextToClipboard() {
        val clipboard =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A null text is copied as an empty string. The label "User Code" is only the clip's
        // description.
        val clip = ClipData.newPlainText("User Code", btnMcFriendsCode.text ?: "")
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Starts an Android share sheet carrying an invite link that embeds the given code, or hands
     * link creation to the deeplink manager.
     */
    private fun createMcFriendsDynamicLink(code: String) {
        // Only an explicit true selects the Appsflyer path. False or a missing declaration falls
        // through to Firebase.
        if (app().generalDeclaration?.useAppsflyerLink == true) {
            app().deeplinkManager.generateLinkWithAppsflyer(code, "mcFriends", ((app().appManager.translations) as ITranslations).getTranslation("mobile_friends_info_msg_to_share"))
        } else {
            // The inner link is percent-encoded (%3D is "=" and %26 is "&"), so action, page and
            // code stay inside the link parameter and are not read as parameters of the outer URL.
            val url =
                "https://applinks.example/?link=https://applinks.example/?action%3Dnavigation%26page%3DmcFriends%26code%3D$code&apn=il.co.calrivia.mcdonalds&isi=YOUR_APP_STORE_ID&ibi=com.inmanage.iMcdonalds"

            // Firebase shortens the long link asynchronously. The title, description and image
            // become the preview shown by apps that render the link.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(url)).setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle((app().appManager.translations as ITranslations).getTranslation("mobile_friends_link_title")).setDescription((app().appManager.translations as ITranslations).getTranslation("mobile_friends_link_text"))
                    .setImageUrl(Uri.parse(app().generalDeclaration?.mcFriendsShareImage))
                    .build()
            ).buildShortDynamicLink()
                .addOnCompleteListener() {
                    // Only a successful shortening opens the share sheet. On failure the user sees
                    // nothing.
                    if (it.isSuccessful) {
                        val mFirebaseDynamicLink = it.result?.shortLink
                        // The shared text is the translated message, a space-padded newline, then
                        // the short link. A null link would appear as the text "null".
                        val share =
                            (app().appManager.translations as ITranslations).getTranslation("mobile_friends_info_msg_to_share")
                                .toString() + " \n " + mFirebaseDynamicLink
                        val intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        intent.putExtra(Intent.EXTRA_TEXT, share)
                        intent.type = "text/plain"
                        // The same share text is used as the chooser's title.
                        startActivity(Intent.createChooser(intent, share))

                    } else it.exception
                }
        }
    }

    /**
     * The observer is tied to the view lifecycle, so it stops when the view is destroyed, even if
     * the fragment lives on.
     */
    override fun initLiveData() {
        app().mcFriendsFlowManager.getErrorText().observe(viewLifecycleOwner) {
            errorMessage = it
            // An empty value neither hides the message view nor clears its text, so a shown error
            // stays until a new non-empty one replaces it.
            if(it.isNotEmpty()) {
                tvMcFriendsCodeErrorMessage.visibility = View.VISIBLE
                tvMcFriendsCodeErrorMessage.text = errorMessage
            }
        }
    }

    /**
     * Resets the shared error text so a later screen observing the same manager does not start
     * with a stale error.
     */
    override fun onDestroy() {
        app().mcFriendsFlowManager.getErrorText().postValue("")
        super.onDestroy()
    }

    /**
     * Rotates only the start-side compound drawable (index 0 of the relative drawables) and drops
     * any top, end or bottom drawables. The text size is set in scaled pixels.
     */
    private fun updateForLTR(textView: InManageTextView, rotation: Float, textSize: Float) {
        textView.apply {
            // A view with no start drawable skips the rotation and still gets the new text size.
            val drawable = compoundDrawablesRelative[0]
            drawable?.let {
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ImageUtils.rotateDrawable(it, rotation, resources), null, null, null
                )
            }
            setTextSize(textSize)
        }
    }


    /**
     * Rotates each listed view's start drawable by 180 degrees and sets its text size, giving 20
     * for the two section titles and 18 for the two subtitles.
     */
    private fun updateLTRView() {
        listOf(
            tvMcFriendsInsertCode to 20f,
            tvMcFriendsBottomTitle to 20f,
            tvMcFriendsSubTitle1 to 18f,
            tvMcFriendsSubTitle2 to 18f
        ).forEach { (view, textSize) ->
            updateForLTR(view, 180f, textSize)
        }
        // The screen title is set separately to 30 because it has no drawable to rotate.
        tvMcFriendsTitle.textSize = 30f
        // A scaleX of -1 mirrors the header image horizontally for left-to-right layouts.
        ivMcFriendsHeader.scaleX = -1f
    }

}
