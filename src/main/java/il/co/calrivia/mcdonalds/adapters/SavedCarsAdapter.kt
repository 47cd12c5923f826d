/*
 * Shows each saved car as a row with its formatted number and title, plus an inline edit form that
 * the edit icon opens and closes. On each bind, the view holder fills the form from the Car, sets
 * hints and input limits, and wires the save button. On save it validates the form and passes a
 * SetCarRequestData to onCarEditListener, but only when a field actually changed. Taps on the
 * name, number or text area report the car to onCarClickedListener, and the delete icon sends the
 * row position to listener. The open or closed state lives in the view holder, so binding a new
 * car does not reset it.
 */
package il.co.calrivia.mcdonalds.adapters

import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.res.ResourcesCompat

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.Car
import il.co.calrivia.mcdonalds.server_request_data.SetCarRequestData
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.widgets.InManageTextView
import il.co.calrivia.widgets.InmanageTextInputEditText

class SavedCarsAdapter(mItem: MutableList<Car>) : BaseRecyclerAdapter<Car>(mItem, R.layout.row_saved_car) {

    /**
     * Used only for delete taps, which pass the holder's adapter position. If it is null, delete
     * does nothing.
     */
    var listener: TrayItemsAdapter.SwipeActionListener? = null

    /**
     * Both callbacks are optional. If one is null, the matching taps or saves are ignored.
     */
    var onCarClickedListener: OnCarClickedListener? = null
    var onCarEditListener: OnCarEditListener? = null

    interface OnCarClickedListener {
        fun onCarSelected(car: Car)
    }

    interface OnCarEditListener {
        fun onCarEditSaved(setCarRequestParams: SetCarRequestData)
    }

    inner class SavedCarViewHolder(itemView: View) : RecyclerViewHolder<Car>(itemView) {
        var tvCarName: InManageTextView = itemView.findViewById(R.id.tvCarName)
        var tvCarNumber: InManageTextView = itemView.findViewById(R.id.tvCarNumber)
        var ivEditCar: ImageView = itemView.findViewById(R.id.ivEditCar)
        var ivDeleteCar: ImageView = itemView.findViewById(R.id.ivDeleteCar)


        private val addCarToggleOn: RelativeLayout = itemView.findViewById(R.id.addCarToggleOn)
        private val edtCarType: InmanageTextInputEditText =
            itemView.findViewById(R.id.edtCarType) //add_car_popup_title_placeholder
        private val edtCarNum: InmanageTextInputEditText =
            itemView.findViewById(R.id.edtCarNum) //add_car_popup_number_placeholder
        private val edtCarColor: InmanageTextInputEditText =
            itemView.findViewById(R.id.edtCarColor) //add_car_popup_color_placeholder
        private val btnSaveCar: InManageTextView = itemView.findViewById(R.id.btnSaveCar)
        private val rlTexts: RelativeLayout = itemView.findViewById(R.id.rlTexts)

        /**
         * The first pattern allows Hebrew-block characters and spaces. The second allows Latin and
         * Hebrew letters but no spaces.
         */
        private val regexHebrew = "^[\u0590-\u05ff ]+$"
        private var regex = "^[a-zA-Z\u0590-\u05ff]+$"

        /**
         * Flipped by the edit icon and cleared by the save button. Kept per holder rather than per
         * Car.
         */
        private var isToggleOn = false

        /**
         * Runs once per holder. The delete listener reads adapterPosition at click time, so it
         * follows whatever row the holder is currently bound to.
         */
        init {
            btnSaveCar.setText(
                app().appManager.translations.getTranslation("add_car_confirm_popup_title_placeholder")
            )

            ivEditCar.setOnClickListener {
                isToggleOn = !isToggleOn
                if (isToggleOn) {
                    // The dimmed icon marks the form as open.
                    ivEditCar.alpha = 0.6f
                    addCarToggleOn.visibility = View.VISIBLE
                } else {
                    addCarToggleOn.visibility = View.GONE
                    ivEditCar.alpha = 1f
                }
            }

            ivDeleteCar.setOnClickListener {
                listener?.onRemoveClicked(adapterPosition)
            }
        }


        @SuppressLint("SetTextI18n")
        override fun updateRowData(item: Car, position: Int, payloads: List<Car>) {
            // The label shows the formatted number, while the edit field below gets the raw carId.
            tvCarNumber.text = NumberUtils.formatCarNumber(item.carId)
            tvCarName.text = item.title


            // Rewritten on every bind, so any unsaved text in a recycled row is replaced by the
            // new car's values.
            edtCarColor.setText(item.color)
            edtCarNum.setText(item.carId)
            edtCarType.setText(item.title)




            edtCarType.setHintWithTypeface(app().appManager.translations.getTranslation("add_car_popup_title_placeholder"))

            edtCarNum.setHintWithTypeface(app().appManager.translations.getTranslation("add_car_popup_number_placeholder"))

            edtCarColor.setHintWithTypeface(app().appManager.translations.getTranslation("add_car_popup_color_placeholder"))

            // Together with the minimum of 6 in isFormValid, a car number must be 6 to 8
            // characters long.
            edtCarNum.filters = arrayOf(InputFilter.LengthFilter(8))
            // Colour accepts only Hebrew letters and spaces in Hebrew, otherwise Latin or Hebrew letters
            edtCarColor.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
                if (source.toString().isEmpty()) return@InputFilter source
                // The filter sees each inserted chunk. Returning "" drops the whole chunk. For
                // example, outside Hebrew, pasting "dark red" is rejected because of the space.
                // Empty input is returned unchanged before this check.
                val result: CharSequence = if (app().languageManager.applicationLanguage == BaseLanguageManager.LanguageEnum.HE)
                    if (source.toString().matches(regexHebrew.toRegex())) source else ""
                else
                    if (source.toString().matches(regex.toRegex())) source else ""
                result
            })
            // Together with the minimum of 2 in isFormValid, a title must be 2 to 20 characters
            // long.
            edtCarType.filters = arrayOf(InputFilter.LengthFilter(20))
            edtCarType.typeface =
                ResourcesCompat.getFont(itemView.context, il.co.calrivia.R.font.speedee)

