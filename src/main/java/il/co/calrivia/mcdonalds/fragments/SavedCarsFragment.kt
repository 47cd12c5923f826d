/*
 * Shows the signed-in user's saved cars in a RecyclerView and lets the user add, edit or remove
 * cars through queued server requests. The adapter is built once, at construction, from the user
 * manager's car list. The init* overrides bind views, texts, listeners and that adapter. Every
 * successful add, edit or remove replaces user.cars with the list the server returns, pushes it
 * into the adapter with setNewData, and then adjusts the empty-state panel. The add form is a
 * collapsible panel with two header rows tracked by isToggleOn, and its three fields are
 * length-filtered and checked by isFormValid before a request is sent.
 */
package il.co.calrivia.mcdonalds.fragments

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.SavedCarsAdapter
import il.co.calrivia.mcdonalds.adapters.TrayItemsAdapter
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.Car
import il.co.calrivia.mcdonalds.server_request_data.RemoveUserCarRequestData
import il.co.calrivia.mcdonalds.server_request_data.SetCarRequestData
import il.co.calrivia.mcdonalds.server_requests.RemoveUserCarRequest
import il.co.calrivia.mcdonalds.server_requests.SetCarServerRequest
import il.co.calrivia.mcdonalds.server_responses.RemoveUserCarResponse
import il.co.calrivia.mcdonalds.server_responses.SetCarResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView
import il.co.calrivia.widgets.InmanageTextInputEditText

/**
 * The lateinit views are assigned only in initViews, so reading any of them before that call
 * throws UninitializedPropertyAccessException.
 */
open class SavedCarsFragment : McBaseFragment() {
    lateinit var includeListView: RecyclerView
    lateinit var tvTitle: InManageTextView
    lateinit var toggleView: View
    /**
     * True while the expanded add-car row is shown. Either header click flips it, and a successful
     * add or edit resets it to false.
     */
    var isToggleOn = false
    lateinit var rlNoItems: RelativeLayout
    lateinit var ivNoItems: ImageView
    lateinit var tvNoItems: InManageTextView
    /**
     * Mirrors the save switch's checked state and stays true until the switch first changes.
     */
    var isSaveChecked = true
    var swSaveCar: Switch? = null
    var rlSwitch: RelativeLayout? = null
    var tvSwitchText: InManageTextView? = null
    lateinit var addCarToggleOff: RelativeLayout
    lateinit var addCarToggleOn: RelativeLayout
    lateinit var ivAddCar: ImageView
    lateinit var ivArrow: ImageView
    lateinit var tvAddCar: InManageTextView
    lateinit var ivAddCarOff: ImageView
    lateinit var tvAddCarOff: InManageTextView
    lateinit var edtCarType: InmanageTextInputEditText
    lateinit var edtCarNum: InmanageTextInputEditText
    lateinit var edtCarColor: InmanageTextInputEditText
    var edtCarTypeError: InManageTextView? = null
    var edtCarNumError: InManageTextView? = null
    var edtCarColorError: InManageTextView? = null
    lateinit var btnSaveCar: InManageTextView
    /**
     * Matches one or more Latin letters or Hebrew-block characters with no spaces. The color
     * filter uses it when the app language is not Hebrew.
     */
    var regex = "^[a-zA-Z\u0590-\u05ff]+$"
    /**
     * Matches Hebrew-block characters and spaces only, so Latin letters are rejected while the app
     * is in Hebrew.
     */
    private val regexHebrew = "^[\u0590-\u05ff ]+$"
    /**
     * Stays null when no user existed at construction, which is why every use goes through ?. or a
     * null check.
     */
    var carsAdapter: SavedCarsAdapter? = null

    /**
     * Runs at construction, before any view exists. A user who signs in after this fragment is
     * created gets no adapter from this instance.
     */
    init {
        val user = app().userManager.user
        carsAdapter = if (user != null) SavedCarsAdapter(user.cars as MutableList<Car>) else null
    }

