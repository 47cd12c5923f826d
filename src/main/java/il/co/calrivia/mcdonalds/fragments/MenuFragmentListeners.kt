package il.co.calrivia.mcdonalds.fragments

import android.content.ComponentName
import android.content.DialogInterface
import android.content.ServiceConnection
import android.os.IBinder
import android.text.Editable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import il.co.calrivia.mcdonalds.adapters.MenuSearchAdapter
import il.co.calrivia.mcdonalds.data.McmoneyLinkedItem
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.managers.MenuSearchManager
import il.co.calrivia.utils.LoggingHelper

/**
 * Leaves the themed animation to Glide and only logs a failed load.
 */
internal fun themedCategoryGifListener(): RequestListener<GifDrawable> =
    object : RequestListener<GifDrawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
            LoggingHelper.e(e?.message)
            // Returning false lets Glide go on and update the target as usual, e.g. with an error
            // drawable.
            return false
        }

        override fun onResourceReady(resource: GifDrawable, model: Any, target: Target<GifDrawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            // False, so Glide itself sets the animation on the target.
            return false
        }
    }

/**
 * Buys the item with McCoins under the MEIT number of its linked entry.
 */
internal fun regularItemDialogOkListener(item: MenuItem, mcmoneyLinkedItemsMap: Map<String, McmoneyLinkedItem>, fragment: MenuFragment) =
    DialogInterface.OnClickListener { _, _ ->
        item.MEITNumber = mcmoneyLinkedItemsMap[item.getFullGroup(item)]?.meitNumber.toString()
        // MEITNumber is set just above, before the request is sent. An item with no linked entry
        // gets the text "null".
        fragment.app().storeMenuManager.sendAddMcMoneyItemRequestAndLaunchAdditionPickingFragment(item)
        // Hidden once the item flow starts.
        fragment.tvSubCategoryTitle?.visibility = View.GONE
    }

/**
 * Adds the item as a regular, paid item.
 */
internal fun regularItemDialogCancelListener(fragment: MenuFragment, item: MenuItem, isRecommended: Boolean) =
    DialogInterface.OnClickListener { _, _ ->
        fragment.app().storeMenuManager.sendAddItemRequestAndLaunchAdditionsPicking(item, item.getFullGroup(item), isRecommended)
        // Hidden once the item flow starts, as in the McCoins path.
        fragment.tvSubCategoryTitle?.visibility = View.GONE
    }

/**
 * Shows the search results; an empty result for a non-empty text shows the no-results view. The
 * text is read when the results arrive, so the view names the current text.
 */
internal fun menuSearchResultCallback(fragment: MenuFragment, s: Editable) =
    object : MenuSearchManager.SearchResultCallback {
        override fun onSearchFinished(searchResult: List<MenuSearchAdapter.MenuSearchAdapterData>) {
            // setNewData alone does not redraw, so the adapter is notified after it.
            if (searchResult.isNotEmpty()) {
                fragment.menuSearchAdapter?.setNewData(searchResult)
                fragment.menuSearchAdapter?.notifyDataSetChanged()
                fragment.rlNoSearchResult?.visibility = View.GONE
                fragment.ivMicSearch?.visibility = View.GONE
            } else if (s.toString().isNotEmpty()) {
                fragment.showNoResultsView(s.toString())
            }
        }
    }

/**
 * Cancelling the missing-permission dialog only closes it.
 */
internal fun missingPermissionCancelListener() = DialogInterface.OnClickListener { _, _ -> }

/**
 * Bound only to test that a recognition service accepts a bind; it is unbound at once.
 */
internal fun voiceRecognitionServiceConnection(): ServiceConnection =
    object : ServiceConnection {
        // Both callbacks are empty because the connection itself is never used.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}

        override fun onServiceDisconnected(name: ComponentName?) {}
    }
