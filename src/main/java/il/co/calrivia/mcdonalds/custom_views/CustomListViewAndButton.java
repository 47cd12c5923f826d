/*
 * Links a swipeable list, either a plain ListView or an ExpandableListView, to a
 * ContinueButtonView that toggles between Edit, Close and Save. The list's adapter must already be
 * a swipe wrapper around the matching swipe adapter, because the constructor unwraps it and casts
 * it. The state moves both on button clicks and on adapter callbacks: swipes, remove, edit and
 * duplicate. Each change goes through setStateEnum, which also relabels the button and sets its
 * image. On Save, the changed rows are passed to the save listener.
 */
package il.co.calrivia.mcdonalds.custom_views;

import il.co.calrivia.mcdonalds.custom_views.swipe_list_library.SwipeActionAdapter;
import il.co.calrivia.mcdonalds.custom_views.swipe_list_library.SwipeDirection;
import il.co.calrivia.mcdonalds.custom_views.swipe_list_library.SwipeExpandableActionAdapter;
import il.co.calrivia.utils.Translations;

import android.util.Pair;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.ExpandableSwipeListAdapter;
import il.co.calrivia.mcdonalds.adapters.SwipeSmartArrayAdapter;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.interfaces.OnSwipeBtnClicked;
import il.co.calrivia.mcdonalds.interfaces.OnSwipeListener;

import java.util.List;

import li.co.inmanage.mcdonalds.translate.Translators;

public class CustomListViewAndButton {

    private ExpandableListView expandableListView;
    private ListView           listView;
    private ContinueButtonView buttonView;
    private StateEnum          stateEnum;

    private OnSwipeBtnClicked  onSwipeBtnClicked;
    private Translators        translators;
    private App                app;
    private boolean            isExpandable;
    private SwipeSmartArrayAdapter<?> adapter;
    private ExpandableSwipeListAdapter<?> expandableSwipeListAdapter;
    private OnSaveClickListener onSaveClickListener;


    public CustomListViewAndButton(App app, ExpandableListView expandableListView, ContinueButtonView buttonView, Translators translators) {
        this.expandableListView = expandableListView;
        this.buttonView = buttonView;
        this.translators = translators;
        this.app = app;
        this.isExpandable = true;
        // Assigned directly, so the button text and image are left as they are until the first
        // setStateEnum call.
        stateEnum = StateEnum.EDIT;
        initExpandableListeners();
    }

    public CustomListViewAndButton(App app, ListView listView, ContinueButtonView buttonView, Translators translators) {
        this.listView = listView;
        this.buttonView = buttonView;
        this.translators = translators;
        this.app = app;
        this.isExpandable = false;
        stateEnum = StateEnum.EDIT;
        initListeners();
    }

    /**
     * Both setters return this so they can be chained after construction.
     */
    public CustomListViewAndButton setOnSwipeBtnClicked(OnSwipeBtnClicked onSwipeBtnClicked) {
        this.onSwipeBtnClicked = onSwipeBtnClicked;
        return this;
    }

    public CustomListViewAndButton setOnSaveClickListener(OnSaveClickListener onSaveClickListener) {
        this.onSaveClickListener = onSaveClickListener;
        return this;
    }

    public enum StateEnum{
        EDIT,
        CLOSE,
        SAVE
    }

    private void initListeners() {
        // The field initializers for swipeBtnClickedListener and onClickListener run before the
        // constructor body, so they are already set when they are used here.
        adapter = (SwipeSmartArrayAdapter<?>) ((SwipeActionAdapter)listView.getAdapter()).getAdapter();
        adapter.setOnSwipedBtnClicked(swipeBtnClickedListener);
        if(this.buttonView != null)
            buttonView.setOnClickListener(onClickListener);
        adapter.setSwipeActionListener(new OnSwipeListener() {
            @Override
            public void onSwipeFinished(SwipeDirection swipeDirection, boolean isAllRowsClosed, Translations translate) {
                // A swipe that leaves every row closed returns to EDIT. Any row still open shows
                // CLOSE.
                setStateEnum(isAllRowsClosed ? StateEnum.EDIT : StateEnum.CLOSE);
            }
        });
    }

