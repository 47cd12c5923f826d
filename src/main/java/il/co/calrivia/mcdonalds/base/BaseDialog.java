/*
 * Base for the app's dialogs, which have no title and a transparent background. The constructor
 * inflates the subclass layout, lets the subclass find its views and wire its listeners, then
 * hooks optional OK and cancel views to one shared click handler. A press on either view dismisses
 * the dialog first and then reports to the single OnDialogClickListener, if one is set. show and
 * dismiss keep the App's current-dialog record in step with the dialog. The progress methods add
 * or remove a progress view inside the view found by getRootLayoutId.
 */
package il.co.calrivia.mcdonalds.base;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialog extends Dialog{

    private static final String PROGRESS_BAR = "progressBar";
    protected OnCanceledListener onCanceledListener;
    protected OnOkListener onOkListener;
    protected OnDialogClickListener onDialogClickListener;
    private BaseFragmentActivity activity;

    /**
     * The abstract hooks run from this constructor, before a subclass's own field initializers
     * have run, so overrides of getLayoutId, initViews and initListeners must not rely on subclass
     * fields. initDialogButtonsListener comes after initViews so that getCancelView and getOkView
     * can return views found there.
     */
    public BaseDialog(BaseFragmentActivity activity){
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        setContentView(layout);
        initViews(layout);
        initListeners();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);

        initDialogButtonsListener();
    }

    protected void initListeners() {

    }

    protected abstract int getRootLayoutId();

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    protected void initDialogButtonsListener(){
        if (getCancelView() != null || getOkView() != null) {
            // Set Views to listen on
            View.OnClickListener clickListener = new View.OnClickListener() {
                // Matches by view id, so if both views share an id the cancel branch wins.
                public void onClick(View v) {
                    if (getCancelView()!=null && v.getId() == getCancelView().getId()) {
                        callToOnCanceledListener();
                    } else if(getOkView()!=null && v.getId() == getOkView().getId()) {
                        callToOnOkListener();
                    }
                }
            };
            if (getCancelView() != null) getCancelView().setOnClickListener(clickListener);
            if (getOkView() != null) getOkView().setOnClickListener(clickListener);
        }
    }

    protected void callToOnOkListener() {
        // Dismiss runs before the callback, so the listener sees the dialog already closed and the
        // App's current dialog already cleared.
        this.dismiss();
        if(onDialogClickListener !=null){
            onDialogClickListener.onDialogConfirmClicked(this);
        }
    }

    protected void callToOnCanceledListener() {
        this.dismiss();
        if(onDialogClickListener !=null){
            onDialogClickListener.onDialogCancelClicked(this);
        }
    }

    /**
     * Both default to null, in which case no click handler is installed at all; subclasses
     * override them to return views from their layout.
     */
    protected View getCancelView(){
        return null;
    }

    protected View getOkView(){
        return null;
    }

    public void showProgressDialog() {
        View progressBarView = App.getInstance().getDialogManager().createProgressBar(activity, "", PROGRESS_BAR);
        // The found view must be a ViewGroup; the layout params the added view receives from it
        // decide which centering branch applies below.
        ViewGroup v = (ViewGroup)findViewById(getRootLayoutId());
        v.addView(progressBarView);

        ViewGroup.LayoutParams params = progressBarView.getLayoutParams();
        List<Integer> rules = new ArrayList<>();
        if(params instanceof RelativeLayout.LayoutParams){
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }else if (params instanceof LinearLayout.LayoutParams){
            ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;
        }
        progressBarView.setLayoutParams(params);
    }

    public void hideProgressBar() {
        // Removal is posted to the activity's UI thread, so this may be called from another
        // thread; it removes only a child with the id progressDialog and does nothing if there is
        // none.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) findViewById(getRootLayoutId());
                View progressView = parent.findViewById(R.id.progressDialog);
                if(progressView!=null){
                    parent.removeView(progressView);
                }
            }
        });
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;

    }

    @Override
    public void show() {
        if(activity !=null || isShowing()){
            super.show();
            App.getInstance().setCurrentDialog(this);
        }
    }

    @Override
    public void dismiss() {
        // Cleared before the framework dismiss; both button handlers reach this through dismiss.
        App.getInstance().setCurrentDialog(null);
        super.dismiss();
    }

    protected BaseFragmentActivity activity(){
        return activity;
    }

    public interface OnOkListener {
        void onOkClick(BaseDialog dlg);
    }

    public interface OnCanceledListener {
        void onCanceledClick(BaseDialog dlg);
    }

    public interface OnDialogClickListener {
        void onDialogConfirmClicked(BaseDialog dialog);

        void onDialogCancelClicked(BaseDialog dialog);
    }

}
