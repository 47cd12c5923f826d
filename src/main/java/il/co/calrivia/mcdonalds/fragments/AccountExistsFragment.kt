/*
 * Screen shown when an account already exists, letting the user choose between that account and a
 * new one. The caller sets errorText, name and onLoginMethodSelected. initTexts shows the two
 * strings, and the two buttons report the choice back through the listener, passing this fragment.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class AccountExistsFragment : McBaseFragment() {

    var onLoginMethodSelected: OnLoginMethodSelected? = null

    /**
     * Both must be assigned before initTexts runs; later changes are not pushed to the views.
     */
    var errorText = ""
    var name = ""

    /**
     * These are lateinit, so initTexts and initListeners throw
     * UninitializedPropertyAccessException if initViews returned early on a null view.
     */
    private lateinit var tvTitle: InManageTextView
    private lateinit var tvErrorText: InManageTextView
    private lateinit var btnContinueWithExisting: InManageTextView
    private lateinit var btnContinueWithNew: InManageTextView
    private lateinit var tvName: InManageTextView

    override fun getContentResource(): Int =  R.layout.fragment_account_exists


    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun initViews(view: View?) {
        view?: return

        tvTitle = view.findViewById(R.id.tvTitle)
        tvErrorText = view.findViewById(R.id.tvErrorText)
        btnContinueWithExisting = view.findViewById(R.id.btnContinueWithExisting)
        btnContinueWithNew = view.findViewById(R.id.btnContinueWithNew)
        tvName = view.findViewById(R.id.tvName)
    }

    override fun initTexts(translations: Translations?) {
        translations?: return

        tvTitle.text = errorText
        tvErrorText.text = translations.getTranslation("override_user_notice")
        btnContinueWithExisting.text = translations.getTranslation("login_with_existing_btn_text")
        btnContinueWithNew.text = translations.getTranslation("loigin_popup_new_account_btn")
        // The translated prefix and the name are joined by one space, so an empty name still
        // leaves a trailing space.
        tvName.text = translations.getTranslation("mobile_signup_completion_details_first_title") + " " + name
    }

    override fun initListeners() {
        btnContinueWithExisting.setOnClickListener {
            onLoginMethodSelected?.onContinueWithExisting(this)
        }

        btnContinueWithNew.setOnClickListener {
            onLoginMethodSelected?.onCreateNewAccount(this)
        }
    }

    interface OnLoginMethodSelected{
        fun onContinueWithExisting(frag: AccountExistsFragment)
        fun onCreateNewAccount(frag: AccountExistsFragment)
    }
}
