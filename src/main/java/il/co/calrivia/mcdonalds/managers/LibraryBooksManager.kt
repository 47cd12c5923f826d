package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.bottom_sheets.BookUnavailableBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.ChooseBookOptionBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.LibraryCollectBooksBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.WordBankBottomSheet
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.data.boosks.BookCatalogItem
import il.co.calrivia.mcdonalds.enums.CatalogCase
import il.co.calrivia.mcdonalds.enums.FavoriteMode
import il.co.calrivia.mcdonalds.fragments.BookFragment
import il.co.calrivia.mcdonalds.fragments.MyLibraryFragment
import il.co.calrivia.mcdonalds.server_requests.FavoriteBookRequest
import il.co.calrivia.mcdonalds.server_requests.GetBookCatalogRequest
import il.co.calrivia.mcdonalds.server_requests.GetBookRequest
import il.co.calrivia.mcdonalds.server_requests.GetBookWordBankRequest
import il.co.calrivia.mcdonalds.server_requests.GetUserLibraryRequest
import il.co.calrivia.mcdonalds.server_requests.SelectBookRequest
import il.co.calrivia.mcdonalds.server_responses.FavoriteBookResponse
import il.co.calrivia.mcdonalds.server_responses.GetBookCatalogResponse
import il.co.calrivia.mcdonalds.server_responses.GetBookResponse
import il.co.calrivia.mcdonalds.server_responses.GetBookWordBankResponse
import il.co.calrivia.mcdonalds.server_responses.GetUserLibraryResponse
import il.co.calrivia.mcdonalds.server_responses.SelectBookResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder

class LibraryBooksManager: McBaseManager() { // this class is the manager for library related tasks
    /**
     * One shared instance is created through the singleton holder, using the no-argument
     * constructor.
     */
    companion object: SingletonHolder<LibraryBooksManager>(::LibraryBooksManager)

