/*
 * Lets the user type a code received from a friend and send it to the server as a punch transfer.
 * Input filters keep the text alphanumeric and cap its length. A text watcher enables the apply
 * button only while the length lies within the configured range. On apply, a TransferPunchRequest
 * is queued with a TransferPunchRequestListener that holds this sheet. That listener closes the
 * sheet on success, or writes the server's message into tvError on failure. imageUrl and code are
 * set by the caller before the texts are built.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.server_request_data.TransferPunchRequestData
import il.co.calrivia.mcdonalds.server_requests.TransferPunchRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

class McDriveCodeFromFriendBottomSheet: BaseBottomSheet() {


    private var tvTitle: InManageTextView? = null
    private var ivLogo: ImageView? = null
    private var ivClose: ImageView? = null
    private var edtCode: InManageEditText? = null
    private var tvApply: InManageTextView? = null
    private var rlEdt: RelativeLayout? = null
    /**
     * Public so that TransferPunchRequestListener can show a server failure message here.
     */
    var tvError: InManageTextView? = null
    private var icDelete: ImageView? = null


    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_mcdrive_code_from_friend
    }

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        ivLogo = view.findViewById(R.id.ivLogo)
        ivClose = view.findViewById(R.id.ivCloseDialog)
        icDelete = view.findViewById(R.id.icDelete)
        edtCode = view.findViewById(R.id.edtCode)
        tvApply = view.findViewById(R.id.tvApply)
        rlEdt = view.findViewById(R.id.rlEdt)
        tvError = view.findViewById(R.id.tvError)
    }

    override fun initTexts(view: View, translations: Translations) {
        tvTitle?.text = translations.getTranslation("mobile_punch_card_code_from_friend_title")
        edtCode?.hint = translations.getTranslation("mcdrive_placeholder_type_code")
        tvApply?.text = translations.getTranslation("mobile_punch_card_code_from_friend_btn")

        // An empty URL leaves the logo unloaded. A prefilled code goes through the input filters
        // and the text watcher like typed text, so a valid one enables the button at once.
        if(imageUrl.isNotEmpty())
            ImageUtils.loadImage(imageUrl, ivLogo)

        if(code.isNotEmpty())
            edtCode?.setText(code)

    }
    var imageUrl = ""
    var code = ""
    override fun initListeners() {
        // The button starts disabled and only the text watcher turns it on.
        tvApply?.isEnabled = false

        icDelete?.visibility = View.GONE

        // Drops any inserted text that is not purely alphanumeric
        val inputFilter =
            InputFilter { source, _, _, _, _, _ ->
                val regex = "^[a-zA-Z0-9]+\$".toRegex()
                // Deletions arrive with an empty source, so passing it through keeps removal
                // working. Any non-empty insert is checked whole: pasting "ab12" is kept, while
                // "ab-1" is dropped entirely.
                return@InputFilter if (source.toString().isEmpty()) {
                    source
                } else if (!regex.matches(source.toString())) {
                    ""
                } else
                    source
            }

        // The !! throws if the general declaration or this setting is null. This cap uses
        // mcdriveMaxDigitsFriendsCode, a setting apart from the maximum the button check uses.
        val maxLengthFilter = InputFilter.LengthFilter(McApplication.app.generalDeclaration?.mcdriveMaxDigitsFriendsCode!!)

        // The character filter runs before the length filter, so only accepted characters count
        // toward the cap.
        edtCode?.filters = arrayOf(inputFilter, maxLengthFilter)

        ivClose?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        icDelete?.setOnClickListener {
            edtCode?.text?.clear()
        }

        tvApply?.setOnClickListener {

            // Hiding the keyboard is posted to the view's queue, so it runs after the current
            // click handling.
            view?.post {
                McApplication.app.currentActivity?.hideKeyboard()
            }

            // Sends the field's current text as typed. The listener, not this sheet, handles the
            // outcome.
            McApplication.app.requestManager.addToRequestQueue(
                    TransferPunchRequest(
                            TransferPunchRequestData(edtCode?.text.toString()),
                            RequestOptions(
                                    true,
                                    true,
                                    false
                            ),
                            TransferPunchRequestListener(this)))
        }

        edtCode?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Any edit clears the error left by an earlier failed request.
                tvError?.text = ""

                // Enabled when the length is from punchCardMinDigits to maxDigitsForPunchCode,
                // both inclusive. For example, with 4 and 8, "abc" stays disabled and "abcd"
                // enables. A null setting throws here.
                val showEnableButton = (s != null && s.isNotEmpty() && s.toString().length >= McApplication.app.generalDeclaration?.punchCardMinDigits!! && s.toString().length <= McApplication.app.generalDeclaration?.punchCardGeneralData?.maxDigitsForPunchCode!!)

                tvApply?.isEnabled = showEnableButton
                tvApply?.background = McApplication.app.resources.getDrawable(if(showEnableButton) R.drawable.yellow_button_extra_shadow else R.drawable.gray_button_with_shadow)
                tvApply?.setTextColor(McApplication.app.getColor(if(showEnableButton) R.color.green_text_color else R.color.white))
                // The delete icon is shown only while the code is valid, so a too-short entry can
                // be cleared only by the keyboard.
                icDelete?.visibility = if(showEnableButton) View.VISIBLE else View.GONE

            }

        })

    }
}
