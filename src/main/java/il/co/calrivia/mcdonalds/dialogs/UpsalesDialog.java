package il.co.calrivia.mcdonalds.dialogs;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.data.Cart;
import il.co.calrivia.mcdonalds.data.StoreMenu;
import il.co.calrivia.mcdonalds.data.Upsale;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.managers.StoreMenuManager;
import il.co.calrivia.mcdonalds.server_requests.GetGeneralServerRequest;
import il.co.calrivia.mcdonalds.server_requests.SetUpsaleServerRequest;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralResponse;
import il.co.calrivia.mcdonalds.server_responses.ListUpsalesResponse;
import il.co.calrivia.mcdonalds.server_responses.SetUpsaleResponse;
import il.co.calrivia.mcdonalds.utils.android.AnimationUtils;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.util.List;

import li.co.inmanage.mcdonalds.translate.PopupTranslate;

/**
 * This dialog displays the upsales one by one and lets the user add each of them to the tray or decline it.
 * @see BaseDialog
 */
public class UpsalesDialog extends BaseDialog {
	// ##### Constants ########
	// ########################

	private static final String GA_SCREEN_NAME = "My Tray";
	private static final String GA_FAVORITES_CATEGORY_NAME = "Favorites";
	private static final String GA_ACTION_NAME = "UpSale_Yes";

	// ##### Variables ########
	// ####################

	/** The upsales list to be shown to the user, one by one */
	private List<Upsale> upsales;
	private MainActivity activity;
	private View upsalesView;
	private int currentDisplayedUpsaleIndex = -1;
	private ContinueButtonView acceptButton;
	private ContinueButtonView backButton;
	private LinearLayout llUpsaleNewButtons;
	private ImageView upsalesImage;
	private boolean isShown;
	/** The listener which is called when an upsale is added or declined, and when the store menu should be opened */
	private OnUpsalesAdded onUpsalesDisplayDone;

	/**
	 * This is the constructor for this dialog.
	 * @param activity Reference to current instance of MainActivity
	 * @param upsales The upsales list to be shown to the user, one by one
	 */
	public UpsalesDialog(MainActivity activity, List<Upsale> upsales, String upsaleMediaUrlPrefix) {
		super(activity);

		this.activity = activity;
		this.upsales = upsales;
	}

	/**
	 * Shows this upsales dialog and loads the first upsale (from the upsales list)
	 * @param onUpsalesDisplayed listener notified about the user's choices
	 */
	public void show(OnUpsalesAdded onUpsalesDisplayed) {
		onUpsalesDisplayDone = onUpsalesDisplayed;

		showUpsalesDialog();

		if (currentDisplayedUpsaleIndex < 0) {
			return;
		}

		show();

		isShown = true;
	}

	private void showUpsalesDialog() {
		// Runs before show(), so the first image, listeners and texts are set while the dialog is
		// not yet visible; with an empty list this dismisses right away.
		attemptToShowNextUpsale();
		// Consuming every touch on the root keeps taps from reaching whatever lies under the
		// dialog.
		upsalesView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		upsalesView.startAnimation(AnimationUtils.fadeIn(500L));
	}

	@Override
	protected int getLayoutId() {
		return App.getInstance().getTimeManager().isLTR() ? R.layout.dialog_upsale_ab_new_ltr : R.layout.dialog_upsale_ab_new;
	}

	private void fillTexts() {
		PopupTranslate popupTranslate = activity.getTranslators().getPopupTranslate();
		acceptButton.setText(popupTranslate.getUpsaleYesAddTray());
		backButton.setText(popupTranslate.getUpsaleNoThanks());
	}

	/**
	 * @return TRUE in case there are more upsales to display to the user and FALSE in case all upsales were displayed to the user
	 */
	protected boolean isMoreUpsalesToDisplay() {
		// The index starts at -1 and points at the upsale now on screen, so with 3 upsales and
		// index 1 there is one more (3 > 2); an empty list gives false at once.
		return upsales.size() > currentDisplayedUpsaleIndex + 1;
	}

