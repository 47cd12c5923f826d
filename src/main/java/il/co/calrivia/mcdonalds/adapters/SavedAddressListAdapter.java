/*
 * Binds saved delivery addresses into swipeable list rows, where the base adapter supplies the
 * edit and remove swipe labels and the per-row title. initResources registers each row view under
 * a string key, and smartGetView reads those views back by the same keys to fill in the title, the
 * choose button, the background and the extra-details line. The my-account flag changes how rows
 * look, and the constructor flag controls whether the edit button shows.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.view.View;
import android.widget.LinearLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.SavedAddress;

import java.util.List;

import li.co.inmanage.mcdonalds.translate.NewRegistrationTranslate;
import li.co.inmanage.mcdonalds.translate.SavedAddressesTranslate;
import li.co.inmanage.mcdonalds.translate.Translators;

public class SavedAddressListAdapter extends SwipeSmartArrayAdapter<SavedAddress> {

    private static final String TV_DETAILS = "tvDetails";
	private static final String ROOT_VIEW = "rootView";
	private static final String CHOOSE_LAYOUT = "chooseLayout";
	/**
	 * Set only when the current activity at construction time is a MainActivity; otherwise it
	 * stays null.
	 */
	private NewRegistrationTranslate translate;
    private boolean isShowEditAddress;

    /**
     * When true, rows hide the choose button and use a plain white background. Only rows bound
     * after the setter is called pick up a change.
     */
    private boolean isComingFromMyAccountFragment = false;

	public SavedAddressListAdapter(App app, int layoutId, List<SavedAddress> objects,
			SavedAddressesTranslate translate, boolean isShowEditAddress) {
		super(app, layoutId, objects);
		// The translate constructor argument is not stored; the translation is taken from the
		// current activity instead.
		if (app.getCurrentActivity() instanceof MainActivity){
			this.translate = ((MainActivity)app.getCurrentActivity()).getTranslators().getNewRegistrationTranslate();
		}
        this.isShowEditAddress = isShowEditAddress;
	}

	@Override
	public void initResources(SmartAdapterView holder) {
		// These keys must match the strings used in the getViewMap lookups in smartGetView, or
		// those lookups return null.
		holder.put("text", R.id.title);
		holder.put(CHOOSE_LAYOUT, R.id.btnChoose);
		holder.put(ROOT_VIEW, R.id.rootView);
		holder.put("editText", R.id.titleEditText);
		holder.put(TV_DETAILS, R.id.tvDetails);
	}

	@Override
	public void smartGetView(
            SmartAdapterView holder, Object dataObject,
            final int position) {

        SavedAddress savedAddress = (SavedAddress)dataObject;


		((InmanageTextView) holder.getViewMap().get("text")).setText(savedAddress.getTitle());

		((LinearLayout) holder.getViewMap().get(CHOOSE_LAYOUT)).setVisibility(isComingFromMyAccountFragment ? View.GONE :View.VISIBLE);

		// The resource is a color in one case and a drawable in the other; setBackgroundResource
		// accepts either kind of id.
		int color = isComingFromMyAccountFragment ? R.color.white : R.drawable.white_button_without_shadow_background;
		holder.getView(ROOT_VIEW).setBackgroundResource(color);


        InmanageTextView tv = (InmanageTextView) holder.getViewMap().get(TV_DETAILS);
		// The details view is looked up with a null check, so layouts without tvDetails still
		// bind.
		if (tv != null) {
			// The details line is hidden when the item at this position is null, or its extra text
			// is null or empty; otherwise it is shown with that text.
			if (getItems().get(position) == null || ((SavedAddress) getItems().get(position)).getExtraDetailsText() == null
					|| ((SavedAddress)getItems().get(position)).getExtraDetailsText().isEmpty()) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(((SavedAddress)getItems().get(position)).getExtraDetailsText());
			}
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

    @Override
    protected boolean isEditButtonVisible(Object dataObject, int position) {
        // Returns the same constructor flag for every row, whatever the data or position.
        return isShowEditAddress;
    }

    public void setIsComingFromMyAccountFragment(boolean isComingFromMyAccountFragment) {
        this.isComingFromMyAccountFragment = isComingFromMyAccountFragment;
    }
}
