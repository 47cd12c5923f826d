/*
 * Shows the user's book library as shelves in a list, with a title and owned and total book
 * counts, all taken from a library response fetched from the server. Each onResume queues a fresh
 * request. A successful reply is stored in response, and renderBooks then either creates the
 * adapter on the first reply or passes new shelves to the existing one, then refreshes the texts.
 * Tapping a book opens it if owned; otherwise it shows an unavailability sheet built from the same
 * stored response. A failed request changes nothing, so the last shown data stays.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.LibraryBooksAdapter
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.boosks.BookCatalogItem
import il.co.calrivia.mcdonalds.server_requests.GetUserLibraryRequest
import il.co.calrivia.mcdonalds.server_responses.GetUserLibraryResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class MyLibraryFragment : McBaseFragment() {
    private lateinit var tvTitle: InManageTextView
    private lateinit var ivTitle: ImageView
    private lateinit var tvOwnedBooksText: InManageTextView
    private lateinit var tvTotalBooksText: InManageTextView
    private lateinit var rvBooks: RecyclerView
    private var adapter: LibraryBooksAdapter? = null
    /**
     * Holds the last successful reply; it stays null until one arrives, so the text hooks set null
     * texts before then.
     */
    var response: GetUserLibraryResponse? = null
    private val bookClickListener = object : LibraryBooksAdapter.OnBookClickListener {
        override fun onBookSelected(book: BookCatalogItem) {
            // Owned books are opened by their id, converted to a string.
            if (book.isOwned) {
                app().libraryBooksManager.showBookFragment(book.bookId.toString())
            } else {
                // Does nothing for an unowned book when no reply has been stored yet.
                response?.apply { app().libraryBooksManager.showBookUnavailableBottomSheet(book, this) }
            }
        }

    }

    override fun getContentResource(): Int {
        return R.layout.fragment_my_library
    }

    override fun initViews(view: View?) {
        if (view == null)
            return

        tvTitle = view.findViewById(R.id.tvTitle)
        ivTitle = view.findViewById(R.id.ivTitle)
        // The title icon is drawn to match the current language direction.
        ImageUtils.setImageWithDirection(ivTitle, R.drawable.ic_library_title, app().languageManager.isRTL, true)

        tvOwnedBooksText = view.findViewById(R.id.tvOwnedBooksText)

        tvTotalBooksText = view.findViewById(R.id.tvTotalBooksText)

        rvBooks = view.findViewById(R.id.rvBooks)

        // On the first display the response is usually still null, so the adapter and its listener
        // are created by renderBooks once a response arrives.
        adapter = response?.createShelves()?.let { LibraryBooksAdapter(it) }
        // The layout manager is set even without an adapter, so renderBooks only has to attach
        // one.
        rvBooks.layoutManager = LinearLayoutManager(app())
        adapter?.onBookListener = bookClickListener
        rvBooks.adapter = adapter
    }

    override fun initHeader() {
        header?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun initListeners() {

    }

    /**
     * The translations are ignored; every text comes from the server response.
     */
    override fun initTexts(translations: Translations?) {
        tvTitle.text = response?.title
        tvOwnedBooksText.text = response?.ownedBooksText()
        tvTotalBooksText.text = response?.totalBooksText()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from another screen refreshes ownership and
        // counts.
        refreshLibrary()
    }

    private fun refreshLibrary() {
        val request = GetUserLibraryRequest(object : OnServerRequestDoneListener<GetUserLibraryRequest, GetUserLibraryResponse> {
            override fun onSuccess(requestName: String, baseServerRequest: GetUserLibraryRequest, baseResponse: GetUserLibraryResponse) {
                // Stored before rendering because the book click listener reads it for unowned
                // books.
                response = baseResponse
                renderBooks()
            }

            // Failures are ignored, leaving the current shelves and texts unchanged.
            override fun onFailure(requestName: String, baseServerRequest: GetUserLibraryRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

            }

        })
        app().requestManager.addToRequestQueue(request)

    }

    private fun renderBooks() {
        response?.apply {
            // If no shelves are produced, the adapter is left as it is, but the texts below are
            // still updated.
            createShelves()?.apply {
                // The first reply creates the adapter and attaches the click listener; later
                // replies reuse it through setNewData.
                if (adapter == null) {
                    adapter = LibraryBooksAdapter(this)
                    adapter?.onBookListener = bookClickListener
                    rvBooks.adapter = adapter
                } else {
                    adapter?.setNewData(this)
                }
            }
        }
        tvTitle.text = response?.title
        tvOwnedBooksText.text = response?.ownedBooksText()
        tvTotalBooksText.text = response?.totalBooksText()
    }
}
