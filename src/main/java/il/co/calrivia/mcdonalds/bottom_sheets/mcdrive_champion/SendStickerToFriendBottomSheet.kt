/*
 * Shows a sheet that lets the user pass a transfer code to a friend, either by sharing a generated
 * link or by copying the code. transferCode is read in initTexts and in both click handlers, so it
 * must be set before initTexts runs. initViews finds the views and swaps the two buttons,
 * initTexts fills them, and initListeners wires them. The yellow button builds a share link
 * asynchronously and opens the system share chooser. The white button shows the code with a copy
 * icon and copies it to the clipboard. Both buttons and onDestroyView remove the background blur.
 */
package il.co.calrivia.mcdonalds.bottom_sheets.mcdrive_champion

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import il.co.calrivia.base.BaseApplication
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.PunchCardPunches
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

open class SendStickerToFriendBottomSheet : StickersBottomSheet() {

    private var tvTitle: InManageTextView? = null

    private var tvStickerSubtitle: InManageTextView? = null

    private var btnYellow: InManageTextView? = null

    private var btnWhite: InManageTextView? = null

    private var llButtons: LinearLayout? = null

    var transferCode: String = ""

    var punchCardPunches: PunchCardPunches? = null

    /**
     * Loads the punch card image into the sticker view when there is one, otherwise shows a
     * bundled drawable; a null view is ignored.
     */
    override fun setupStickerImage(imageView: ImageView?) {
        imageView?.let {
            if (punchCardPunches?.image != null) {
                ImageUtils.loadImage(punchCardPunches?.image.toString(), imageView)
            } else {
                imageView.setImageResource(R.drawable.big_mac_1_3)
            }
        }

    }

    override fun initViews(view: View) {
        tvStickerSubtitle = view.findViewById(R.id.tvSubtitle)
        tvTitle = view.findViewById(R.id.tvTitle)
        btnWhite = view.findViewById(R.id.btnWhite)
        btnYellow = view.findViewById(R.id.btnYellow)
        btnYellow?.visibility = View.VISIBLE
        btnWhite?.visibility = View.VISIBLE

        // llButtons has to be found before replaceButtons runs, since that method reorders its
        // children.
        llButtons = view.findViewById(R.id.llButtons)
        replaceButtons()
    }

    override fun initTexts(view: View, translations: Translations) {
        tvTitle?.text = translations.getTranslation("mobile_share_sticker_title")
        tvStickerSubtitle?.text = translations.getTranslation("mobile_share_sticker_description")
        btnYellow?.text = translations.getTranslation("mobile_share_sticker_send_btn")
        btnWhite?.text = transferCode

        val copyIcon = McApplication.app.resources.getDrawable(R.drawable.ic_copy)
        // The icon gets square bounds sized from a dimension resource; an ImageSpan draws its
        // drawable at those bounds, so without setBounds the icon would have zero size.
        val copyIconSize = resources.getDimensionPixelSize(il.co.calrivia.R.dimen.text_size_10)
        copyIcon.setBounds(0, 0, copyIconSize, copyIconSize)
// Three spaces pad the code and the icon replaces one of them, at the trailing end in
// right-to-left layouts. For code AB12 the RTL text is AB12 plus three spaces, seven characters,
// and the span covers index 6 to 7, the last space. With an empty code the span is 2 to 3 and
// still lands inside the padding.
if (BaseApplication.app.languageManager.isRTL) {

    val displayText = "$transferCode   "
    val spannable = SpannableString(displayText)
    val imageSpan = ImageSpan(copyIcon, ImageSpan.ALIGN_BASELINE)
    val start = transferCode.length + 2
    val end = transferCode.length + 3

    spannable.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    btnWhite?.text = spannable


}else {

    val displayText = "   $transferCode"
    val spannable = SpannableString(displayText)
    val imageSpan = ImageSpan(copyIcon, ImageSpan.ALIGN_BASELINE)
    // In left-to-right layouts the span covers the first of the three leading spaces, so the icon
    // sits before the code.
    val start = 0
    val end = 1

    spannable.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    btnWhite?.text = spannable
}

        btnWhite?.setTextSize(17f)
        btnWhite?.let {
            val params = it.layoutParams as LinearLayout.LayoutParams
            // The bottom margin reuses a text-size dimension as its pixel value.
            params.bottomMargin = resources.getDimensionPixelSize(il.co.calrivia.R.dimen.text_size_14)
            it.layoutParams = params
        }
        btnWhite?.setForceSpeedeeBold(true)

    }

