/*
 * Shows the app's message, alert and progress UI by two routes. Dialog windows are built from the
 * LTR or RTL message layout. Several of them show only while the app is foreground and the current
 * activity is at least STARTED; otherwise they re-post themselves every 500 ms. Progress overlays
 * and view-dialogs are plain views added to the activity's android.R.id.content FrameLayout and
 * found again by tag through getChildByTag, so a show and its hide must use the same tag. Button
 * and message texts fall back to string resources when the server translators are null or empty.
 */
package il.co.calrivia.mcdonalds.utils.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.dialogs.McMoneyAccumulationAmountDialog;
import il.co.calrivia.mcdonalds.dialogs.McdonaldsMsgDialog;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.Translators;

public class DialogHelper {
    /**
     * Tag that hideCustomDialog and hideDialog search for among the content root's children;
     * nothing in this class sets it, so whoever adds the custom view must.
     */
    public static final String CUSTOM_DIALOG_TAG = "CUSTOM_DIALOG";


    public static final String PROGRESS_BAR_TAG = "PROGESS_BAR";
    public static final String PROGRESS_BAR_VERIFY_TAG = "veriftTagProgressBar";
    public static final String PROGRESS_BAR_WITH_TEXT_TAG = "PROGESS_BAR_WITH_TEXT";
    public static final String PROGRESS_BAR_FOR_GPS = "PROGRESS_BAR_FOR_GPS";
    public static final String PROGRESS_BAR_STORE_MENU = "STORE_MENU_DIALOG";
    public static final String PROGRESS_BAR_LOAD_SCRATCH = "PROGRESS_BAR_LOAD_SCRATCH";
    /**
     * Groups all six progress tags; this class does not read it itself.
     */
    public static final String[] PROGRESS_BAR_ARRAY = {PROGRESS_BAR_TAG, PROGRESS_BAR_WITH_TEXT_TAG, PROGRESS_BAR_FOR_GPS, PROGRESS_BAR_VERIFY_TAG, PROGRESS_BAR_STORE_MENU,PROGRESS_BAR_LOAD_SCRATCH};
    public static final int NO_DIALOG_TYPE = -1;
    private BaseDialog baseDialog;

    /**
     * Uses the translated confirm label when translators exist and are non-empty, otherwise the
     * R.string.confirm resource; getNoInternetMessage follows the same fallback.
     */
    public static String getConfirmStringButton(Context context) {

        Translators translators = GetGeneralDeclarationResponse.getTranslators(context);
        String conirm = context.getResources().getString(R.string.confirm);
        if (translators != null && !translators.isEmpty()) {
            conirm = translators.getAlertsTranslate().getBtnConfirm();
        }
        return conirm;
    }


    /**
     * The shorter overloads pass a null button and a null dismiss listener, so the full version
     * builds its default confirm button.
     */
    public static void showDialog(final BaseApplication app, String title, String message) {
        showDialog(app, title, message, null);
    }

    public static void showDialog(final BaseApplication app, String title, String message, DialogButton positiveButton) {
        showDialog(app, title, message, positiveButton, null);
    }