    private void initExpandableListeners() {
        expandableSwipeListAdapter = (ExpandableSwipeListAdapter<?>) ((SwipeExpandableActionAdapter)expandableListView.getExpandableListAdapter()).getAdapter();
        expandableSwipeListAdapter.setOnSwipedBtnClicked(swipeBtnClickedListener);
        if(this.buttonView != null)
            buttonView.setOnClickListener(onClickListener);
        expandableSwipeListAdapter.setSwipeActionListener(new OnSwipeListener() {
            @Override
            public void onSwipeFinished(SwipeDirection swipeDirection, boolean isAllRowsClosed, Translations translate) {
                setStateEnum(isAllRowsClosed ? StateEnum.EDIT : StateEnum.CLOSE);
            }
        });
    }

    public void setStateEnum(StateEnum stateEnum) {
        // The state is stored even without a button, so click handling and swipe callbacks stay
        // consistent.
        this.stateEnum = stateEnum;
        if(buttonView == null)
            return;
        switch (stateEnum) {
            case EDIT:
                buttonView.setText(translators.getSavedAddressesTranslate().getEdit());
                buttonView.setImageResource(R.drawable.edit);
                buttonView.setImageVisibility(View.VISIBLE);
                break;
            case CLOSE:
                buttonView.setText(translators.getSavedAddressesTranslate().getClose());
                // Clears the image.
                buttonView.setImageResource(ContinueButtonView.NO_RESOURCE_IMAGE);
                buttonView.setImageVisibility(View.GONE);
                break;
            case SAVE:
                buttonView.setText(translators.getSavedAddressesTranslate().getSave());
                buttonView.setImageResource(R.drawable.save);
                buttonView.setImageVisibility(View.VISIBLE);
                break;
        }
	}

    OnSwipeBtnClicked swipeBtnClickedListener = new OnSwipeBtnClicked() {
        @Override
        public void onRemoveClicked(int position) {
            // After a removal the button goes back to EDIT. Editing a row moves it to SAVE, and
            // duplicating leaves the state unchanged.
            setStateEnum(StateEnum.EDIT);
            if(onSwipeBtnClicked != null)
                onSwipeBtnClicked.onRemoveClicked(position);
        }

        @Override
        public void onEditClicked(int position) {
            setStateEnum(StateEnum.SAVE);
            if(onSwipeBtnClicked != null)
                onSwipeBtnClicked.onEditClicked(position);
        }

        @Override
        public void onDuplicateClicked(int position) {
            if(onSwipeBtnClicked != null)
                onSwipeBtnClicked.onDuplicateClicked(position);
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // EDIT opens every row and shows CLOSE. CLOSE closes them and shows EDIT. SAVE closes
            // them, hides the keyboard and hands the changed data to the save listener.
            switch (stateEnum) {
                case EDIT:
                    setStateEnum(StateEnum.CLOSE);
                    openAllRows();
                    break;
                case CLOSE:
                    setStateEnum(StateEnum.EDIT);
                    closeAllRows();
                    break;
                case SAVE:
                    setStateEnum(StateEnum.EDIT);
                    closeAllRows();
                    app.hideKeyboard();
                    if(onSaveClickListener != null)
                        onSaveClickListener.onSaveClick(isExpandable?expandableSwipeListAdapter.getDataChanged():(List) adapter.getDataChanged());
                    break;
            }
        }
    };

    private void closeAllRows() {
        if(isExpandable) {
            expandableSwipeListAdapter.closeAllRows();
            // The adapter is notified only when closing, so the closed rows are redrawn.
            // openAllRows makes no such call.
            expandableSwipeListAdapter.notifyDataSetChanged();
        } else {
            adapter.closeAllRows();
            adapter.notifyDataSetChanged();
        }
        app.hideKeyboard();
    }

    private void openAllRows() {
        if(isExpandable)
            expandableSwipeListAdapter.openAllRows();
        else
            adapter.openAllRows();
    }

    public interface OnSaveClickListener {
        public void onSaveClick(List<Pair<?, String>> changedGroupsToUpdate);
    }
}
