/*
 * Lists punch card sections from the punch cards manager's stored response and opens a detail
 * screen for the tapped section. initViews binds the list and title, initTexts fills the title
 * from the app's general declaration, and initAdapters builds the adapter and wires up the click
 * routing.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.PunchCardSectionsAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.PunchCardSection
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class PunchCardsSectionsFragment : McBaseFragment(){

    var rvSections: RecyclerView? = null
    var tvTitle: InManageTextView? = null

    override fun getContentResource(): Int {
        return R.layout.fragment_punch_cards_sections
    }

    override fun initViews(v: View?) {
        if (v == null)
            return

        rvSections = v.findViewById(R.id.rvSections)
        tvTitle = v.findViewById(R.id.tvTitle)
    }

    override fun initTexts(translations: Translations?){
        // The title comes from the general declaration, not from translations; a null translations
        // only stops the title from being set.
        if (translations == null)
            return
        tvTitle?.text = app()
            .generalDeclaration
            ?.punchCardGeneralData?.title
    }

    override fun initListeners() {

    }

    override fun initAdapters() {
        val punchCardsResponse = app().punchCardsManager.getPunchCardsResponse

        // With no response or no sections the adapter stays null, so no click listener is attached
        // and the list is left empty.
        val adapter = punchCardsResponse?.punchCardSections?.let {
            PunchCardSectionsAdapter(it.toMutableList())
        }

        adapter?.onSectionClickedListener = object : PunchCardSectionsAdapter.OnSectionClickedListener{
            override fun onSectionClicked(section: PunchCardSection) {
                // DEFAULT and MINECRAFT share PunchCardsFragment, CHAMPION opens
                // McDrivePunchCardsFragment, and any other design key is ignored, so the tap does
                // nothing.
                when (section.designKey) {
                    PunchCardSection.PunchCardDesignKeyType.DEFAULT.design,
                    PunchCardSection.PunchCardDesignKeyType.MINECRAFT.design -> {
                        val fragment = PunchCardsFragment()

                        fragment.punchCardSection = section
                        // With no current activity the push is skipped without any message.
                        app().currentActivity?.pushFragment(
                            fragment
                        )
                    }
                    PunchCardSection.PunchCardDesignKeyType.CHAMPION.design -> {
                        val fragment = McDrivePunchCardsFragment()
                        fragment.punchCardSection = section
                        app().currentActivity?.pushFragment(
                            fragment
                        )
                    }
                    else -> {}
                }
            }
        }
        // The layout manager is built with the application context rather than the fragment's.
        val llm = LinearLayoutManager(McApplication.app)
        rvSections?.layoutManager = llm
        rvSections?.adapter = adapter
    }
}