    /**
     * Returns silently when there is no current activity or the message is empty; a null message
     * throws at isEmpty. The title reaches the dialog only on the caller-button branch, because
     * the default-button constructor takes no title.
     */
    public static void showDialog(final BaseApplication app, final String title, final String message, DialogButton positiveButton, DialogInterface.OnDismissListener onDismissListener) {
        if (app.getCurrentActivity() == null || message.isEmpty())
            return;


        final McdonaldsMsgDialog dialog;
        if (positiveButton != null) {
            dialog = new McdonaldsMsgDialog(app.getCurrentActivity(), message, title, positiveButton);
        } else {
            // Default button: translated confirm text, an empty second label and true as the third
            // argument; confirm just dismisses and cancel does nothing.
            positiveButton = new DialogButton(getConfirmStringButton(app), "", true, new OnDialogClickListener() {
                @Override
                public void onDialogConfirmClicked(BaseDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onDialogCancelClicked(BaseDialog dialog) {

                }
            });
            dialog = new McdonaldsMsgDialog(app.getCurrentActivity(), message, positiveButton);
        }

        // On the retry path this dialog is never shown; the listener is attached again to the
        // dialog that the retry builds.
        if (onDismissListener != null)
            dialog.setOnDismissListener(onDismissListener);

        // Shows only while the app is foreground and the current activity is at least STARTED;
        // otherwise it retries this method after a short delay, keeping the title, the button and
        // the dismiss listener.
        if (BaseApplication.isAppInForeground() && app.getCurrentActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            dialog.show();
        else {
            // A copy is needed because positiveButton was reassigned and the anonymous Runnable
            // can capture only effectively final locals. Since it is now non-null, the retry takes
            // the caller-button branch and passes the title to the dialog.
            DialogButton finalPositiveButton = positiveButton;
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, normally the main thread. Retries have no limit and repeat while the
            // conditions fail, each one re-checking that a current activity exists.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialog(app, title, message, finalPositiveButton, onDismissListener);
                }
            }, 500);
        }

    }

    /**
     * Builds the dialog from the button alone, so the title is carried into retries but never
     * shown. When showing is deferred, the returned instance is never shown, because each retry
     * builds its own dialog.
     */
    public static BaseDialog showTwoChoiceDialog(final BaseApplication app, final String title, final String message, final DialogButton dialogBtn) {
        if (app.getCurrentActivity() == null || message.isEmpty())
            return null;

        final McdonaldsMsgDialog dialog = new McdonaldsMsgDialog(app.getCurrentActivity(), message, dialogBtn);
        // Cancelability follows the button, so the back key closes the dialog only when the
        // DialogButton allows it.
        dialog.setCancelable(dialogBtn.isCancelable() ? true : false);
        if (BaseApplication.isAppInForeground() && app.getCurrentActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            dialog.show();
        else {
            // retry once the app is back in the foreground
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTwoChoiceDialog(app, title, message, dialogBtn);
                }
            }, 500);
        }
        return dialog;
    }

    /**
     * Same flow as showTwoChoiceDialog except the title is passed to the dialog; the same rule
     * about the returned instance applies when showing is deferred.
     */
    public static BaseDialog showTwoChoiceTitleDialog(final BaseApplication app, final String title, final String message, final DialogButton dialogBtn) {
        if (app.getCurrentActivity() == null || message.isEmpty())
            return null;


        final McdonaldsMsgDialog dialog = new McdonaldsMsgDialog(app.getCurrentActivity(), message, title, dialogBtn);
        dialog.setCancelable(dialogBtn.isCancelable() ? true : false);
        if (BaseApplication.isAppInForeground() && app.getCurrentActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            dialog.show();
        else {
            // retry once the app is back in the foreground
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTwoChoiceTitleDialog(app, title, message, dialogBtn);
                }
            }, 500);

        }
        return dialog;
    }


    /**
     * Puts an arbitrary view over the activity's content and fades it in; removeViewAsDialog
     * undoes it, and getChildByTag(root, dialog) can find it because of the self tag.
     */
    public static void showViewAsDialog(Activity activity, View dialog) {
        FrameLayout rootLayout = ((FrameLayout) activity.findViewById(android.R.id.content));

        dialog.setTag(dialog); //set the view to be its own tag
        rootLayout.addView(dialog);

        ViewUtils.fadeIn(dialog);
    }

    /**
     * The fade-out starts right away, while removal is queued on the root's message queue and then
     * routed through runOnUiThread, so the view is still attached when this returns. Clearing the
     * root's click listener drops the click blocker that createProgressBar installs.
     */
    public static void removeViewAsDialog(Activity activity, final View dialog) {
        final FrameLayout rootLayout = ((FrameLayout) activity.findViewById(android.R.id.content));

        rootLayout.setOnClickListener(null);
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootLayout.removeView(dialog);
                    }
                });
            }
        });

        ViewUtils.fadeOut(dialog);
    }


    public static void showProgressDialog(BaseFragmentActivity activity) {
        showProgressDialog(activity, PROGRESS_BAR_TAG);
    }

    /**
     * Passes an empty title, so the progress layout keeps its message hidden.
     */
    public static void showProgressDialog(BaseFragmentActivity activity, String tag) {
        showProgressWithTextDialog(activity, "", tag);
    }

    /**
     * Adds the overlay only when createProgressBar returns one, which it does not when a child
     * with the same tag is already present, so repeated calls leave one overlay per tag. The
     * current BaseDialog, if any, is also told to show its own progress, since a dialog window
     * sits above the activity's content.
     */
    public static void showProgressWithTextDialog(BaseFragmentActivity activity, String title, String tag) {
        LoggingHelper.d("hideProgressDialog + showProgressWithTextDialog");
        if (activity == null)
            return;

        View progressBar = createProgressBar(activity, title, tag);
        if (activity != null && progressBar != null) {
            FrameLayout rootLayout = ((FrameLayout) activity.findViewById(android.R.id.content));

            rootLayout.addView(progressBar);
        }
        BaseDialog gDialog = activity.app().getCurrentDialog();
        if (gDialog != null) {
            gDialog.showProgressDialog();
        }

    }

    /**
     * Returns null for a null activity or when a child with this tag exists; otherwise inflates
     * the LTR or RTL progress layout, tags it, loads the loader animation into progressBar1 and
     * starts a 200 ms fade-in. It does not attach the view, yet it installs the click blocker on
     * the root before the caller adds it.
     */
    public static View createProgressBar(Activity activity, String title, String tag) {
        if (activity == null)
            return null;

        View dialog;
        FrameLayout rootLayout = ((FrameLayout) activity.findViewById(android.R.id.content));
        View childByTag = getChildByTag(rootLayout, tag);
        if (childByTag != null) {
            if (childByTag.getTag().equals(tag)) {
                return null;
            }
        }

        if (App.getInstance().getTimeManager().isLTR()) {
            dialog = View.inflate(activity, R.layout.progress_communication_ltr, null);
        } else {
            dialog = View.inflate(activity, R.layout.progress_communication, null);
        }
        ImageView progressbar1 = (ImageView) dialog.findViewById(R.id.progressBar1);
        dialog.setTag(tag);

        // With a non-empty title, the container gets the dialog background and is stretched to
        // MATCH_PARENT both ways, and the message view shows the title; with a null or empty title
        // the layout stays as inflated.
        if (title != null && !title.isEmpty()) {
            View severConectionProgressBar = dialog.findViewById(R.id.severConectionProgressBar);
            severConectionProgressBar.setBackground(App.getInstance().getResources().getDrawable(R.drawable.dialog_background));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) severConectionProgressBar.getLayoutParams();
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            severConectionProgressBar.setLayoutParams(layoutParams);
            TextView msg = ((TextView) dialog.findViewById(R.id.message));
            msg.setVisibility(View.VISIBLE);
            msg.setText(title);
        }

        //stop click event for disable user click, while progress shows on activity
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Both the disk cache and the memory cache are skipped, so the loader drawable is loaded
        // again for every overlay.
        Glide.with(App.getInstance()).load(R.drawable.new_mcloader).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).skipMemoryCache(true).into(progressbar1);

        dialog.startAnimation(AnimationUtils.fadeIn(200));
        return dialog;
    }

    public static void hideProgressDialog(BaseFragmentActivity activity) {
        hideProgressDialog(activity, PROGRESS_BAR_TAG);
    }

    /**
     * Only the first child with the tag is removed, and removal is posted, so the view is still
     * attached when this returns. The root's click listener is cleared only when such a view is
     * found, while the current dialog's progress bar is hidden either way.
     */
    public static void hideProgressDialog(BaseFragmentActivity activity, String tag) {
        if (activity == null)
            return;

        LoggingHelper.d("hideProgressDialog");
        final FrameLayout rootLayout = ((FrameLayout) activity.findViewById(android.R.id.content));
        final View viewByTag = getChildByTag(rootLayout, tag);
        if (viewByTag != null) {

            rootLayout.setOnClickListener(null);
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    rootLayout.removeView(viewByTag);
                }
            });
        }
        BaseDialog gDialog = activity.app().getCurrentDialog();
        if (gDialog != null) {
            gDialog.hideProgressBar();
        }
    }

    /**
     * Scans direct children only and returns the first whose tag equals the given one; null tags
     * are skipped. Null comes back when nothing matches or there are no children. Example: for
     * children tagged null and PROGRESS_BAR_TAG's value, a search for PROGRESS_BAR_TAG returns the
     * child at index 1.
     */
    public static View getChildByTag(FrameLayout view, Object tag) {
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Object tag1 = view.getChildAt(i).getTag();
            if (tag1 != null) {
                if (tag1.equals(tag)) {
                    return view.getChildAt(i);
                }
            }
        }
        return null;
    }


    /**
     * Unlike hideProgressDialog, the fade-out and the removal run in the same posted task, so
     * removal does not wait for the 500 ms fade.
     */
    public static void hideCustomDialog(Activity activity) {

        final FrameLayout rootLayout = ((FrameLayout) activity.findViewById(android.R.id.content));
        final View viewByTag = getChildByTag(rootLayout, CUSTOM_DIALOG_TAG);
        if (viewByTag != null) {

            rootLayout.setOnClickListener(null);
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    viewByTag.startAnimation(AnimationUtils.fadeOut(500, viewByTag));
                    rootLayout.removeView(viewByTag);
                }
            });
        }

    }

    public static void showNoNetworkDialog(final Activity activity) {
        showNoNetworkDialog(activity,false);
    }
    /**
     * Shows a non-cancelable single-button alert with the no-internet text; when closeActivity is
     * true, the confirm tap also finishes the activity. Any exception while building or showing is
     * saved through FileUtils instead of propagating.
     */
    public static void showNoNetworkDialog(final Activity activity,boolean closeActivity) {
        if (activity == null) {
            return;
        }
        try {

            final String confirm = getNoInternetMessage(activity);
            View dialog;
            boolean isLTR = App.getInstance().getTimeManager().isLTR();

            if (isLTR) {
                dialog = LayoutInflater.from(activity).inflate(R.layout.dialog_mcdonalds_msg_ltr, null);
            } else {
                dialog = LayoutInflater.from(activity).inflate(R.layout.dialog_mcdonalds_msg, null);
            }
            ContinueButtonView btnConfirm = dialog.findViewById(R.id.btnConfirm);
            ContinueButtonView btnCancel = dialog.findViewById(R.id.btnCancel);
            InmanageTextView tvContent = (InmanageTextView) dialog.findViewById(R.id.tvContent);
            // The shared message layout has two buttons; hiding cancel and calling showOneButton
            // leaves one centered confirm button.
            btnCancel.setVisibility(View.GONE);

            btnConfirm.setText(getConfirmStringButton(activity));
            tvContent.setText(confirm);


            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setCancelable(false);
            // Zero spacing lets the custom layout fill the dialog without the default padding
            // around the view.
            alertDialog.setView(dialog, 0,0,0,0);

            showOneButton(btnConfirm);
            alertDialog.show();


            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel rather than dismiss, which would also notify a cancel listener; none
                    // is set here.
                    alertDialog.cancel();
                    if(closeActivity){
                        activity.finish();
                    }
                }
            });
        } catch (Exception e) {
            FileUtils.saveException(activity, e, LoggingHelper.getMethodName());
        }
    }


    /**
     * Returns only for an empty title; a null title is not filtered. The layout is inflated from
     * the application context, while the dialog is built on the current activity and shown at
     * once, with no foreground check.
     */
    public static void showAlertDialog(BaseApplication app, String alertTitle) {
        if (alertTitle != null && alertTitle.isEmpty()) {
            return;
        }
        View dialog;
        // The confirm text comes from getConfirmStringButton, which checks the translators for
        // null or empty before use.
        String confirmText = getConfirmStringButton(app);
        boolean isLTR = App.getInstance().getTimeManager().isLTR();

        if (isLTR) {
            dialog = LayoutInflater.from(app).inflate(R.layout.dialog_mcdonalds_msg_ltr, null);
        } else {
            dialog = LayoutInflater.from(app).inflate(R.layout.dialog_mcdonalds_msg, null);
        }
        ContinueButtonView btnConfirm = dialog.findViewById(R.id.btnConfirm);
        ContinueButtonView btnCancel = dialog.findViewById(R.id.btnCancel);
        InmanageTextView tvContent = (InmanageTextView) dialog.findViewById(R.id.tvContent);
        btnCancel.setVisibility(View.GONE);

        btnConfirm.setText(confirmText);
        tvContent.setText(alertTitle);

        final AlertDialog alertDialog = new AlertDialog.Builder(app.getCurrentActivity()).create();
        alertDialog.setCancelable(false);
        alertDialog.setView(dialog, 0,0,0,0);
        showOneButton(btnConfirm);
        alertDialog.show();

        // Must follow show(), since only then is the inflated view attached to the dialog window,
        // whose ancestors get their backgrounds replaced.
        setNonBackgroundView(dialog.getParent());

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    public static void showHoloLightAlertDialog(BaseApplication app, String alertTitle) {
        showHoloLightAlertDialog(app, alertTitle, null);
    }

    public static void showHoloLightAlertDialog(BaseFragmentActivity activity, String alertTitle) {
        showHoloLightAlertDialog(activity, alertTitle, null);
    }

    /**
     * These overloads resolve the current activity first; a null activity ends in the early return
     * of the full version.
     */
    public static void showHoloLightAlertDialog(BaseApplication app, String alertTitle, DialogInterface.OnClickListener onClickListener) {
        showHoloLightAlertDialog(app.getCurrentActivity(), alertTitle, onClickListener);
    }

    public static void showHoloLightAlertDialog(BaseFragmentActivity activity, String alertTitle, final DialogInterface.OnClickListener onClickListener) {
        showHoloLightAlertDialog(activity, alertTitle, 2008, onClickListener);
    }

    /**
     * Requires a non-empty title and a non-null activity. Hides cancel and the center view, so
     * only the centered confirm button remains, and disables both back-key and outside-touch
     * cancel.
     */
    public static void showHoloLightAlertDialog(BaseFragmentActivity activity, String alertTitle, int aWindowType, final DialogInterface.OnClickListener onClickListener) {
        if (alertTitle == null || alertTitle.isEmpty() || activity == null) {
            return;
        }

        String confirmText = getConfirmStringButton(activity);

        if (aWindowType == 2003) {
            activity.getApplicationContext();

        }

        View dialog;
        boolean isLTR = App.getInstance().getTimeManager().isLTR();

        if (isLTR) {
            dialog = LayoutInflater.from(activity).inflate(R.layout.dialog_mcdonalds_msg_ltr, null);
        } else {
            dialog = LayoutInflater.from(activity).inflate(R.layout.dialog_mcdonalds_msg, null);
        }
        ContinueButtonView btnConfirm = dialog.findViewById(R.id.btnConfirm);
        ContinueButtonView btnCancel = dialog.findViewById(R.id.btnCancel);
        InmanageTextView tvContent = dialog.findViewById(R.id.tvContent);
        View centerView = dialog.findViewById(R.id.centerView);
        btnCancel.setVisibility(View.GONE);
        centerView.setVisibility(View.GONE);

        btnConfirm.setText(confirmText);
        tvContent.setText(alertTitle);

        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(dialog, 0,0,0,0);

        showOneButton(btnConfirm);

        // While deferred, it retries every 500 ms and stops once the activity reaches DESTROYED;
        // each retry rebuilds the layout and dialog.
        if (BaseApplication.isAppInForeground() && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            alertDialog.show();
        } else{
            // retry once the app is back in the foreground
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED)
                        showHoloLightAlertDialog(activity, alertTitle, aWindowType, onClickListener);
                }
            }, 500);
            // Returning here leaves the background clearing and the click wiring to the retry that
            // actually shows a dialog; this instance is dropped.
            return;
        }


        setNonBackgroundView(dialog.getParent());

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                if (onClickListener != null) {
                    // Runs after dismiss, passing the dialog and a fixed which value of 1.
                    onClickListener.onClick(alertDialog, 1);
                }
            }
        });

    }

    /**
     * Recursion walks up View ancestors and ends at the first parent that is not a View, the
     * window's root.
     */
    private static void setNonBackgroundView(ViewParent viewParent) {
        if (viewParent != null && viewParent instanceof View) {
            ((View) viewParent).setBackgroundColor(android.R.color.transparent);

            ViewParent parent = viewParent.getParent();
            setNonBackgroundView(parent);
        }
    }

    /**
     * Replaces the button's layout params with centered WRAP_CONTENT ones and then sets their
     * width to dialog_button_width. The width lands on the object already set, so the layout pass
     * requested by setLayoutParams uses it. CENTER_HORIZONTAL takes effect only inside a
     * RelativeLayout parent. Adds 5 dp of horizontal padding on both sides.
     */
    public static void showOneButton(View btnConfirm) {
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        btnConfirm.setLayoutParams(layoutParams1);
        layoutParams1.width = btnConfirm.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_button_width);
        int paddingInPX = ScreenUtils.convertDpToPixel(btnConfirm.getContext(), 5);
        btnConfirm.setPadding(paddingInPX, 0, paddingInPX, 0);
    }

    /**
     * Empty message returns and a null message throws. cancelStr is shown on the btnConfirm view,
     * which reports true, and confirmStr on btnCancel, which reports false. Spacing of -5 on each
     * side lets the view extend past the dialog's default content edges. No foreground check is
     * made.
     */
    public static void showTwoChoiceAlert(BaseApplication app, String alertTitle, String message, String cancelStr, String confirmStr, final OnAlertClickListener listener) {
        if (message.isEmpty()) {
            return;
        }
        View dialog;
        boolean isLTR = App.getInstance().getTimeManager().isLTR();

        if (isLTR) {
            dialog = LayoutInflater.from(app).inflate(R.layout.dialog_mcdonalds_msg_ltr, null);
        } else {
            dialog = LayoutInflater.from(app).inflate(R.layout.dialog_mcdonalds_msg, null);
        }
        ContinueButtonView btnConfirm = dialog.findViewById(R.id.btnConfirm);
        ContinueButtonView btnCancel = dialog.findViewById(R.id.btnCancel);
        InmanageTextView tvContent = (InmanageTextView) dialog.findViewById(R.id.tvContent);

        btnConfirm.setText(cancelStr);
        btnCancel.setText(confirmStr);
        tvContent.setText(message);

        final AlertDialog alertDialog = new AlertDialog.Builder(app.getCurrentActivity()).create();
        alertDialog.setCancelable(false);

        alertDialog.setView(dialog, -5, -5, -5, -5);
        alertDialog.show();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it sees the dialog still showing.
                if (listener != null) {
                    listener.onAlertClickListener(true);
                }
                alertDialog.dismiss();

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlertClickListener(false);
                }
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Same fallback as getConfirmStringButton, but for the no-network text.
     */
    public static String getNoInternetMessage(Context context) {

        Translators translators = GetGeneralDeclarationResponse.getTranslators(context);
        String string = context.getResources().getString(R.string.no_network_message);
        if (translators != null && !translators.isEmpty()) {
            string = translators.getAlertsTranslate().getMessageNoInternet();
        }
        return string;
    }


    /**
     * In showTwoChoiceAlert, receives true from the btnConfirm view and false from btnCancel.
     */
    public interface OnAlertClickListener {
        void onAlertClickListener(boolean clicked);
    }

    /**
     * Shows the accumulation-amount dialog at once when a current activity exists, with no
     * foreground check or retry.
     */
    public static void showMcDonaldsMoneyDialog(BaseApplication app, String title, String message, DialogButton dialogBtn) {
        if (app.getCurrentActivity() != null) {
            McMoneyAccumulationAmountDialog dialog = new McMoneyAccumulationAmountDialog(app.getCurrentActivity(), title, message, dialogBtn);
            dialog.show();
        }
    }


    /**
     * Same steps as hideCustomDialog; it reads no instance state.
     */
    public void hideDialog(BaseFragmentActivity activity) {
        final FrameLayout rootLayout = ((FrameLayout) activity.findViewById(android.R.id.content));
        final View viewByTag = getChildByTag(rootLayout, CUSTOM_DIALOG_TAG);
        if (viewByTag != null) {

            rootLayout.setOnClickListener(null);
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    viewByTag.startAnimation(AnimationUtils.fadeOut(500, viewByTag));
                    rootLayout.removeView(viewByTag);
                }
            });
        }
    }
}
