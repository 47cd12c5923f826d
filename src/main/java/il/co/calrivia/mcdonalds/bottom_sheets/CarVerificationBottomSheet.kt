/*
 * Shows the car picked for the current order, its title and formatted car number, and lets the
 * user type a note that OK hands back through OnCarBottomSheetDismissed before the sheet closes.
 * initViews must run before initTexts and initListeners, because both read the lateinit views it
 * assigns. The note is kept in two places. notesText on the sheet is what OK passes out.
 * carVerificationNotes on the app's car manager is what a newly created sheet restores in
 * initTexts.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

class CarVerificationBottomSheet : BaseBottomSheet() {

    override fun getContentResource(): Int = R.layout.bottom_sheet_car_verification

    /**
     * Fired only by OK. Closing with the close icon dismisses without calling it, so the listener
     * gets no notes in that case.
     */
    interface OnCarBottomSheetDismissed{
        fun onBottomSheetDismissed(notesText: String)
    }

    private lateinit var ivClose: ImageView
    private lateinit var tvTitle: InManageTextView
    private lateinit var tvBoldSubTitle: InManageTextView
    private lateinit var tvSubTitle: InManageTextView
    private lateinit var tvCarType: InManageTextView
    private lateinit var tvCarId: InManageTextView
    private lateinit var tvCounterNotes: InManageTextView
    private lateinit var etNotes: InManageEditText
    private lateinit var btnOk: InManageTextView

    /**
     * Only the denominator of the counter text, for example "12/200 " followed by the translated
     * chars word.
     */
    private val MAX_NOTE_LENGTH  = 200

    /**
     * Translation keys looked up in initTexts and in the text watcher.
     */
    private val CART_CAR_SERVING_POPUP_TITLE = "cart_car-serving-popup_title"
    private val CART_CAR_SERVING_POPUP_SUB_TITLE = "cart_car-serving-popup_sub-title"
    private val CART_CAR_SERVING_POPUP_CONTENT  = "cart_car-serving-popup_content"
    private val CART_CAR_SERVING_POPUP_BTN  = "cart_car-serving-popup_btn"
    private val CART_CAR_SERVING_POPUP_MESSAGE_PLACEHOLDER  = "cart_car-serving-popup_message-placeholder"
    /**
     * Set by the host before the sheet is used. If it is null, OK only dismisses.
     */
    var onCarBottomSheetDismissed: OnCarBottomSheetDismissed? = null
    /**
     * Starts empty, so OK with no restored notes and no typing passes an empty string.
     */
    var notesText: String = ""
    private val CART_CAR_SERVING_POPUP_CHARS = "cart_car-serving-popup_chars"

    override fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivClose)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvBoldSubTitle = view.findViewById(R.id.tvBoldSubTitle)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        tvCarType = view.findViewById(R.id.tvCarType)
        tvCarId = view.findViewById(R.id.tvCarId)
        tvCounterNotes = view.findViewById(R.id.tvCounterNotes)
        etNotes = view.findViewById(R.id.etNotes)
        btnOk = view.findViewById(R.id.btnOk)
    }

    override fun initTexts(view: View, translations: Translations) {
        tvTitle.text = translations.getTranslation(CART_CAR_SERVING_POPUP_TITLE)
        tvBoldSubTitle.text = translations.getTranslation(CART_CAR_SERVING_POPUP_SUB_TITLE)
        tvSubTitle.text = translations.getTranslation(CART_CAR_SERVING_POPUP_CONTENT)

        // selectedCar may be null, and then both car labels get null text. The car id is formatted
        // only when it is present.
        tvCarType.text = McApplication.app.orderManager.currentOrder.selectedCar?.title
        tvCarId.text = McApplication.app.orderManager.currentOrder.selectedCar?.carId?.let { NumberUtils.formatCarNumber(it) }
        // Initial counter, for example "0/200 " plus the translated chars word.
        tvCounterNotes.text = "0/$MAX_NOTE_LENGTH ${translations.getTranslation(CART_CAR_SERVING_POPUP_CHARS)}"
        etNotes.hint = translations.getTranslation(CART_CAR_SERVING_POPUP_MESSAGE_PLACEHOLDER)

        btnOk.text = translations.getTranslation(CART_CAR_SERVING_POPUP_BTN)

        // Restoring happens before the watcher is added, so notesText is set here directly so that
        // OK without editing passes the saved notes.
        if (McApplication.app.carManager.carVerificationNotes.isNotEmpty()) {
            etNotes.setText(McApplication.app.carManager.carVerificationNotes)
            notesText = McApplication.app.carManager.carVerificationNotes
        }

        setupNotesTextWatcher(translations)
    }

    private fun setupNotesTextWatcher(translations: Translations) {
        etNotes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Each edit copies the full text to notesText, which OK reads, and to the car
                // manager, so the note is still there if the sheet is dismissed and created again.
                val noteSize = s?.length ?: 0
                notesText = s.toString()
                McApplication.app.carManager.carVerificationNotes = notesText

                tvCounterNotes.text = "${noteSize}/${MAX_NOTE_LENGTH} ${
                    translations.getTranslation(CART_CAR_SERVING_POPUP_CHARS)}"
            }
        })
    }

    override fun initListeners() {
        // OK reports the current notes first and then dismisses. dismissAllowingStateLoss avoids
        // the IllegalStateException that dismiss throws once the fragment's state has been saved.
        btnOk.setOnClickListener {
            onCarBottomSheetDismissed?.onBottomSheetDismissed(notesText)
            dismissAllowingStateLoss()
        }

        ivClose.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }


}
