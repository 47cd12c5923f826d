/*
 * Shows Car items in a swipeable list, each row with the car title and its car id formatted by
 * StringUtils.convertCarNumber. initResources registers the row's views under string keys, and
 * smartGetView looks them up by those keys to fill each row. The isEditable flag decides whether
 * the swipe edit button and its label appear.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.view.View;
import android.widget.LinearLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.custom_views.InmanageEditText;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.Car;
import il.co.calrivia.mcdonalds.utils.android.StringUtils;

import java.util.List;

import li.co.inmanage.mcdonalds.translate.Translators;

public class CarsAdapter extends SwipeSmartArrayAdapter<Car> {
    private static final String CHOOSE_TEXT = "chooseText";
    private static final String SUBTITLE_TEXT = "subtitle";
    private static final String CHOOSE_LAYOUT = "chooseLayout";
    private static final String ROOT_VIEW = "rootView";
    private boolean isEditable;

    public CarsAdapter(App app, int textViewResourceId, List<Car> objects, boolean isEditable) {
        super(app, textViewResourceId, objects, isEditable);
        this.isEditable = isEditable;
    }

    @Override
    public void initResources(SmartAdapterView view) {
        // These keys must match the ones smartGetView uses; "text" and "editText" are written as
        // literals in both places.
        view.put("text", R.id.title);
        view.put(SUBTITLE_TEXT, R.id.subTitle);
        view.put("editText", R.id.titleEditText);
        view.put(CHOOSE_TEXT, R.id.tvAddBtn);
        view.put(CHOOSE_LAYOUT, R.id.btnChoose);
        view.put(ROOT_VIEW, R.id.rootView);
    }

    @Override
    public void smartGetView(SmartAdapterView view, Object object, int position) {
        Car car = (Car) object;
        InmanageTextView editText = (InmanageTextView) view.getViewMap().get("text");

        editText.setText(car.getTitle());
        InmanageTextView subtitle = (InmanageTextView) view.getViewMap().get(SUBTITLE_TEXT);
        // A null car id leaves the subtitle empty.
        subtitle.setText(car.getCarId() != null ? StringUtils.convertCarNumber(car.getCarId()) : "");

        InmanageEditText editEditText = (InmanageEditText) view.getViewMap().get("editText");

        LinearLayout chooseLayout = (LinearLayout) view.getViewMap().get(CHOOSE_LAYOUT);
        // The choose button is hidden on every row.
        chooseLayout.setVisibility(View.GONE);

        // The edit field keeps the title view as its tag, and the focus handling is then attached
        // for this position.
        editEditText.setTag(editText);
        addFouusChangedListener(position, editEditText);
        view.getView(ROOT_VIEW).setBackgroundResource(R.color.white);
    }

    @Override
    protected String getTitleByPosition(int currentIndex) {
        return getItems().get(currentIndex).getTitle();
    }

    @Override
    protected String getEditTextButton(Translators translators) {
        // When the list is editable the label is a fixed literal, not a translated string;
        // otherwise it is empty.
        return isEditable ? "עריכה" : "";
    }

    @Override
    protected String getDeleteTextButton(Translators translators) {
        return translators.getGeneralTranslate().getRemoveSwipeBtn();
    }

    @Override
    protected boolean isEditButtonVisible(Object object, int position) {
        return isEditable;
    }
}
