/*
 * A car-selection screen for serving an order to a car, built on SavedCarsFragment's form, toggle
 * views and saved-car list. The user either taps a saved car or fills in and saves a new one. Both
 * paths send a SetCarServerRequest. On success, the user's car list is replaced with the server's
 * list, the add-car form is reset, and the car whose id matches the response carID becomes
 * currentOrder.selectedCar. onCarChosenListener is notified and, when selectedPackingType is set,
 * that packing type is sent to the restaurant. The order manager's current order and the user's
 * car list are shared state that both paths change.
 */
package il.co.calrivia.mcdonalds.fragments

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.adapters.SavedCarsAdapter
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.Car
import il.co.calrivia.mcdonalds.data.PackingType
import il.co.calrivia.mcdonalds.server_request_data.SetCarRequestData
import il.co.calrivia.mcdonalds.server_requests.SetCarServerRequest
import il.co.calrivia.mcdonalds.server_responses.SetCarResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations

class ChooseCarFragment : SavedCarsFragment() {

    override fun initTexts(translations: Translations?) {
        if (translations == null) {
            return
        }

        super.initTexts(translations)

        tvTitle.text = translations.getTranslation("serve-car-popup-title")

        rlSwitch?.visibility = View.VISIBLE
    }

    override fun initHeader() {
        getHeader()?.initialize(
                headerStyle = McHeader.HeaderStyle.STANDARD,
                iconActionType = McHeader.IconActionType.BACK,
                listener = object : McHeader.OnActionListener {
                    override fun onActionIconClicked(iconActionType: McHeader.IconActionType) {
                        // Backing out during the serve-to-car flow before any car was chosen marks
                        // the order flow as enrolled and switches to the main tab before the
                        // normal back handling.
                        if (app().orderManager.isServeToCarFlow && !app().orderManager.didChooseCar) {
                            app().orderManager.isOrderFlowEnrolled.value = true
                            app().mainActivity?.onMainTabSelected()
                        }
                        // Delegates to the interface's default handling of the icon.
                        super.onActionIconClicked(iconActionType)
                    }
                }
        )
    }