    fun showMyLibraryFragment(){ // this function shows user the my library fragment
        /**
         * The library request is only queued once a user is logged in; if login never completes,
         * nothing is requested.
         */
        app().userManager.requireLogin(object : UserManager.UserLoginListener { // require logging in
            override fun onLoggedIn(user: User) { // when completed successfully
                app().requestManager.addToRequestQueue( // add request to the requests queue
                    GetUserLibraryRequest( // a request for library contents
                        object: OnServerRequestDoneListener<GetUserLibraryRequest, GetUserLibraryResponse>{ // a listener for when a response from the get user library request arrives
                            override fun onSuccess(requestName: String, baseServerRequest: GetUserLibraryRequest, baseResponse: GetUserLibraryResponse) { // when completed successfully
                                // The fragment gets the library response before it is pushed, so
                                // it has its contents from the start; with no current activity
                                // nothing is shown.
                                app().currentActivity?.pushFragment(MyLibraryFragment().apply { this.response=baseResponse }) // push the my library fragment to the screen
                            }
                            // A failed library request shows nothing and tells no caller, so the
                            // user stays on the current screen.
                            override fun onFailure(requestName: String, baseServerRequest: GetUserLibraryRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {} // when failed, take no action
                        }
                    )
                )
            }
        })
    }

    /**
     * Both the book and the library response are set before showing, so the sheet has its contents
     * when it appears.
     */
    fun showBookUnavailableBottomSheet(book: BookCatalogItem,response: GetUserLibraryResponse){ // this function shows user a book unavailable bottom sheet
        BookUnavailableBottomSheet().apply { // book unavailable bottom sheet
            this.response=response // set contents
            this.book=book // set contents
        }.show(true) // show the unavailable bottom sheet
    }

    fun showBookFragment(bookId: String){ // this function shows user a book fragment
        app().requestManager.addToRequestQueue( // add request to the request queue
            GetBookRequest( // a request for book content
                bookId,
                object: OnServerRequestDoneListener<GetBookRequest, GetBookResponse> { // a listener for the server when response arrives
                    override fun onSuccess(requestName: String, baseServerRequest: GetBookRequest, baseResponse: GetBookResponse) { // when completed successfully
                        val fragment = BookFragment().apply { // a book fragment
                            this.response=baseResponse // set response
                        }
                        // With no current activity the fragment is never shown and the response is
                        // dropped without notice.
                        app().currentActivity?.pushFragment(fragment) // push the book fragment to the screen
                        // The listener is set after the fragment is pushed; any click the fragment
                        // reports before this assignment has no listener to reach.
                        fragment.listener=object:BookFragment.BookFragmentListener{ // a listener for what to do with user action inside the book fragment
                            override fun onFavoriteClicked(bookId: String, mode: FavoriteMode) { // when favorite selection has changed
                                setFavoriteBook(bookId,mode) // handle it
                            }
                            override fun onWordBankClicked(bookId: String) { // when user clicked the word bank icon
                                getBookWordBank(bookId) // handle it
                            }
                        } // listener end
                    }
                    override fun onFailure(requestName: String, baseServerRequest: GetBookRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {} // when failed, take no action
                }
            )
        )
    }

    /**
     * Every path through this flow ends in exactly one call to onComplete: feature off, request
     * failure, a case other than SELECTABLE or ALL_OWNED, dismissal of the collect sheet, or the
     * select request finishing either way. A new branch must keep that, or the caller's follow-up
     * step never runs.
     */
    fun showBookCatalog(onComplete: ()->Unit = {}){ // this function shows user the current book catalog (if available)
        // The check compares against false, so a missing general declaration (null) or a null flag
        // lets the catalog request go ahead; only an explicit false skips it. onComplete still
        // runs on this early exit, so callers waiting on the flow are never left hanging.
        if(app().generalDeclaration?.libraryFeatureOn==false){ // if library feature is turned off
            onComplete() // finish this flow
            return // finish this flow
        }
        app().requestManager.addToRequestQueue( // add request to the request queue
            GetBookCatalogRequest( // a request for the books catalog content
                object: OnServerRequestDoneListener<GetBookCatalogRequest, GetBookCatalogResponse> { // a listener for what to do when response arrives
                    override fun onSuccess(requestName: String, baseServerRequest: GetBookCatalogRequest, baseResponse: GetBookCatalogResponse) { // when completed successfully
                        if(baseResponse.case==CatalogCase.SELECTABLE){ // if the catalog books are selectable
                            ChooseBookOptionBottomSheet().apply { // select book option bottom sheet
                                this.response=baseResponse // set response
                                bookChosenListener=object: ChooseBookOptionBottomSheet.BookChosenListener{
                                    override fun bookChosen(book: BookCatalogItem) {
                                        // The sheet is dismissed before the select request is
                                        // queued, allowing state loss so the dismissal does not
                                        // throw if the activity has already saved its state.
                                        this@apply.dismissAllowingStateLoss()
                                        // onComplete is handed on here instead of being called, so
                                        // the flow only finishes once the server has answered the
                                        // selection.
                                        selectBook(book.bookId.toString(),onComplete)
                                    }
                                }
                            }.show(true) // show the select book option bottom sheet
                        }else if(baseResponse.case==CatalogCase.ALL_OWNED){ // if user owns all the books in the catalog
                            LibraryCollectBooksBottomSheet().apply { // show a collect books bottom sheet
                                this.response=baseResponse
                                // For the all-owned case the flow finishes when the user closes
                                // the sheet, not when it is shown.
                                this.onDismissCallback={
                                    onComplete()
                                }
                            }.show(true)
                        }else{ // otherwise
                            onComplete() // finish this flow
                        }
                    }
                    override fun onFailure(requestName: String, baseServerRequest: GetBookCatalogRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                        onComplete() // finish this flow
                    }
                }
            )
        )
    }

    /**
     * done runs on both success and failure, so the caller continues whether or not the selection
     * was accepted.
     */
    fun selectBook(bookId: String,done: ()->Unit){
        app().requestManager.addToRequestQueue( // add request to the request queue
            SelectBookRequest( // a request to select a new book
                bookId,
                object:OnServerRequestDoneListener<SelectBookRequest, SelectBookResponse> { // a listener for the server when response arrives
                    override fun onSuccess(requestName: String, baseServerRequest: SelectBookRequest, baseResponse: SelectBookResponse) { // when completed successfully
                        done() // finish this flow
                    }
                    override fun onFailure(requestName: String, baseServerRequest: SelectBookRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                        done() // finish this flow
                    }
                }
            )
        )
    }

    fun setFavoriteBook(bookId: String,mode: FavoriteMode){ // this function sets the favorite mode of a book
        app().requestManager.addToRequestQueue( // add request to the request queue
            FavoriteBookRequest( // a request to set "favorite" books
                bookId,
                mode,
                object:OnServerRequestDoneListener<FavoriteBookRequest, FavoriteBookResponse> { // a listener for which action to take after the server responded
                    // Favorite changes are sent without waiting on the result; whatever the
                    // fragment shows is not rolled back if the server rejects the change.
                    override fun onSuccess(requestName: String, baseServerRequest: FavoriteBookRequest, baseResponse: FavoriteBookResponse) {} // when completed successfully, take no action
                    override fun onFailure(requestName: String, baseServerRequest: FavoriteBookRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {} // when failed, take no action
                }
            )
        )
    }

    fun getBookWordBank(bookId: String) { // this function gets user the word bank of a book
        app().requestManager.addToRequestQueue( // add request to the request queue
            GetBookWordBankRequest( // a request to get book's word bank
                bookId,
                object: OnServerRequestDoneListener<GetBookWordBankRequest, GetBookWordBankResponse>{ // a listener for what to do after server responds
                    // A new word bank sheet is created for each successful response, so repeated
                    // clicks may stack several sheets.
                    override fun onSuccess(requestName: String, baseServerRequest: GetBookWordBankRequest, baseResponse: GetBookWordBankResponse) { // when completed successfully
                        WordBankBottomSheet().apply { // show a word bank bottom sheet
                            this.response=baseResponse // set the response contents
                        }.show(true) // show the bottom sheet
                    }
                    override fun onFailure(requestName: String, baseServerRequest: GetBookWordBankRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {} // when failed, take no action
                }
            )
        )
    }
}
