package il.co.calrivia.mcdonalds.fragments

import il.co.calrivia.mcdonalds.custom_views.McHeader

/**
 * The header's back icon goes through the fragment's own back handling; only when that lets the
 * press through does the header's default action run.
 */
class BitHeaderActionListener(private val fragment: BitFragment) : McHeader.OnActionListener {
    override fun onActionIconClicked(actionType: McHeader.IconActionType) {
        if (!fragment.onBackPressed()) {
            // The interface's own implementation: the header's default back action.
            super.onActionIconClicked(actionType)
        }
    }
}
