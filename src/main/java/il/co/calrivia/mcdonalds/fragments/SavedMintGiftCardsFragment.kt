/*
 * Lists the signed-in user's saved gift cards and, when one is tapped, registers it with the
 * server as a meal card and then starts a meal-card payment. The base fragment's hooks set things
 * up: initViews binds the views, initTexts fills the labels from translations, initAdapters builds
 * the list, and initListeners wires the add-card row. A tap travels from the adapter listener into
 * sendAddMealCard. That method queues the request, and on success it stores any returned meal
 * cards on the user before calling the payment manager.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.base.BaseEncryption
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.MintGiftCardsNewAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.MintGiftCard
import il.co.calrivia.mcdonalds.server_request_data.AddMealCardRequestData
import il.co.calrivia.mcdonalds.server_requests.AddMealCardServerRequest
import il.co.calrivia.mcdonalds.server_responses.AddMealCardResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class SavedMintGiftCardsFragment : McBaseFragment() {
	private var rvMintGiftCards: RecyclerView? = null
	private var ivAddMealCard: ImageView? = null
	private var tvAddCard: InManageTextView? = null
	private var tvTitle: InManageTextView? = null
	private var rlAddNewMealCard: RelativeLayout? = null
	lateinit var adapter: MintGiftCardsNewAdapter
	var onSavedGiftCardSelected: OnSavedGiftCardSelected? = null
	var onAddNewGiftCardClicked: OnAddNewGiftCardClicked? = null

	override fun getContentResource(): Int {
		return R.layout.fragment_saved_mint_cards
	}

	override fun hideBottomNavigation(hide: Boolean) {
		// The argument is ignored and true is always passed, so bottom navigation stays hidden for
		// this screen.
		super.hideBottomNavigation(true)
	}

	override fun initViews(view: View?) {
		// With a null view every view field stays null, and the later safe calls on them do
		// nothing.
		if (view == null)
			return
		tvTitle = view.findViewById(R.id.tvTitle) as InManageTextView
		ivAddMealCard = view.findViewById(R.id.ivAddMealCard) as ImageView
		tvAddCard = view.findViewById(R.id.tvAddCard) as InManageTextView
		rvMintGiftCards = view.findViewById(R.id.rvMintGiftCards) as RecyclerView
		rlAddNewMealCard = view.findViewById(R.id.rlAddNewMealCard) as RelativeLayout
	}

	override fun initTexts(translations: Translations?) {
		if (translations == null)
			return
		tvTitle?.text = translations.getTranslation("mobile_meal_cards_saved_gift_cards_title")
		tvAddCard?.text = translations.getTranslation("mobile_meal_cards_add_gift_card_button")
	}

	override fun initListeners() {
		// The host is notified first, and then this fragment closes itself.
		rlAddNewMealCard?.setOnClickListener(View.OnClickListener {
			onAddNewGiftCardClicked?.onAddNewGiftCardClicked()
			onBackPressed()
		})
	}

	override fun initAdapters() {
		val user = app().userManager.user
		// The user, its mintCards and cardsList must all be non-null here, or the !! throws a
		// NullPointerException.
		adapter = MintGiftCardsNewAdapter(
			user?.mintCards?.cardsList!!
		)
		adapter.onGiftCardSelectedListener = object : MintGiftCardsNewAdapter.OnGiftCardSelectedListener {
			override fun onGiftCardSelected(mintGiftCard: MintGiftCard) {
				sendAddMealCard(mintGiftCard)
			}
		}
		val mLayoutManager: LinearLayoutManager
		mLayoutManager = LinearLayoutManager(app())
		// The divider uses the layout manager's orientation, which is vertical by default, so
		// lines appear between rows.
		val dividerItemDecoration = DividerItemDecoration(rvMintGiftCards?.context, mLayoutManager.orientation)
		rvMintGiftCards?.addItemDecoration(dividerItemDecoration)
		rvMintGiftCards?.layoutManager = mLayoutManager
		rvMintGiftCards?.adapter = adapter
	}

	private fun sendAddMealCard(mealCard: MintGiftCard) {
		val hashMap: HashMap<String, String> = HashMap()
		// The card code is AES-encrypted before it is put into the request body under the
		// card_code key.
		hashMap["card_code"] = BaseEncryption.getInstance().encryptAes(mealCard.code)
		val requestData = AddMealCardRequestData(
			"12",
			null,
			false,
			hashMap
		)

		val addMealCardServerRequest = AddMealCardServerRequest(
			requestData,
			object : OnServerRequestDoneListener<AddMealCardServerRequest, AddMealCardResponse> {
				override fun onSuccess(
					requestName: String,
					baseServerRequest: AddMealCardServerRequest,
					baseResponse: AddMealCardResponse
				) {
					// A null mealCards leaves the user's existing list untouched, and the payment
					// call below still runs.
					if (baseResponse.mealCards != null) {
						val user = McApplication.app.userManager.user
						if (user != null) user.mealCards = baseResponse.mealCards!!
					}
					// The payment uses the card id from the server response and the same type id
					// that this request sent.
					McApplication.app.mcPaymentManager.sendDoPaymentMealCards(
						baseResponse.cardId,
						requestData.typeId
					)
				}

				// Nothing happens on failure, so no payment starts and the user's cards stay as
				// they were.
				override fun onFailure(
					requestName: String,
					baseServerRequest: AddMealCardServerRequest,
					serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
				) {
				}
			})

		McApplication.app.requestManager.addToRequestQueue(addMealCardServerRequest)
	}

	/**
	 * The host implements this to react when the add-card row is tapped.
	 */
	interface OnAddNewGiftCardClicked {
		fun onAddNewGiftCardClicked()
	}

	interface OnSavedGiftCardSelected {
		fun onSavedSelected(mintGiftCard: MintGiftCard)
	}

}
