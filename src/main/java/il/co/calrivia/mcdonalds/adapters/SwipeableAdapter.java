/*
 * Adapter for swipeable list rows built on SwipeSmartArrayAdapter. initResources registers each
 * row view id under a string key in the SmartAdapterView, so the views can later be fetched by
 * key. smartGetView has an empty body, so no row data is written in this class. The keys "text"
 * and "editText" are given as literals, while the others come from constants.
 */
package il.co.calrivia.mcdonalds.adapters;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.interfaces.SwipeableData;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.util.List;

public class SwipeableAdapter extends SwipeSmartArrayAdapter<SwipeableData>{

    private static final String ROOT_LAYOUT = "rootLayout";
    private static final String  SUB_TEXT = "subText";
    private static final String IMAGE = "image";
    private static final String CHOOSE_TEXT = "chooseText";
    private static final String CHOOSE_LAYOUT = "chooseLayout";
    private static final String ERROR_TEXT = "errorText";
    private static final String ROOT_VIEW = "rootView";

    /**
     * @param app           App
     * @param textViewResId Resource int
     * @param objects       List<T>
     */
    public SwipeableAdapter(App app, int textViewResId, List<SwipeableData> objects) {
        super(app, textViewResId, objects);
    }

    /**
     * Receives the row's data and position but does not change any view.
     */
    @Override
    public void smartGetView(SmartAdapterView smartAdapterView, Object data, int position) {

    }

    @Override
    public void initResources(SmartAdapterView smartAdapterView) {
        // Logs entry with the view passed in before the ids are registered.
        LoggingHelper.entering(String.valueOf(smartAdapterView));
        // Registers each key-to-id pair; the ids must exist in the row layout supplied through the
        // constructor.
        smartAdapterView.put(ROOT_LAYOUT, R.id.rootLayout);
        smartAdapterView.put("text", R.id.title);
        smartAdapterView.put(SUB_TEXT, R.id.subTitle);
        smartAdapterView.put(IMAGE, R.id.image);
        smartAdapterView.put("editText", R.id.titleEditText);
        smartAdapterView.put(ERROR_TEXT, R.id.error);
        smartAdapterView.put(CHOOSE_TEXT, R.id.tvAddBtn);
        smartAdapterView.put(CHOOSE_LAYOUT, R.id.btnChoose);
        smartAdapterView.put(ROOT_VIEW, R.id.rootView);
    }

}