    override fun initListeners() {
        // The two toggle views act as one switch. Tapping the visible one flips isToggleOn and
        // shows the other one in its place.
        addCarToggleOff.setOnClickListener {
            isToggleOn = !isToggleOn
            addCarToggleOff.visibility = View.GONE
            addCarToggleOn.visibility = View.VISIBLE
        }

        addCarToggleOn.setOnClickListener {
            isToggleOn = !isToggleOn
            addCarToggleOn.visibility = View.GONE
            addCarToggleOff.visibility = View.VISIBLE
        }

        btnSaveCar?.setOnClickListener {
            if (!isFormValid) {
                return@setOnClickListener
            }

            // Sends a new car with an empty id and empty notes. The save flag is the string "true"
            // or "false", taken from isSaveChecked.
            val data = SetCarRequestData("", if (isSaveChecked) "true" else "false", edtCarType.text.toString(), edtCarNum.text.toString(), edtCarColor.text.toString(), "")
            app().requestManager.addToRequestQueue(SetCarServerRequest(data, object : OnServerRequestDoneListener<SetCarServerRequest, SetCarResponse> {

                override fun onSuccess(requestName: String, baseServerRequest: SetCarServerRequest, baseResponse: SetCarResponse) {
                    val user = app().userManager.user
                    // The cast assumes the server's list is mutable.
                    user?.cars = baseResponse.cars as MutableList<Car>
                    // Returns the add-car toggle to its off state after a save.
                    isToggleOn = false
                    addCarToggleOn.visibility = View.GONE
                    addCarToggleOff.visibility = View.VISIBLE

                    clearAddCarForm()
                    // Refreshes the list and selects each returned car whose id equals carID. If
                    // two cars shared that id, the listener and the packing-type request would
                    // each run twice.
                    if (baseResponse.cars.isNotEmpty()) {
                        app().userManager.user?.let {
                            carsAdapter?.setNewData(it.cars)
                        }

                        baseResponse.cars.forEach {
                            if (it.id == baseResponse.carID) {
                                app().orderManager.currentOrder.selectedCar = it
                                onCarChosenListener?.onCarChosen(it)
                                selectedPackingType?.let { packingType ->
                                    app().orderManager.sendSetPackingTypeRequestRestaurant(packingType)
                                }
                            }
                        }
                    } else {
                        // With an empty list, selection falls back to a locally built Car with an
                        // empty carId, and the listener and packing request still run.
                        val car = Car().apply {
                            carId = ""
                            title = edtCarType.text.toString()
                            id = edtCarNum.text.toString()
                            color = edtCarColor.text.toString()
                        }
                        app().orderManager.currentOrder.selectedCar = car
                        onCarChosenListener?.onCarChosen(car)
                        selectedPackingType?.let { packingType ->
                            app().orderManager.sendSetPackingTypeRequestRestaurant(packingType)
                        }
                    }

                }

                // A failed save leaves the form, the toggle and the current selection unchanged.
                override fun onFailure(requestName: String, baseServerRequest: SetCarServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                }
            }))
        }

        edtCarNum?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Clears the three add-car fields and hides their error labels. Runs after every successful
     * set-car request.
     */
    private fun clearAddCarForm() {
        edtCarType.text?.clear()
        edtCarNum.text?.clear()
        edtCarColor.text?.clear()
	    edtCarTypeError?.visibility = View.GONE
	    edtCarNumError?.visibility = View.GONE
	    edtCarColorError?.visibility = View.GONE
    }

    /**
     * Called with each chosen car. For a list tap it fires once before the request and again when
     * the server confirms the matching car.
     */
    var onCarChosenListener: OnCarChosenListener? = null
    interface OnCarChosenListener {
        fun onCarChosen(car: Car)
    }

	/**
	 * When set, every successful set-car request is followed by sending this packing type through
	 * the order manager.
	 */
	var selectedPackingType: PackingType? = null

    override fun initAdapters() {
        // Without a logged-in user there is no adapter, and the list shows nothing.
        carsAdapter = when (val user = app().userManager.user) {
            null -> null
            else -> SavedCarsAdapter(user.cars as MutableList<Car>)
        }

        carsAdapter?.onCarClickedListener = object : SavedCarsAdapter.OnCarClickedListener {
            // Selects the car and notifies the listener before the server answers, remembering the
            // previous selection so it can be restored.
            override fun onCarSelected(car: Car) {
                val previousCar = app().orderManager.currentOrder.selectedCar
                app().orderManager.currentOrder.selectedCar = car
                onCarChosenListener?.onCarChosen(car)
                // Re-sends the tapped car with the save flag "true".
                val data = SetCarRequestData(car.id, "true", car.title, car.carId, car.color, car.notes)
                app().requestManager.addToRequestQueue(SetCarServerRequest(data, object : OnServerRequestDoneListener<SetCarServerRequest, SetCarResponse> {
                    override fun onSuccess(requestName: String, baseServerRequest: SetCarServerRequest, baseResponse: SetCarResponse) {
                        val user = app().userManager.user
                        user?.cars = baseResponse.cars as MutableList<Car>
                        isToggleOn = false
                        addCarToggleOn.visibility = View.GONE
                        addCarToggleOff.visibility = View.VISIBLE

                        clearAddCarForm()
                        if (baseResponse.cars.isNotEmpty()) {
                            app().userManager.user?.let {
                                carsAdapter?.setNewData(it.cars)
                            }
                            baseResponse.cars.forEach {
                                if (it.id == baseResponse.carID) {
                                    app().orderManager.currentOrder.selectedCar = it
                                    onCarChosenListener?.onCarChosen(it)
                                }
                            }
                        }
                        // Unlike the save path, this sends the packing type even when the returned
                        // list is empty.
                        selectedPackingType?.let {
                            app().orderManager.sendSetPackingTypeRequestRestaurant(it)
                        }
                    }
                    override fun onFailure(requestName: String, baseServerRequest: SetCarServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                        // Rolls back only if the selection is still this exact instance. For
                        // example, tap car A, then car B, then A's request fails: selectedCar is
                        // B, so it is kept.
                        if (app().orderManager.currentOrder.selectedCar === car) {
                            app().orderManager.currentOrder.selectedCar = previousCar
                        }
                    }
                }))


            }
        }
        includeListView.adapter = carsAdapter
        // Passes the inherited click and edit listeners through to the adapter.
        carsAdapter?.listener = listener
        carsAdapter?.onCarEditListener = onCarEditListener

        // A LinearLayoutManager built with the application context, using the default vertical
        // orientation.
        includeListView.layoutManager = LinearLayoutManager(app())
        includeListView.addItemDecoration(DividerItemDecoration(app(), DividerItemDecoration.HORIZONTAL))
    }
}
