/*
 * Lists Environment entries in row_environment rows, each showing only the entry's hostUrl as
 * text.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.Environment
import il.co.calrivia.widgets.InManageTextView

/**
 * The list passed to the base adapter is also kept as the public items property.
 */
class EnvironmentPickerAdapter(
    val items: List<Environment>
) : BaseRecyclerAdapter<Environment>(items, R.layout.row_environment) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out Environment> {
        return EnvironmentViewHolder(view)
    }

    inner class EnvironmentViewHolder(itemView: View) : RecyclerViewHolder<Environment>(itemView) {

        /**
         * Looked up once when the holder is created, not on each bind.
         */
        private val tvHostUrl: InManageTextView = itemView.findViewById(R.id.tvHostUrl)

        override fun updateRowData(item: Environment, position: Int, payloads: List<Environment>) {
            tvHostUrl.text = item.hostUrl
        }

    }
}
