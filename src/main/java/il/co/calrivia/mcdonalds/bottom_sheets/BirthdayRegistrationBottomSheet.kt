/*
 * Collects a birth date with three number pickers and sends it to the server. initViews sets the
 * picker ranges. The month and year listeners keep the day picker's maximum in step with the
 * chosen month. sendUpdateBirthdayRequest formats the picked values and queues the request on the
 * application's request manager. Callers hear about success through setUpdateBirthdayListener;
 * with no listener set, a success only closes the sheet.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.server_request_data.UpdateBirthdayRequestData
import il.co.calrivia.mcdonalds.server_requests.UpdateBirthdayServerRequest
import il.co.calrivia.mcdonalds.server_responses.UpdateBirthdayResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Asks for the user's birth date (day, month and year pickers, years within the general
 * declaration's birthday range) and sends it with updateBirthday as dd/MM/yyyy. On success the
 * listener gets the answer and the sheet closes; a refused date shows the server's text.
 */
class BirthdayRegistrationBottomSheet : BaseBottomSheet() {

	private var ivClose: ImageView? = null
	private var tvTitle: InManageTextView? = null
	private var tvSubTitle: InManageTextView? = null
	private var tvDay: InManageTextView? = null
	private var tvMonth: InManageTextView? = null
	private var tvYear: InManageTextView? = null
	private var npDay: NumberPicker? = null
	private var npMonth: NumberPicker? = null
	private var npYear: NumberPicker? = null
	private var tvError: InManageTextView? = null
	private var tvDisclaimer: InManageTextView? = null
	private var btnSend: InManageTextView? = null

	private var onUpdateBirthdaySuccessListener: OnUpdateBirthdaySuccessListener? = null

	fun setUpdateBirthdayListener(listener: OnUpdateBirthdaySuccessListener) {
		onUpdateBirthdaySuccessListener = listener
	}

	override fun getContentResource(): Int {
		return R.layout.bottom_sheet_birthday_registration
	}

	override fun initViews(view: View) {
		ivClose = view.findViewById(R.id.ivClose)
		tvTitle = view.findViewById(R.id.tvTitle)
		tvSubTitle = view.findViewById(R.id.tvSubTitle)
		tvDay = view.findViewById(R.id.tvDay)
		tvMonth = view.findViewById(R.id.tvMonth)
		tvYear = view.findViewById(R.id.tvYear)
		npDay = view.findViewById(R.id.npDay)
		npMonth = view.findViewById(R.id.npMonth)
		npYear = view.findViewById(R.id.npYear)
		tvError = view.findViewById(R.id.tvError)
		tvDisclaimer = view.findViewById(R.id.tvDisclaimer)
		btnSend = view.findViewById(R.id.btnSend)

		// Without a general declaration range, the last hundred years are offered.
		val generalDeclaration = McApplication.app.generalDeclaration
		// A missing maximum, or one that is zero or negative, falls back to the current calendar
		// year.
		val maxYear = generalDeclaration?.birthdayMaxYear?.takeIf { it > 0 } ?: Calendar.getInstance().get(Calendar.YEAR)
		// A minimum is kept only if it lies in 1..maxYear. For example, maxYear 2010 with a
		// minimum of 0 or 2020 gives years 1910 to 2010.
		val minYear = generalDeclaration?.birthdayMinYear?.takeIf { it in 1..maxYear } ?: (maxYear - 100)
		npYear?.minValue = minYear
		npYear?.maxValue = maxYear
		// The year picker starts at the newest allowed year.
		npYear?.value = maxYear
		npMonth?.minValue = 1
		npMonth?.maxValue = 12
		// Only the day minimum is set here. The maximum comes from updateDaysInMonth, which reads
		// the month and year pickers, so it runs after their ranges and values are set.
		npDay?.minValue = 1
		updateDaysInMonth()
	}

	override fun initTexts(view: View, translations: Translations) {
		tvTitle?.text = translations.getTranslation("bday_registration_title")
		tvSubTitle?.text = translations.getTranslation("bday_registration_subtitle")
		tvDay?.text = translations.getTranslation("bday_registration_day")
		tvMonth?.text = translations.getTranslation("bday_registration_month")
		tvYear?.text = translations.getTranslation("bday_registration_year")
		btnSend?.text = translations.getTranslation("bday_registration_button")
		tvDisclaimer?.text = translations.getTranslation("bday_registration_disclaimer_text")
	}

	override fun initListeners() {
		ivClose?.setOnClickListener {
			dismissAllowingStateLoss()
		}
		// The day count depends on the year as well as the month (leap-year February), so a change
		// to either recomputes it.
		npMonth?.setOnValueChangedListener { _, _, _ -> updateDaysInMonth() }
		npYear?.setOnValueChangedListener { _, _, _ -> updateDaysInMonth() }
		btnSend?.setOnClickListener {
			sendUpdateBirthdayRequest()
		}
	}

	/**
	 * The day picker ends at the chosen month's last day; a day past it moves back to that day.
	 */
	private fun updateDaysInMonth() {
		val month = npMonth?.value ?: 1
		// The fallbacks apply only if a picker was not found.
		val year = npYear?.value ?: Calendar.getInstance().get(Calendar.YEAR)
		// GregorianCalendar months are zero-based, hence month - 1. Month 2 of 2000 gives 29 days;
		// month 2 of 1900 gives 28, since 1900 is not a leap year.
		npDay?.maxValue = GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
	}

	private fun sendUpdateBirthdayRequest() {
		// Hides any earlier refusal text before the new attempt.
		tvError?.visibility = View.GONE
		// Locale.US keeps the digits ASCII on any device locale. Day 5, month 3 and year 1990 give
		// 05/03/1990.
		val birthDate = String.format(Locale.US, "%02d/%02d/%04d", npDay?.value ?: 1, npMonth?.value ?: 1, npYear?.value ?: 0)
		val request = UpdateBirthdayServerRequest(UpdateBirthdayRequestData(birthDate),
			object : OnServerRequestDoneListener<UpdateBirthdayServerRequest, UpdateBirthdayResponse> {
				override fun onSuccess(requestName: String, baseServerRequest: UpdateBirthdayServerRequest, baseResponse: UpdateBirthdayResponse) {
					onUpdateBirthdaySuccessListener?.onUpdateBirthdaySuccess(baseResponse)
					// The listener gets the response before the sheet is dismissed.
					dismissAllowingStateLoss()
				}

				override fun onFailure(requestName: String, baseServerRequest: UpdateBirthdayServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
					// The sheet stays open on failure, so the user can change the date and send
					// again.
					tvError?.text = serverRequestFailure.content
					tvError?.visibility = View.VISIBLE
				}
			})
		McApplication.app.requestManager.addToRequestQueue(request)
	}

	/**
	 * Receives the server's answer after a successful update.
	 */
	interface OnUpdateBirthdaySuccessListener {
		fun onUpdateBirthdaySuccess(response: UpdateBirthdayResponse)
	}
}