	private void attemptToShowNextUpsale() {
		if (isMoreUpsalesToDisplay()) {
			// move on to the next upsale
			currentDisplayedUpsaleIndex++;
			// At this point the buttons row may not be laid out yet, in which case its width is 0
			// and the minimum image width becomes 100.
			int width = llUpsaleNewButtons.getWidth();
			upsalesImage.setMinimumWidth(width + 100);

			// show the relevant image
			ImageUtils.loadImage(upsales.get(currentDisplayedUpsaleIndex).getImageBUrl(), upsalesImage);
			// A new listener is set on both buttons for every upsale, replacing the previous one;
			// it reads the current index at click time, not when it was created.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Upsale upsaleToAdd = upsales.get(currentDisplayedUpsaleIndex);
					switch (v.getId()) {
						// Accepting does not advance here; the next upsale is shown only after the
						// server confirms the add, so the index must not change while that request
						// is pending.
						case R.id.btnYes: {
							reportAnalytics(true);
							addUpsaleToTray(upsaleToAdd.getId());
							reportUpasleAddToGA(upsaleToAdd);
							break;
						}
						case R.id.btnNo: {
							reportAnalytics(false);
							// The listener is told about the decline before advancing, so its
							// isEnd flag is computed against the upsale just declined.
							callToOnUpsaleAddedListener(upsales.get(currentDisplayedUpsaleIndex), null, false);
							attemptToShowNextUpsale();
							break;
						}

						default: {

						}
					}

					int preIndex = currentDisplayedUpsaleIndex - 1;
				}

				private void reportUpasleAddToGA(Upsale upsaleToAdd) {
					activity.app().getAnalyticsManager().getGoogleAnalytics().reportEvent(GA_SCREEN_NAME, "Order_Tray2Pay", GA_ACTION_NAME, "(upsale) " + upsaleToAdd.getTitle());
                }

				private void reportAnalytics(boolean isYes) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("is_add_dessert", isYes);
					AnalyticsManager.getInstance(UpsalesDialog.this.activity.app()).sendEventToAnalytics("add_dessert", bundle, null, null);
				}
			};

			acceptButton.setOnClickListener(clickListener);

			backButton.setOnClickListener(clickListener);
		} else {
			LoggingHelper.d("not showing next upsale: " + currentDisplayedUpsaleIndex);
			dismiss();
		}

		// Also runs on the dismiss branch, so the buttons must already have been found by
		// initViews.
		fillTexts();
	}

	/**
	 * Requests the upsale indicated by upsaleId to be added to the current user's tray. On success the listener is notified and the
	 * next upsale is shown; otherwise the request described by the returned ListUpsalesResponse is sent.
	 * @param upsaleId id of the upsale to add
	 */
	protected void addUpsaleToTray(final String upsaleId) {
		final int requestedIndex = currentDisplayedUpsaleIndex;
		SetUpsaleServerRequest setUpsale = new SetUpsaleServerRequest(activity.app(), upsaleId, new OnServerRequestDoneListener() {

			@Override
			public void onSuccess(String requestName, Object responseObject) {
				SetUpsaleResponse setUpsaleResponse = (SetUpsaleResponse) responseObject;

				// Only status 1 counts as added; any other status falls back to the general
				// request the response describes.
				if (setUpsaleResponse.getStatus() == 1) {
					// Uses the index from when the request was sent, which points at the accepted
					// upsale even if the user moved on meanwhile.
					callToOnUpsaleAddedListener(upsales.get(requestedIndex), setUpsaleResponse.getCart(), true);
					if (currentDisplayedUpsaleIndex == requestedIndex) {
						attemptToShowNextUpsale();
					}
				} else {
					ListUpsalesResponse listUpsalesResponse = setUpsaleResponse.getListUpsalesResponse();
					String method = listUpsalesResponse.getMethod();
					String params = listUpsalesResponse.getParamsAsString();
					// All parameters are passed as a single string in a one-element array.
					String[] paramsArray = new String[]{params,};
					GetGeneralServerRequest getGeneral =
					    new GetGeneralServerRequest(activity.app(), method, paramsArray, getGeneralServerRequestListener(listUpsalesResponse));
					activity.app().sendRequest(getGeneral);
				}
			}

			// A failed add leaves the dialog showing the same upsale with its listeners still set,
			// so the user can try again.
			@Override
			public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

			}

		});

		App.getInstance().sendRequest(setUpsale);
	}

	private void callToOnUpsaleAddedListener(Upsale upsale, Cart cart, boolean isAdded) {
		if (onUpsalesDisplayDone != null) {
			// isEnd is true when the upsale just handled is the last one in the list.
			onUpsalesDisplayDone.onUpsalesAdded(upsale, cart, isAdded, !isMoreUpsalesToDisplay());
		}
	}

	private void callToGoToStoreMenuListener(ListUpsalesResponse listUpsalesResponse) {
		if (onUpsalesDisplayDone != null) {
			onUpsalesDisplayDone.goToStoreMenu(listUpsalesResponse);
		}
	}

	private OnServerRequestDoneListener getGeneralServerRequestListener(final ListUpsalesResponse listUpsalesResponse) {
		return new OnServerRequestDoneListener() {
			@Override
			public void onSuccess(String requestName, Object responseObject) {
				// The dialog is dismissed whatever the outcome of the general request, before the
				// store menu is loaded.
				dismiss();
				attemptStoreMenuAndAddUpsale(responseObject, listUpsalesResponse);
			}

			@Override
			public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
				dismiss();
			}
		};
	}

	private void attemptStoreMenuAndAddUpsale(final Object reponseObject, final ListUpsalesResponse listUpsalesResponse) {
		activity.app().getStoreMenuManager().attemptStoreMenu(new StoreMenuManager.OnStoreMenuListener() {
			@Override
			public void onStoreMenu(StoreMenu storeMenu) {
				LoggingHelper.d("arrived attemptStoreMenuAndAddUpsale");
				GetGeneralResponse getGeneralResponse = (GetGeneralResponse) reponseObject;
				// The listener is sent to the store menu only when the general response has an
				// empty meit number; otherwise nothing more happens here.
				if (getGeneralResponse.getMeitNumber().isEmpty()) {
					callToGoToStoreMenuListener(listUpsalesResponse);
				}
			}

			// If the store menu cannot be loaded, nothing is done and the dialog has already been
			// dismissed.
			@Override
			public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

			}
		});
	}

	/**
	 * Hides this dialog from screen
	 */
	public void hideDialog() {
		// Marked as not shown at once, even though the view is removed later on the UI queue.
		isShown = false;
		final FrameLayout rootLayout = (FrameLayout) activity.findViewById(android.R.id.content);
		final View view = DialogHelper.getChildByTag(rootLayout, "CUSTOM_DIALOG");

		if (view != null) {
			rootLayout.setOnClickListener(null);
			// Posting defers the fade and removal to the root layout's message queue rather than
			// doing them inside the current call.
			rootLayout.post(new Runnable() {
				@Override
				public void run() {
					view.startAnimation(AnimationUtils.fadeOut(500, view));
					// The view is removed in the same step that starts its fade-out.
					rootLayout.removeView(view);
				}
			});
		}
	}

	public boolean isShown() {
		return isShown;
	}

	/**
	 * Initializes the dialog's views
	 */
	@Override
	protected void initViews(View view) {
		upsalesView = findViewById(R.id.rootLayout);
		acceptButton = (ContinueButtonView) findViewById(R.id.btnYes);
		backButton = (ContinueButtonView) findViewById(R.id.btnNo);
		upsalesImage = (ImageView) findViewById(R.id.ivUpsaleImage);
		llUpsaleNewButtons = (LinearLayout) findViewById(R.id.llUpsaleNewButtons);
	}

	@Override
	protected int getRootLayoutId() {
		return R.id.rootLayout;
	}

	// ##### Inner classes / interfaces ########
	// #########################################

	public interface OnUpsalesAdded {
		public void onUpsalesAdded(Upsale upsale, Cart cart, boolean isAdded, boolean isEnd);

		public void goToStoreMenu(ListUpsalesResponse listUpsalesResponse);
	}
}
