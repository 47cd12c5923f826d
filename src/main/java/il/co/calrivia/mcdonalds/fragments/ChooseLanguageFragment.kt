/*
 * Lists the application's languages from the general declaration and highlights the one now in
 * use. Picking a different one clears the selected flags, blocks touch and asks AppManager to
 * change the language. The callback logs analytics, restores touch, sets the application language
 * by title and restarts the app. initViews must run before initTexts and initAdapters, because
 * both use the lateinit views.
 */
package il.co.calrivia.mcdonalds.fragments

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.ChooseLanguageListAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.mcdonalds.managers.AppManager
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class ChooseLanguageFragment : McBaseFragment() {

    /**
     * Assigned in initViews. Using them before that throws UninitializedPropertyAccessException.
     */
    lateinit var listView: androidx.recyclerview.widget.RecyclerView
    lateinit var title: InManageTextView
    lateinit var chooseLanguageListAdapter: ChooseLanguageListAdapter

    override fun getContentResource(): Int {
        return R.layout.fragment_choose_language
    }

    override fun initHeader() {
        val header = getHeader()
        header?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun initViews(view: View?) {
        if (view == null) return
        title = view.findViewById(R.id.title)
        listView = view.findViewById(R.id.listView)
    }

    override fun initTexts(translations: Translations?) {
        if (translations == null) return
        title.text = translations.getTranslation("mobile_choose_language_title")
    }

    override fun initListeners() {

    }

    override fun initAdapters() {
        val languages = app().generalDeclaration?.languages ?: ArrayList()
        // Position of the current language id in the list, or -1 when it is absent. For ids [a, b]
        // with current b it is 1.
        val selectedPosition = languages.map { it.id }.indexOf(app().languageManager.applicationLanguage.id)

        // The cast passes the same list object to the adapter, not a copy.
        chooseLanguageListAdapter = ChooseLanguageListAdapter(languages as MutableList<Language>)
        chooseLanguageListAdapter.selectedPosition = selectedPosition
        listView.layoutManager = LinearLayoutManager(app())
        listView.adapter = chooseLanguageListAdapter
        chooseLanguageListAdapter.onLanguageSelectedListener = object : ChooseLanguageListAdapter.OnLanguageSelectedListener {
            override fun onLanguageSelected(item: Language) {
                onUserSelectedLanguage(item)
            }
        }
    }

    private fun onUserSelectedLanguage(it: Language) {
        val mcApplication = app()
        // Picking the language already in use does nothing.
        if (it.id != mcApplication.languageManager.applicationLanguage.id) {
            resetSelectedLanguages()
            it.selected = true
            // Touch stays disabled until OnLanguageChanged runs; no other path in this fragment
            // enables it again.
            activity()!!.disableTouching()
            mcApplication.appManager.sendChangeLanguageRequest(it, object : AppManager.OnLanguageChangedListener{
                override fun OnLanguageChanged(language: Language) {
                    val bundle = Bundle()
                    language?.let { bundle.putString("language", it.description) }
                    AnalyticsManager.getInstance().sendEventToAnalytics("select_lang", bundle, null, null)
                    activity()!!.enableTouching()
                    // The enum is looked up by title; a null title becomes the string "null"
                    // before the lookup.
                    mcApplication.languageManager.applicationLanguage = BaseLanguageManager.LanguageEnum.getLanguageByTitle(title = language?.title.toString())
                    // The restart makes the new language take effect across the app.
                    app().restartApp()
                }
            })
        }
    }

    /**
     * Clears the flag on every language in the general declaration's list, so only the one set
     * next stays selected.
     */
    private fun resetSelectedLanguages() {
        val languages = app().generalDeclaration?.languages ?: ArrayList()
        languages.forEach {
            it.selected = false
        }
    }
}