    /**
     * The up arrow marks the expanded panel and the down arrow marks the collapsed one.
     */
    fun setArrowDirection(isUp: Boolean) {
        if (isUp) ivArrow.setImageDrawable(app().resources
                .getDrawable(R.drawable.ic_green_arrow_up_small)) else ivArrow.setImageDrawable(app()
                .resources
                .getDrawable(R.drawable.ic_green_arrow_down))
    }

    override fun getContentResource(): Int {
        return R.layout.fragment_saved_cars
    }

    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    /**
     * A null layout returns before any lateinit field is set, so later calls to initTexts,
     * initListeners or initAdapters would throw.
     */
    override fun initViews(contentLayout: View?) {
        if (contentLayout == null) {
            return
        }
        includeListView = contentLayout.findViewById(R.id.includeListView)
        tvTitle = contentLayout.findViewById(R.id.tvTitle)
        toggleView = contentLayout.findViewById(R.id.layoutAddCar)
        rlNoItems = contentLayout.findViewById(R.id.rlNoItems)
        ivNoItems = contentLayout.findViewById(R.id.ivNoItems)
        tvNoItems = contentLayout.findViewById(R.id.tvNoItems)
        swSaveCar = contentLayout.findViewById(R.id.swSaveCar)
        tvSwitchText = contentLayout.findViewById(R.id.tvSwitchText)
        rlSwitch = contentLayout.findViewById(R.id.rlSwitch)

        // These views are looked up inside the add-car panel (layoutAddCar), while the error
        // labels below are looked up in the whole content layout.
        addCarToggleOff = toggleView.findViewById(R.id.addCarToggleOff)
        addCarToggleOn = toggleView.findViewById(R.id.addCarToggleOn)
        ivAddCar = toggleView.findViewById(R.id.ivAddCar)
        ivArrow = toggleView.findViewById(R.id.ivArrow)
        tvAddCar = toggleView.findViewById(R.id.tvAddCar)
        ivAddCarOff = toggleView.findViewById(R.id.ivAddCarOff)
        tvAddCarOff = toggleView.findViewById(R.id.tvAddCarOff)
        edtCarType = toggleView.findViewById(R.id.edtCarType)
        edtCarNum = toggleView.findViewById(R.id.edtCarNum)
        edtCarColor = toggleView.findViewById(R.id.edtCarColor)
        btnSaveCar = toggleView.findViewById(R.id.btnSaveCar)
        edtCarTypeError = contentLayout.findViewById(R.id.edtCarTypeError)
        edtCarNumError = contentLayout.findViewById(R.id.edtCarNumError)
        edtCarColorError = contentLayout.findViewById(R.id.edtCarColorError)

        // The plate number is capped at 8 characters, and isFormValid requires at least 6, so
        // accepted lengths run from 6 to 8.
        edtCarNum.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(8)))
        // Color accepts letters only; Hebrew letters only when the app language is Hebrew
        edtCarColor.setFilters(
                arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
                    if (source.toString().isEmpty()) {
                        // An empty source is a deletion, and returning it unchanged lets backspace
                        // work whatever the language.
                        return@InputFilter source
                    }
                    // The language is read on every keystroke, so a language change affects the
                    // next input without rebuilding the filter.
                    if (app().languageManager.applicationLanguage
                            == BaseLanguageManager.LanguageEnum.HE
                    ) {
                        // Returning an empty string drops the whole inserted chunk rather than
                        // trimming it. Under Hebrew, a typed Latin word such as "red" is rejected
                        // outright, while Hebrew letters with spaces pass.
                        if (!source.toString().matches(regexHebrew.toRegex())) return@InputFilter ""
                    } else {
                        // The regex has no space, so under other languages "Red" passes but
                        // pasting "dark red" inserts nothing.
                        if (!source.toString().matches(regex.toRegex())) return@InputFilter ""
                    }
                    // Accepted text then passes through the 10-character LengthFilter, which
                    // Android applies after this filter because it comes next in the array.
                    source
                }, InputFilter.LengthFilter(10))
        )
        edtCarTypeError = contentLayout.findViewById(R.id.edtCarTypeError)
        edtCarNumError = contentLayout.findViewById(R.id.edtCarNumError)
        edtCarColorError = contentLayout.findViewById(R.id.edtCarColorError)
        // Car type allows 20 characters, and isFormValid requires at least 2.
        edtCarType.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(20)))
        // The font comes from the il.co.calrivia R class rather than this module's R.
        edtCarType.setTypeface(ResourcesCompat.getFont(requireContext(), il.co.calrivia.R.font.speedee))
    }

    /**
     * Null translations leave every view with whatever text the layout provides.
     */
    override fun initTexts(appTexts: Translations?) {
        if (appTexts == null) {
            return
        }
        tvTitle.setText(appTexts.getTranslation("personal-area-my-cars-title") as CharSequence?)
        // The same key labels both header rows, so the collapsed and expanded states show the same
        // text.
        tvAddCar.setText(appTexts.getTranslation("mobile_car_add_items") as CharSequence?)
        tvAddCarOff.setText(appTexts.getTranslation("mobile_car_add_items") as CharSequence?)
        edtCarType.setHint(appTexts.getTranslation("add_car_popup_title_placeholder"))
        edtCarNum.setHint(appTexts.getTranslation("add_car_popup_number_placeholder"))
        edtCarColor.setHint(appTexts.getTranslation("add_car_popup_color_placeholder"))
        btnSaveCar.setText(appTexts.getTranslation("add_car_confirm_popup_title_placeholder"))
        tvNoItems.setText(
                appTexts.getTranslation("personal-area-my-cars-disabled") as CharSequence?
        )
        if (tvSwitchText != null) tvSwitchText!!.setText(
                appTexts.getTranslation("add_car_popup_save_car_text")
        )
    }

    /**
     * Called only after a successful add. It empties the three fields and hides all error labels
     * so the next expansion starts blank.
     */
    private fun clearAddCarForm() {
        edtCarType.getText()?.clear()
        edtCarNum.getText()?.clear()
        edtCarColor.getText()?.clear()
        if (edtCarTypeError != null) edtCarTypeError!!.setVisibility(View.GONE)
        if (edtCarNumError != null) edtCarNumError!!.setVisibility(View.GONE)
        if (edtCarColorError != null) edtCarColorError!!.setVisibility(View.GONE)
    }

    /**
     * Reading this property has side effects: it sets and shows or hides each error label. It
     * checks all three fields without stopping early, so every error appears at once. For example,
     * type "A", color "Red" and number "12345" show the type and number errors, hide the color
     * error, and return false.
     */
    val isFormValid: Boolean
        get() {
            var flag = true
            if (edtCarType.getText().toString().length < 2) {
                if (edtCarTypeError != null) edtCarTypeError!!.setText(
                        (app().appManager.translations as ITranslations)
                            .getTranslation("add_car_popup_title_error")
                )
                if (edtCarTypeError != null) edtCarTypeError!!.setVisibility(View.VISIBLE)
                flag = false
            } else {
                if (edtCarTypeError != null) edtCarTypeError!!.setVisibility(View.GONE)
            }
            if (edtCarColor.getText().toString().length < 2) {
                if (edtCarColorError != null) edtCarColorError!!.setText(
                        (app().appManager.translations as ITranslations)
                            .getTranslation("add_car_popup_color_error")
                )
                if (edtCarColorError != null) edtCarColorError!!.setVisibility(View.VISIBLE)
                flag = false
            } else {
                if (edtCarColorError != null) edtCarColorError!!.setVisibility(View.GONE)
            }
            // The minimum here is 6, against the filter's maximum of 8.
            if (edtCarNum.getText().toString().length < 6) {
                if (edtCarNumError != null) edtCarNumError!!.setText(
                        (app().appManager.translations as ITranslations)
                            .getTranslation("add_car_popup_number_error")
                )
                if (edtCarNumError != null) edtCarNumError!!.setVisibility(View.VISIBLE)
                flag = false
            } else {
                if (edtCarNumError != null) edtCarNumError!!.setVisibility(View.GONE)
            }
            return flag
        }

    override fun initListeners() {
        // Opening the panel hides the empty-state view, but only when the user's car list exists
        // and is empty. A null user or list leaves it unchanged.
        addCarToggleOff.setOnClickListener {
            isToggleOn = !isToggleOn
            setArrowDirection(isToggleOn)
            addCarToggleOff.setVisibility(View.GONE)
            addCarToggleOn.setVisibility(View.VISIBLE)
            val user = app().userManager.user
            val isEmptyCars = user != null && user.cars != null && user.cars!!.isEmpty()
            if (isEmptyCars) rlNoItems.setVisibility(View.GONE)
        }
        // Collapsing restores the empty-state view under the same empty-list condition that hid
        // it.
        addCarToggleOn.setOnClickListener {
            isToggleOn = !isToggleOn
            setArrowDirection(isToggleOn)
            addCarToggleOn.setVisibility(View.GONE)
            addCarToggleOff.setVisibility(View.VISIBLE)
            val user = app().userManager.user
            val isEmptyCars = user != null && user.cars != null && user.cars!!.isEmpty()
            if (isEmptyCars) rlNoItems.setVisibility(View.VISIBLE)
        }

        btnSaveCar.setOnClickListener {
            // The getter has already shown the relevant error labels, so returning here sends
            // nothing.
            if (!isFormValid) {
                return@setOnClickListener
            }
            val currentActivity = app().currentActivity
            currentActivity?.hideKeyboard()
            // The third to fifth arguments carry the form's type, number and color, in that order,
            // between fixed values.
            val setCarRequestData = SetCarRequestData(
                    "",
                    "true",
                    edtCarType.getText().toString(),
                    edtCarNum.getText().toString(),
                    edtCarColor.getText().toString(),
                    ""
            )
            val setCarRequest =
                    SetCarServerRequest(setCarRequestData, object : OnServerRequestDoneListener<SetCarServerRequest, SetCarResponse> {
                        override fun onSuccess(
                                requestName: String,
                                baseServerRequest: SetCarServerRequest,
                                baseResponse: SetCarResponse
                        ) {
                            val user = app().userManager.user
                            if (user != null) {
                                // The response carries the full car list, which replaces the
                                // user's list rather than being appended to it.
                                user.cars = baseResponse.cars as MutableList<Car>
                            }
                            // The panel collapses exactly as a header click would, and then the
                            // form is cleared.
                            isToggleOn = false
                            setArrowDirection(isToggleOn)
                            addCarToggleOn.setVisibility(View.GONE)
                            addCarToggleOff.setVisibility(View.VISIBLE)
                            clearAddCarForm()
                            val updatedUser = app().userManager.user
                            if (updatedUser != null) {
                                carsAdapter?.setNewData(updatedUser.cars)
                            }

                            val updatedUser2 = app().userManager.user
                            val hasCars =
                                    updatedUser2 != null && updatedUser2.cars != null && !updatedUser2.cars!!.isEmpty()
                            // Only the non-empty case is handled. The list view is made visible
                            // again because initAdapters or an earlier removal may have hidden it.
                            if (hasCars) {
                                rlNoItems.setVisibility(View.GONE)
                                includeListView.visibility = View.VISIBLE
                            }

                            val currentActivity = app().currentActivity
                            currentActivity?.hideKeyboard()
                        }

                        override fun onFailure(
                                requestName: String,
                                baseServerRequest: SetCarServerRequest,
                                serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                        ) {
                        }
                    })
            // Nothing changes on screen until the request's callback runs.
            app().requestManager.addToRequestQueue(setCarRequest)
        }
        edtCarNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {}
        })
        // Only the stored flag changes; the switch does not alter the form.
        if (swSaveCar != null) swSaveCar!!.setOnCheckedChangeListener { buttonView, isChecked -> isSaveChecked = isChecked }
    }

    override fun initAdapters() {
        includeListView.adapter = carsAdapter
        // listener and onCarEditListener are property initializers declared later in the class.
        // They are still set during construction, well before this call copies them onto the
        // adapter.
        if (carsAdapter != null) carsAdapter!!.listener = this.listener
        if (carsAdapter != null) carsAdapter!!.onCarEditListener = this.onCarEditListener
        // LinearLayoutManager defaults to a vertical list.
        includeListView.layoutManager = LinearLayoutManager(app() as Context)
        includeListView.addItemDecoration(
                DividerItemDecoration(app() as Context, DividerItemDecoration.HORIZONTAL)
        )
        val user = app().userManager.user
        val isEmptyCars = user != null && user.cars != null && user.cars!!.isEmpty()
        // The empty state is shown only when the list exists and is empty. Otherwise the layout's
        // default visibility is kept.
        if (isEmptyCars) {
            rlNoItems.setVisibility(View.VISIBLE)
            includeListView.setVisibility(View.GONE)
        }
    }

    /**
     * Of the swipe actions, only remove sends a request; the other three callbacks do nothing.
     */
    var listener: TrayItemsAdapter.SwipeActionListener = object : TrayItemsAdapter.SwipeActionListener {
        override fun onRemoveClicked(position: Int) {
            // The position is resolved through the adapter, and no request is sent when the
            // adapter is missing or returns no car.
            val car = carsAdapter?.getItemAt(position)
            if (car != null) {
                removeCarRequest(car)
            }
        }

        override fun onEditClicked(position: Int) {
        }

        override fun onDuplicateClicked(position: Int) {
        }

        override fun onSwiped(position: Int, isOpened: Boolean) {
        }
    }
    var onCarEditListener: SavedCarsAdapter.OnCarEditListener = object : SavedCarsAdapter.OnCarEditListener {
        // The adapter hands over a fully built SetCarRequestData, so this method only queues it
        // and applies the result.
        override fun onCarEditSaved(setCarRequestParams: SetCarRequestData) {
            val setCarRequest =
                    SetCarServerRequest(setCarRequestParams, object : OnServerRequestDoneListener<SetCarServerRequest, SetCarResponse> {
                        override fun onSuccess(
                                requestName: String, baseServerRequest: SetCarServerRequest, baseResponse: SetCarResponse
                        ) {
                            val user = app().userManager.user
                            if (user != null) {
                                // The server's list replaces the user's list here as well. Unlike
                                // the add path, this one neither clears the add form nor changes
                                // the empty-state views.
                                user.cars = baseResponse.cars as MutableList<Car>
                            }
                            isToggleOn = false
                            setArrowDirection(isToggleOn)
                            addCarToggleOn.setVisibility(View.GONE)
                            addCarToggleOff.setVisibility(View.VISIBLE)
                            val updatedUser = app().userManager.user
                            if (updatedUser != null) {
                                carsAdapter?.setNewData(updatedUser.cars)
                            }
                        }

                        override fun onFailure(
                                requestName: String,
                                baseServerRequest: SetCarServerRequest,
                                serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                        ) {
                        }
                    })
            app().requestManager.addToRequestQueue(setCarRequest)
        }
    }

    /**
     * Sends only the car's id. The local list changes only after the server returns the updated
     * list.
     */
    fun removeCarRequest(carToRemove: Car) {
        val data = RemoveUserCarRequestData(carToRemove.id)

        val removeUserCar = RemoveUserCarRequest(data, object :
                OnServerRequestDoneListener<RemoveUserCarRequest, RemoveUserCarResponse> {
            override fun onFailure(
                    s: String, removeUserCarRequest: RemoveUserCarRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
            ) {
                // Delegates to the listener interface's default failure handling.
                super.onFailure(s, removeUserCarRequest, serverRequestFailure)
            }

            override fun onSuccess(
                    requestName: String,
                    baseServerRequest: RemoveUserCarRequest,
                    baseResponse: RemoveUserCarResponse
            ) {
                val user = app().userManager.user
                if (user != null) {
                    // This response exposes the list as carList rather than cars.
                    user.cars = baseResponse.carList as MutableList<Car>
                }
                val cars = app().userManager.user?.cars
                if (cars != null) {
                    carsAdapter?.setNewData(cars)
                }
                val updatedUser2 = app().userManager.user
                val isEmptyCars =
                        updatedUser2 != null && updatedUser2.cars != null && updatedUser2.cars!!
                                .isEmpty()
                // Removing the last car switches to the empty state. A non-empty result leaves the
                // list view as it was.
                if (isEmptyCars) {
                    rlNoItems.setVisibility(View.VISIBLE)
                    includeListView.setVisibility(View.GONE)
                }
            }
        })
        app().requestManager.addToRequestQueue(removeUserCar)
    }
}
