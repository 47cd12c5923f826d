/*
 * Lists the environments held by the current session's user and reports the tapped one through
 * OnEnvironmentSelectedListener. initViews sets the title and builds a vertical list with the
 * divider decoration from ChooseItemTypeDialog, then attaches the adapter. The dialog never
 * dismisses itself. The listener receives only the environment and its position, so the caller
 * must keep its own reference to the dialog to close it.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.adapters.BaseRecyclerAdapter;
import il.co.calrivia.mcdonalds.adapters.EnvironmentPickerAdapter;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.Environment;

public class ChooseEnvironmentDialog extends BaseDialog {
    private InmanageTextView tvTitle;
    private RecyclerView rvEnvironments;

    private OnEnvironmentSelectedListener onEnvironmentSelectedListener;

    public ChooseEnvironmentDialog(MainActivity activity, OnEnvironmentSelectedListener onEnvironmentSelectedListener) {
        super(activity);
        this.onEnvironmentSelectedListener = onEnvironmentSelectedListener;
    }

    @Override
    protected void initViews(View v) {
        rvEnvironments = (RecyclerView)findViewById(R.id.rvEnvironments);
        tvTitle = (InmanageTextView)findViewById(R.id.tvTitle);

        tvTitle.setText("בחרו סביבה אליה תרצו לעבור");

        rvEnvironments.setLayoutManager(new LinearLayoutManager(activity()));
        rvEnvironments.setHasFixedSize(true);

        // The list is read from the session while the views are built, so a logged-in user must
        // already be present in the session data at that point.
        EnvironmentPickerAdapter adapter = new EnvironmentPickerAdapter(activity().app(), App.getInstance().getCurrentSessionData().getUser().getEnvironmentList());
        adapter.setOnItemSelectedListener(new BaseRecyclerAdapter.OnItemSelectedListener<Environment>() {
            @Override
            public void onItemSelected(Environment item, int position, View sender) {
                // A null listener makes taps do nothing.
                if(onEnvironmentSelectedListener != null){
                    onEnvironmentSelectedListener.onEnvironmentSelected(item, position);
                }
            }
        });

        rvEnvironments.addItemDecoration(new ChooseItemTypeDialog.SimpleDividerItemDecoration(rvEnvironments.getContext()));

        rvEnvironments.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_choose_environment;
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }

    /**
     * position is the row index within the user's environment list as given to the adapter.
     */
    public interface OnEnvironmentSelectedListener{
        void onEnvironmentSelected(Environment environment, int position);
    }
}