    override fun initListeners() {
        // Link creation finishes asynchronously, so the sheet is dismissed before the share
        // chooser can appear.
        btnYellow?.setOnClickListener {
            createMcDriveDynamicLink(transferCode)

            removeBlurBackground()
            dismissAllowingStateLoss()

        }

        btnWhite?.setOnClickListener {
            dismissAllowingStateLoss()
            // The clipboard gets transferCode rather than the button's spanned text, so the
            // padding and icon are not copied.
            copyTextToClipboard()
            Toast.makeText(requireActivity(), BaseApplication.app.appManager.translations.getTranslation("mobile_share_sticker_code_copied_successfully"), Toast.LENGTH_SHORT).show()
            removeBlurBackground()

        }
    }

    private fun createMcDriveDynamicLink(code: String) {

        // With the useAppsflyerLink flag set, the deeplink manager builds and shares the link from
        // the code, the friendCode page name and the translated share message. Otherwise a
        // Firebase short link is built here.
        if ((BaseApplication.app as McApplication).generalDeclaration?.useAppsflyerLink == true) {


            (BaseApplication.app as McApplication).deeplinkManager.generateLinkWithAppsflyer(
                code,
                "friendCode",
                BaseApplication.app.appManager.translations.getTranslationWithReplacement("mobile_punch_card_info_msg_to_share", code)
            )
        } else {


            // The inner link is percent-encoded inside the link parameter, so its own query, which
            // carries the code, stays a single value.
            val dynamicLink = "https://applinks.example/?link=https://applinks.example/?action%3Dnavigation%26page%3DfriendCode%26code%3D$code&apn=com.example.app&isi=APP_STORE_ID&ibi=com.example.app"

            FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(dynamicLink))
                .setSocialMetaTagParameters(
                    DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(BaseApplication.app.appManager.translations.getTranslation("mobile_friends_link_title"))
                        .setDescription(BaseApplication.app.appManager.translations.getTranslation("mobile_friends_link_text"))
                        .setImageUrl(Uri.parse(McApplication.app.generalDeclaration?.mcFriendsShareImage))
                        .build()
                )
                .buildShortDynamicLink()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // On success the share text is the translated message with the code filled
                        // in, a line break, then the short link. The chooser is started from the
                        // app's current activity because this sheet has already been dismissed. On
                        // failure nothing is shown.
                        val shortLink = task.result?.shortLink
                        val codeText = BaseApplication.app.appManager.translations.getTranslationWithReplacement("mobile_punch_card_info_msg_to_share", code) + " \n " + shortLink

                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        sendIntent.putExtra(Intent.EXTRA_TEXT, codeText)
                        sendIntent.type = "text/plain"
                        BaseApplication.app.currentActivity?.startActivity(Intent.createChooser(sendIntent, codeText))
                    } else {
                        task.exception
                    }
                }
        }
    }

    private fun copyTextToClipboard() {
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // The clip holds only the raw code, under the label User Code.
        val clip = ClipData.newPlainText("User Code", transferCode)

        clipboard.setPrimaryClip(clip)

    }

    // Swaps the margins and the positions of the yellow and white buttons
    private fun replaceButtons() {

        // Margins are swapped first so that each button takes on the spacing of the slot it moves
        // into.
        val params = btnYellow?.layoutParams as LinearLayout.LayoutParams
        val params2 = btnWhite?.layoutParams as LinearLayout.LayoutParams

        val originalMarginStart = params.marginStart
        val originalMarginEnd = params.marginEnd

        params.marginStart = params2.marginStart
        params.marginEnd = params2.marginEnd
        params2.marginStart = originalMarginStart
        params2.marginEnd = originalMarginEnd

        btnYellow?.layoutParams = params
        btnWhite?.layoutParams = params2

        val index1 = llButtons?.indexOfChild(btnYellow)
        val index2 = llButtons?.indexOfChild(btnWhite)

        // The later index is removed first so that the earlier index still points at the yellow
        // button. With yellow at 0 and white at 1, the steps are: remove 1, remove 0, add white at
        // 0, add yellow at 1. The result is the two buttons in swapped order.
        if (index2 != null) {
            llButtons?.removeViewAt(index2)
        }

        if (index1 != null) {
            llButtons?.removeViewAt(index1)
        }

        if (index1 != null) {
            llButtons?.addView(btnWhite, index1)
        }
        if (index2 != null) {
            llButtons?.addView(btnYellow, index2)
        }


    }


    /**
     * Removing the blur here also covers closes that bypass both buttons.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        removeBlurBackground()
    }

}
