/*
 * Base for form screens. A click on the send view hides the keyboard and asks the subclass to
 * refill the validation list. It calls onSendFormClick only when that list passes
 * isAllEditTextValid. Pan soft-input mode is set on create.
 */
package il.co.calrivia.fragments

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import il.co.calrivia.base.ValidationTypeEnum
import il.co.calrivia.interfaces.IValidateView
import il.co.calrivia.widgets.InManageTextView

abstract class BaseFormFragment : BaseFragment() {

    private var tvOverallErrorMsg: InManageTextView? = null

    //for base class
    protected var viewsToValidateList: MutableCollection<IValidateView> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSoftInputMode(getSoftInputMode())
    }

    /**
     * Runs only once the view is inflated. The send click handler is attached first, then the
     * form-specific listeners.
     */
    override fun initListeners() {
        if (isViewInflated) {
            getSendView()?.setOnClickListener {
                if (it == getSendView())
                    this@BaseFormFragment.sendAction()
            }.also { initFormListeners() }
        }
    }

    protected abstract fun initFormListeners()

    protected abstract fun fillEditTextFormList(viewsToValidateList: MutableCollection<IValidateView>)

    protected abstract fun getSendView(): View?

    protected abstract fun onSendFormClick()

    protected fun sendAction() {
        hideKeyboard()
        // The list is replaced on every send, so views added earlier through addViewToValidateList
        // are dropped unless fillEditTextFormList adds them again.
        viewsToValidateList = mutableListOf()
        fillEditTextFormList(viewsToValidateList)
        if (isAllEditTextValid()) {
            onSendFormClick()
        }
    }

    /**
     * Returns true only for a non-empty list where every view reports VALID. Any EMPTY or INVALID
     * clears isAllEmpty, and an empty list leaves isAllValid true, so it returns false. For
     * example, [VALID, EMPTY] returns false, and [VALID, VALID] returns true.
     */
    protected fun isAllEditTextValid(): Boolean {
        var additionalFieldsValid = true
        var isAllValid = true
        var isAllEmpty = true

        viewsToValidateList.forEach {
            when (it.checkValidation()) {
                ValidationTypeEnum.INVALID -> {
                    isAllValid = false
                    isAllEmpty = false
                }
                ValidationTypeEnum.EMPTY -> isAllEmpty = false
                ValidationTypeEnum.VALID -> isAllValid = false
            }
        }

        additionalFieldsValid = isAdditionalFieldsValid()

        tvOverallErrorMsg?.visibility = if (isAllValid)
            View.VISIBLE else View.INVISIBLE

        return additionalFieldsValid && isAllEmpty && !isAllValid
    }

    protected fun isAdditionalFieldsValid(): Boolean {
        return true
    }

    fun addViewToValidateList(iValidateView: IValidateView) {
        viewsToValidateList.add(iValidateView)
    }

    fun removeViewFromValidateList(iValidateView: IValidateView) {
        viewsToValidateList.remove(iValidateView)
    }

    private fun getSoftInputMode(): Int {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
    }

}