            // Set again on every bind, so the click uses the car currently bound to this row.
            btnSaveCar.setOnClickListener {
                if (!isFormValid()) return@setOnClickListener
                // The request uses the bound item's id, so the edit applies to that car. The other
                // fields come from the current form text.
                val setCarRequestParams = SetCarRequestData(
                    item.id,
                    "true",
                    edtCarType.text.toString(),
                    edtCarNum.text.toString(),
                    edtCarColor.text.toString(),
                    "")
                isToggleOn = false
                // If all three fields still equal the car's values, the form just closes and no
                // request is sent.
                if (edtCarType.text.toString() == item.title && edtCarNum.text.toString() == item.carId && edtCarColor.text.toString() == item.color)
                    addCarToggleOn.visibility = View.GONE
                else {

                    onCarEditListener?.onCarEditSaved(setCarRequestParams)
                    addCarToggleOn.visibility = View.GONE
                }
            }

            edtCarNum.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    charSequence: CharSequence, i: Int, i1: Int, i2: Int
                ) {
                }

                override fun beforeTextChanged(
                    charSequence: CharSequence, i: Int, i1: Int, i2: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable) {
                }
            })
            edtCarType.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    charSequence: CharSequence, i: Int, i1: Int, i2: Int
                ) {
                }

                override fun beforeTextChanged(
                    charSequence: CharSequence, i: Int, i1: Int, i2: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable) {
                }
            })
            edtCarColor.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    charSequence: CharSequence, i: Int, i1: Int, i2: Int
                ) {
                }

                override fun beforeTextChanged(
                    charSequence: CharSequence, i: Int, i1: Int, i2: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable) {
                }
            })
            // The name, the number and the surrounding text area all select the same bound car.
            tvCarName.setOnClickListener {
                onCarClickedListener?.onCarSelected(item)
            }
            tvCarNumber.setOnClickListener {
                onCarClickedListener?.onCarSelected(item)
            }
            rlTexts.setOnClickListener {
                onCarClickedListener?.onCarSelected(item)
            }
        }

        /**
         * Checks every field before returning, so all invalid fields show their errors at once.
         * For example, title "A", colour "Red" and number "12345" set errors on the title and the
         * number, and the method returns false.
         */
        private fun isFormValid(): Boolean {
            var isValid = true
            if (edtCarType.text.toString().length < 2) {
                edtCarType.error =
                   app().appManager.translations.getTranslation("add_car_popup_title_error")

                isValid = false
            }
            if (edtCarColor.text.toString().length < 2) {
                edtCarColor.error = app().appManager.translations.getTranslation("add_car_popup_color_error")
                isValid = false
            }
            if (edtCarNum.text.toString().length < 6) {
                edtCarNum.error =
                    app().appManager.translations.getTranslation("add_car_popup_number_error")
                isValid = false
            }
            return isValid
        }
    }


    /**
     * Wraps the given view in a SavedCarViewHolder. viewType is ignored, so every row is the same
     * saved-car row.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out Car> {
        return SavedCarViewHolder(view)
    }
}
