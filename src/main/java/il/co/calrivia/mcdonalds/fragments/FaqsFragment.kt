/*
 * Shows FAQ entries in a vertical RecyclerView under a header with a back icon and a translated
 * title. The fragment's hooks find the views, set the title and attach the expandable adapter.
 * initViews must run before initAdapters and initTexts, or they find null views and do nothing.
 * Selecting an entry smooth-scrolls the list to it unless isItemFullyVisible says it already fits
 * on screen.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.FaqsExpandAdapter
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.Faq
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

/**
 * The faqs list goes to the adapter as it is and defaults to an empty list.
 */
class FaqsFragment(private val faqs: MutableList<Faq> = mutableListOf()) : McBaseFragment() {
    private var rvFaqs: RecyclerView? = null
    private var tvTitle: InManageTextView? = null
    override fun getContentResource(): Int = R.layout.fragment_faqs

    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun initViews(parentView: View?) {
        // With no parent view, both view fields stay null.
        parentView ?: return
        tvTitle = parentView.findViewById(R.id.tvTitle)
        rvFaqs = parentView.findViewById(R.id.rvFaqs)
    }

    override fun initListeners() {
    }

    override fun initTexts(translations: Translations?) {
        tvTitle?.text = translations?.getTranslation("mobile_faq_title")
    }

    override fun initAdapters() {
        rvFaqs?.let {
            val linearLayoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            it.layoutManager = linearLayoutManager
            val adapter = FaqsExpandAdapter(faqs)
            adapter.onItemSelectedListener = object : BaseRecyclerAdapter.OnItemSelectedListener<Faq> {
                override fun onItemSelected(selected: Faq, position: Int, view: View) {
                    // Scrolling only when the item is cut off keeps fully shown entries from
                    // jumping.
                    if(isItemFullyVisible(position).not()) {
                        (it.layoutManager as LinearLayoutManager)
                            .smoothScrollToPosition(it, RecyclerView.State(), position)
                    }
                }
            }
            it.adapter = adapter
        }

    }

    /**
     * True only if the position lies in the visible range, its view has top at or below zero and
     * its bottom sits at least 20 px above the list's bottom edge. Example: with a height of 1000,
     * a bottom of 985 gives false, since 985 > 980.
     */
    fun isItemFullyVisible(position: Int): Boolean {
        rvFaqs ?: return false
        val layoutManager = rvFaqs!!.layoutManager as LinearLayoutManager

        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()

        if (position !in firstVisible..lastVisible) return false

        // A position inside the range may still have no attached view.
        val itemView = layoutManager.findViewByPosition(position) ?: return false

        return itemView.top >= 0 && itemView.bottom <= (rvFaqs!!.height - 20)
    }
}
