/*
 * Shows one punch card section in two lists; the section is read from punchCardSection. initViews
 * binds the views. initTexts, initListeners and initAdapters then use those fields through safe
 * calls, so an unbound view is simply skipped. If punchCardSection is null, the title and info
 * texts are cleared, the code button is hidden and both lists are empty.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.InactivePunchCardsAdapter
import il.co.calrivia.mcdonalds.adapters.PunchCardsAdapter
import il.co.calrivia.mcdonalds.bottom_sheets.AddPunchCardBottomSheet
import il.co.calrivia.mcdonalds.data.PunchCard
import il.co.calrivia.mcdonalds.data.PunchCardSection
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

/**
 * The cards of one regular punch card section: the active cards, then the history cards in gray.
 */
class PunchCardsFragment : McBaseFragment() {

    var rvActivePunchCards: RecyclerView? = null
    var rvInactivePunchCards: RecyclerView? = null
    var tvTitle: InManageTextView? = null
    var tvInfoText: InManageTextView? = null
    var tvGotCode: InManageTextView? = null

    var punchCardSection: PunchCardSection? = null

    override fun getContentResource() = R.layout.fragment_punch_cards

    override fun initViews(contentView: View?) {
        // Without a root view nothing is bound and every view field stays null, which the later
        // init calls tolerate.
        if (contentView == null) return

        rvActivePunchCards = contentView.findViewById(R.id.rvActivePunchCards)
        rvInactivePunchCards = contentView.findViewById(R.id.rvInactivePunchCards)
        tvTitle = contentView.findViewById(R.id.tvTitle)
        tvInfoText = contentView.findViewById(R.id.tvInfoText)
        tvGotCode = contentView.findViewById(R.id.tvGotCode)
    }

    override fun initTexts(translations: Translations?) {
        // Without translations no text is set, and the code button keeps the visibility it has in
        // the layout.
        if (translations == null) return

        tvTitle?.text = punchCardSection?.sectionTitle
        tvInfoText?.text = punchCardSection?.generalInfo
        tvGotCode?.text = app().generalDeclaration?.punchCardGeneralData?.codeButtonText
        // The code-entry button shows only when punch code mode is on.
        tvGotCode?.visibility =
            if (punchCardSection?.punchCodeMode == true) View.VISIBLE else View.GONE
    }

    override fun initListeners() {
        tvGotCode?.setOnClickListener {
            // A new bottom sheet is created on each click.
            AddPunchCardBottomSheet().show(true)
        }
    }

    override fun initAdapters() {
        // Copied into a new mutable list, so adding the default card below leaves the section's
        // own list unchanged.
        val activePunchCards: MutableList<PunchCard> =
            punchCardSection?.activePunchCards.orEmpty().toMutableList()
        val inactivePunchCards: List<PunchCard> = punchCardSection?.inactivePunchCards.orEmpty()
        // With no cards of either kind the section's default card stands in, as in the sections
        // list.
        if (activePunchCards.isEmpty() && inactivePunchCards.isEmpty()) {
            // If the section has no default card either, both lists stay empty.
            punchCardSection?.defaultPunchCard?.let { activePunchCards.add(it) }
        }

        // Each list gets its own layout manager, because a RecyclerView cannot share one with
        // another.
        rvActivePunchCards?.layoutManager = LinearLayoutManager(app())
        rvActivePunchCards?.adapter = PunchCardsAdapter(activePunchCards)

        rvInactivePunchCards?.layoutManager = LinearLayoutManager(app())
        rvInactivePunchCards?.adapter = InactivePunchCardsAdapter(inactivePunchCards)
    }
}
