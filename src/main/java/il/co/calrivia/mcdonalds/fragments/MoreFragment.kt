/*
 * Shows content pages as a two-column grid and rebuilds that list whenever the user live data
 * changes. Taps are routed to the matching screen, dialog or browser. initAdapters builds the
 * adapter from getFilteredButtons, and the user observer in initLiveData later feeds it a freshly
 * filtered list; both depend on initViews having set rvMore first. getFilteredButtons changes the
 * shared moreData list in place, retitling entries and possibly appending a soldiers entry, then
 * returns a filtered copy that depends on language, login state and the general declaration.
 */
package il.co.calrivia.mcdonalds.fragments

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.MoreAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.ContentPage
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.mcdonalds.managers.MoreManager
import il.co.calrivia.utils.Translations

class MoreFragment : McBaseFragment() {
    private var rvMore: RecyclerView? = null
    /**
     * Source list that getFilteredButtons changes in place; the adapter only ever receives
     * filtered copies, so entries a filter removes still remain here for later calls.
     */
    var moreData: MutableList<ContentPage> = ArrayList()

    override fun getContentResource(): Int {
        return R.layout.fragment_more
    }

    override fun initHeader() {
        getHeader()?.initialize(
            McHeader.HeaderStyle.STANDARD,
            McHeader.IconActionType.CLOSE
        )
    }

    override fun initViews(view: View?) {
        if (view == null)
            return

        rvMore = view.findViewById<RecyclerView>(R.id.rvMore)
    }

    override fun initLiveData() {
        super.initLiveData()

        // The emitted user is not read; login state is re-queried instead, and nothing happens
        // until initAdapters has attached a MoreAdapter.
        app().userManager.userLiveData.observe(this, { user ->
            val adapter = rvMore?.adapter
            if (adapter is MoreAdapter) {
                adapter.setNewData(getFilteredButtons())
            }
        })
    }

    override fun initAdapters() {
        val adapter = MoreAdapter(  getFilteredButtons() )

        val gridLayoutManager = GridLayoutManager(app(), 2)
        // Every position takes one of the two columns, so items always sit two per row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return  1
            }
        }

        adapter.onItemSelectedListener = (object : BaseRecyclerAdapter.OnItemSelectedListener<ContentPage> {
            override fun onItemSelected(item: ContentPage, position: Int, view: View) {
                // Routes are checked first; only entries whose route matches none of these fall
                // through to the id-based handling.
                when {
                    item.route == MoreManager.ContentEnum.SOLDIERS.id -> {
                        // The dialog reports its choice through updateSoldiersSelectedState, which
                        // starts dine-in only for true.
                        app().dialogManager.showSolderDialog(::updateSoldiersSelectedState)
                    }
                    item.route == MoreManager.ContentEnum.FAQ.id -> {
                        app().moreManager.pushFaqsFragment()
                    }
                    item.route == MoreManager.ContentEnum.ABOUT.id -> {
                        app().moreManager.pushAboutFragment()
                    }
                    item.route == MoreManager.ContentEnum.LANGUAGE.id -> {
                        app().myAccountManager.pushChangeLanguageFragment()
                    }
                    item.route == MoreManager.ContentEnum.AR_MINECRAFT.id -> {
                        app().currentActivity?.pushFragment(ARMinecraftFragment())
                    }
                    else -> {
                        item.id.equals("94")
                        // The entry with id "90" opens the website URL from the general
                        // declaration; every other unrouted entry opens its content page by id.
                        if(item.id == "90"){
                            openAccessibleWebsite()
                        } else{
                            app().moreManager.pushContentPageFragment(item.id)
                        }
                    }
                }
            }
        })

        rvMore?.let {
            it.layoutManager = gridLayoutManager
            it.adapter = adapter
            it.isFocusable = false
            it.isFocusableInTouchMode = false
        }
    }

    fun openAccessibleWebsite(){
        // Any exception, for example when no app can handle the intent, is only printed, so the
        // tap silently does nothing.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(app().generalDeclaration?.websiteUrl))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }catch(e:Exception){
            e.printStackTrace()
        }
    }

    override fun initTexts(translations: Translations?) {

    }

    override fun initListeners() {
    }

    private fun getFilteredButtons() : MutableList<ContentPage>{
        // map is used only for its side effect of retitling the matching objects; its result is
        // discarded. The ids, not the routes, are compared with the enum ids.
        moreData.map { it ->
            if (it.id == MoreManager.ContentEnum.FAQ.id) {
                it.title = McApplication.app.appManager.translations.getTranslation("mobile_faq_title")
            }
            if (it.id == MoreManager.ContentEnum.ABOUT.id) {
                it.title = McApplication.app.appManager.translations.getTranslation("mobile_my_account_about")
            }
        }
        val areaSelected = McApplication.app.languageManager.applicationLanguage.title == Language.LanguageEnum.AR.title
        val englishSelected = McApplication.app.languageManager.applicationLanguage.title == Language.LanguageEnum.EN.title
        val isLoggedIn = app().userManager.isLoggedIn
        //Add the soldier btn
        if( !isLoggedIn && !areaSelected && !englishSelected && !moreData.any { it.route == MoreManager.ContentEnum.SOLDIERS.id } ){
            val soldierButton = ContentPage().apply {
                title = McApplication.app.appManager.translations.getTranslation("mobile_solder_btn_title")
                imgDrawableRes = R.drawable.helmet
                route = MoreManager.ContentEnum.SOLDIERS.id
            }
            moreData.add(soldierButton)
            moreData.toMutableList()
        }

        // The first true branch wins: Arabic, then English, then logged in, then the default.
        // Example: English while logged out drops only FAQ, so a soldiers entry added earlier
        // under another language still shows.
        var filteredMoreItems = when {
            areaSelected -> {
                moreData.filter {
                    it.route != MoreManager.ContentEnum.SOLDIERS.id &&
                    it.route != MoreManager.ContentEnum.FAQ.id
                }.toMutableList()
            }
            englishSelected -> {
                //Hide the faq button
                moreData.filter {
                    if(isLoggedIn)
                        it.route != MoreManager.ContentEnum.FAQ.id && it.route != MoreManager.ContentEnum.SOLDIERS.id
                    else
                        it.route != MoreManager.ContentEnum.FAQ.id
                }.toMutableList()

            }
            isLoggedIn -> {
                moreData.filter {
                    it.route != MoreManager.ContentEnum.SOLDIERS.id
                }.toMutableList()
            }
            else -> {
                //If we need to hide the solder btn, filter it out
                val shouldHideSolderBtn = app().generalDeclaration?.let { generalDeclaration -> !generalDeclaration.shouldShowSoldierBtn } ?: false
                // Move the soldiers button to the start of the list
                moreData.filter {
                    if (shouldHideSolderBtn)
                        it.route != MoreManager.ContentEnum.SOLDIERS.id
                    else true
                }.sortedBy { if (it.route == MoreManager.ContentEnum.SOLDIERS.id) 0 else 1 }.toMutableList()
            }
        }


        return filteredMoreItems
    }

    fun updateSoldiersSelectedState(selectedSolder: Boolean) {
        if(selectedSolder){
            app().orderManager.startDineInFlow()
        }
    }
}
