/*
 * Binds saved payment tokens into swipeable list rows, showing each one's image, title and number,
 * plus an expiry warning when the token has expired. initResources maps each row view to a string
 * key, and smartGetView fetches the views by those keys. The base adapter provides the focus
 * listener and the edit and remove swipe labels.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.view.View;
import android.widget.ImageView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.custom_views.InmanageEditText;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.PaymentToken;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.util.List;

import li.co.inmanage.mcdonalds.translate.Translators;

public class SavedPaymentTokentAdapter extends SwipeSmartArrayAdapter<PaymentToken> {
	private static final String SUB_TEXT = "subText";
	private static final String IMAGE = "image";
	private static final String ROOT_LAYOUT = "rootLayout";
	private static final String ERROR_TEXT = "errorText";

	public SavedPaymentTokentAdapter(App app, int resource,
			List<PaymentToken> objects) {
		super(app, resource, objects);
	}

	@Override
	public void initResources(SmartAdapterView holder) {
		// Logs entry with the holder's string form before the view keys are registered.
		LoggingHelper.entering(String.valueOf(holder));
		holder.put(ROOT_LAYOUT, R.id.rootLayout);
		holder.put("text", R.id.title);
		holder.put(SUB_TEXT, R.id.subTitle);
		holder.put(IMAGE, R.id.image);
		holder.put("editText", R.id.titleEditText);
		// The error view is fetched later with holder.getView(ERROR_TEXT), so this key must stay
		// registered.
		holder.put(ERROR_TEXT, R.id.error);
	}

	@Override
	public void smartGetView(final SmartAdapterView holder, Object dataObject,
			final int position) {

		PaymentToken paymentTokent = (PaymentToken) dataObject;

		ImageView image = (ImageView) holder.getViewMap().get(IMAGE);
		InmanageTextView titleTv = (InmanageTextView) holder.getViewMap().get("text");
		InmanageTextView subtitleTv = (InmanageTextView) holder.getViewMap().get(SUB_TEXT);
        InmanageEditText editText = ((InmanageEditText) holder.getViewMap().get("editText"));

		ImageUtils.loadResizeImage(paymentTokent.getImageUrl(), image);
		titleTv.setText(paymentTokent.getTitle());
		subtitleTv.setText(paymentTokent.getNumber());
        // The edit field carries the title view as its tag, set before the focus listener for this
        // position is attached.
        editText.setTag(titleTv);
        addFouusChangedListener(position, editText);


		InmanageTextView cardExpired = (InmanageTextView) holder
				.getView(ERROR_TEXT);
		// The expired text comes from the current activity's translators, so this branch requires
		// that activity to be a MainActivity, or the cast fails.
		if (paymentTokent.isExpired()) {
			cardExpired.setText(((MainActivity) getApp()
					.getCurrentActivity()).getTranslators().getMcmoneyTranslate().getCreditCardExpiredText());
			cardExpired.setVisibility(View.VISIBLE);
		} else {
			cardExpired.setVisibility(View.GONE);
		}


	}

	@Override
	protected String getTitleByPosition(int pos) {
		return getItems().get(pos).getTitle();
	}

	@Override
	protected String getEditTextButton(Translators translators) {
		return translators.getGeneralTranslate().getEditSwipeBtn();
	}

	@Override
	protected String getDeleteTextButton(Translators translators) {
		return translators.getGeneralTranslate().getRemoveSwipeBtn();
	}
}
