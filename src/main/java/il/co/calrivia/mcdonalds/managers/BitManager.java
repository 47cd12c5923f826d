/*
 * Carries a payment through five steps: a payment request, opening the returned application link
 * with an ACTION_VIEW intent, polling the payment status on a timer, a finishing request, and the
 * finish. Input comes from the Bundle given to startProcess, and progress is reported to a
 * serializable OnBitPaymentListener. Control returns from the opened link in one of two ways.
 * onNewIntent stores the query as the session deep link and finishes, while onActivityStart
 * restarts polling. Both of these, and the timer, lead to finishPayment; failures and a confirmed
 * back press lead to cancelProcess.
 */
package il.co.calrivia.mcdonalds.managers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.fragments.BitFragment;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.server_requests.CancelBitPaymentServerRequest;
import il.co.calrivia.mcdonalds.server_requests.DoPaymentServerRequest;
import il.co.calrivia.mcdonalds.server_requests.FinishBitPayment;
import il.co.calrivia.mcdonalds.server_requests.GetPaymentStatusServerRequest;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse;
import il.co.calrivia.mcdonalds.server_responses.FinishBitPaymentResponse;
import il.co.calrivia.mcdonalds.server_responses.GetPaymentStatusResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BitManager extends BaseProcessManager {

    /**
     * Bundle keys read by onStartProcess; a field is overwritten only when its key is present, so
     * absent keys keep values from an earlier run of this single instance.
     */
    public static final String KEY_ON_BIT_PAYMENT_LISTENER = "onBitPaymentListener ";
    public static final String KEY_BIT_SAMPLING_PARAMS = "bitSamplingParams";
    public static final String KEY_PAYMENT_ID = "paymentId";
    public static final String KEY_TYPE = "type";
    public static final String KEY_IS_USE_MCMONEY = "isUseMcmoney";
    public static final String KEY_IS_CONTINUE = "is_continue";
    private static final String TAG = "bit_payment";
    /**
     * Steps run from DO_PAYMENT_STEP (1) to FINISH_STEP (5), and onStepChanged dispatches on them.
     */
    private static final int DO_PAYMENT_STEP = 1;
    private static final int OPEN_BIT_DEEPLINK_STEP = 2;
    private static final int SAMPLE_BIT_RESPONSE_STEP = 3;
    private static final int FINISH_PAYMENT_STEP = 4;
    private static final int FINISH_STEP = 5;
    private static final int SORT_ORDER = 21;
    /**
     * Status codes returned by the payment-status request; any other value leaves the timer
     * polling.
     */
    private static final int PAYMENT_STATUS_SUCCESS = 1;
    private static final int PAYMENT_STATUS_FAILED = 2;
    /**
     * Single shared instance, created on the first getInstance call with the App given then.
     */
    private static BitManager bitManager;
    /**
     * Start delay, interval and maximum polling time; pullBitPaymentStatus reads it, so the start
     * Bundle should supply it.
     */
    private BitSamplingParams bitSamplingParams;
    /**
     * Clock time with server offset, in ms, taken when the link was opened; the polling start and
     * deadline are measured from it.
     */
    private long startSampleTimeStamp;
    /**
     * Null whenever polling is stopped; pullBitPaymentStatus creates a new one on demand.
     */
    private Timer timer;
    /**
     * Latest payment response, holding the link and payment id that later steps use. The finishing
     * response replaces it, and a failed status or finish clears it.
     */
    private DoPaymentResponse doPaymentResponse;
    private OnBitPaymentListener onBitPaymentListener;
    private String paymentId, type;
    private boolean isUseMcmoney, isContinue = false;
    /**
     * Confirmation dialog opened from onBackPressed; dismissed and cleared on cancel or finish.
     */
    private BaseDialog baseDialog;

    protected BitManager(App app) {
        super(app);
    }

    public static BitManager getInstance(App app) {
        if (bitManager == null) {
            bitManager = new BitManager(app);
        }
        return bitManager;
    }

    @Override
    protected void onStartProcess() {
        super.onStartProcess();

        if (getBundle().containsKey(KEY_BIT_SAMPLING_PARAMS)) {
            bitSamplingParams = (BitSamplingParams) getBundle().getSerializable(KEY_BIT_SAMPLING_PARAMS);
        }
        if (getBundle().containsKey(KEY_PAYMENT_ID)) {
            paymentId = getBundle().getString(KEY_PAYMENT_ID);
        }
        if (getBundle().containsKey(KEY_TYPE)) {
            type = getBundle().getString(KEY_TYPE);
        }
        if (getBundle().containsKey(KEY_IS_USE_MCMONEY)) {
            isUseMcmoney = getBundle().getBoolean(KEY_IS_USE_MCMONEY);
        }
        if (getBundle().containsKey(KEY_IS_CONTINUE)) {
            isContinue = getBundle().getBoolean(KEY_IS_CONTINUE);
        }
        if (getBundle().containsKey(KEY_ON_BIT_PAYMENT_LISTENER)) {
            onBitPaymentListener = (OnBitPaymentListener) getBundle().getSerializable(KEY_ON_BIT_PAYMENT_LISTENER);
        }

        // The process begins with the payment request, sent with no token or data. If the reply
        // has no bit data the process is cancelled; otherwise nextStep moves from 1 to 2, which
        // opens the link.
        doPayment(paymentId, null, null, false, new OnPaymentSuccessListener() {
            @Override
            public void onPaymentSuccess() {
                if (doPaymentResponse.getBitData() != null) {
                    nextStep();
                } else {
                    cancelProcess();
                }
            }
        });
    }

    @Override
    protected void onStepChanged(int lastStep, int currentStepIndex, boolean isNext, Bundle bundle) {
        super.onStepChanged(lastStep, currentStepIndex, isNext, bundle);

        // Step 1 is only ever the start value and does nothing here; steps 2 to 5 are reached
        // through nextStep.
        switch (currentStepIndex) {
            case DO_PAYMENT_STEP:
                break;
            case OPEN_BIT_DEEPLINK_STEP:
                // Guards against reaching this step without a payment response, in which case
                // there is no link to open.
                if (doPaymentResponse == null) {
                    cancelProcess();
                } else {
                    loadBitUrl(doPaymentResponse.getBitData().getApplicationLink());
                }
                break;
            case SAMPLE_BIT_RESPONSE_STEP:
                // Polls with the payment id from the response's bit data, not the one from the
                // Bundle.
                pullBitPaymentStatus(type, doPaymentResponse.getBitData().getPaymentId());
                break;
            case FINISH_PAYMENT_STEP:
                // Reached when a SUCCESS status moves polling from step 3 to 4.
                finishPayment();
                break;
            case FINISH_STEP:
                // Reached after a successful finishing request, whose callback sets step 4 and
                // calls nextStep.
                finishProcess();
                break;
        }
    }

    @Override
    protected void onFinishProcess() {
        super.onFinishProcess();

        if(baseDialog != null){
            baseDialog.dismiss();
            baseDialog = null;
        }
        // Polling stops before the listener is told, so no further status request goes out after
        // the finish.
        stopPullBitPaymentStatus();

        if (onBitPaymentListener != null) {
            // The listener gets the last stored response and is then dropped, so finish is
            // reported once.
            onBitPaymentListener.finish(doPaymentResponse);
            onBitPaymentListener = null;
        }

        // With both the deep link and the response cleared, the next onActivityStart does not
        // restart polling.
        app.getCurrentSessionData().setDeepLink(null);
        doPaymentResponse = null;

    }

    @Override
    protected void onCancelProcess() {
        super.onCancelProcess();

        if(baseDialog != null){
            baseDialog.dismiss();
            baseDialog = null;
        }
        setCurrentStepIndex(FINISH_STEP);

        // On cancel the listener hears cancel here and then finish from onFinishProcess, in that
        // order, since it is not cleared here.
        if (onBitPaymentListener != null) {
            onBitPaymentListener.cancel();
        }
    }

    @Override
    public AppManager.ProcessTypeEnum getProcessType() {
        return AppManager.ProcessTypeEnum.BIT_PAYMENT;
    }

    @Override
    public void onActivityStop(BaseFragmentActivity activity) {
        super.onActivityStop(activity);
        // Polling stops while the activity is stopped, such as while the opened link is in front,
        // and onActivityStart resumes it.
        stopPullBitPaymentStatus();
    }

    @Override
    public void onActivityStart(BaseFragmentActivity activity) {
        super.onActivityStart(activity);
        // Polling resumes only mid-payment, when a response exists, and only when no deep link has
        // arrived; a non-empty deep link means onNewIntent has already called finishPayment.
        if (doPaymentResponse != null &&
                (app.getCurrentSessionData().getDeepLink() == null || app.getCurrentSessionData().getDeepLink().isEmpty())) {
            // Setting step 3 lets a SUCCESS status advance to step 4 and finishPayment.
            setCurrentStepIndex(SAMPLE_BIT_RESPONSE_STEP);
            pullBitPaymentStatus(type, doPaymentResponse.getBitData().getPaymentId());
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Acts only while MainActivity is current and this is the app manager's active process
        // type.
        if (app.getCurrentActivity() instanceof MainActivity &&
                app.getAppManager().getProccessType() == getProcessType()) {
            if (intent != null && intent.getData() != null &&
                    intent.getData().getQuery() != null && !intent.getData().getQuery().isEmpty()) {
                // The whole query string is stored as the deep link, and finishPayment later looks
                // for "data=" in it.
                app.getCurrentSessionData().setDeepLink(intent.getData().getQuery());
                finishPayment();
            }
        }
    }

    @Override
    public void onActivityCreate(BaseFragmentActivity activity) {
        super.onActivityCreate(activity);
    }

    /**
     * Sends the payment request.
     *
     * @param paymentId              the transaction ID.
     * @param tokenID                the token ID.
     * @param showMessage            show results message.
     * @param onPaymentSuccessListener success listener.
     */
    private void doPayment(String paymentId, final String tokenID, String data, boolean showMessage,
                           final OnPaymentSuccessListener onPaymentSuccessListener) {

        DoPaymentServerRequest doPaymentServerRequest = new DoPaymentServerRequest(app, paymentId, tokenID,
                data, this.isUseMcmoney, isContinue,
                showMessage, false, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object responseObject) {
                // Stored before the callback runs, so the callback can read its bit data.
                doPaymentResponse = (DoPaymentResponse) responseObject;
                if (onPaymentSuccessListener != null) {
                    onPaymentSuccessListener.onPaymentSuccess();
                }
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                // Any failure of the payment request cancels the whole process.
                cancelProcess();
            }
        });
        app.sendRequest(doPaymentServerRequest);

    }

    /**
     * Sends the finishing request with the given payment id, token id and data. On success it
     * replaces doPaymentResponse with the response carried inside the reply and then calls the
     * success listener.
     */
    private void finishDoPayment(String paymentId, final String tokenID, String data, boolean showMessage,
                                 final OnPaymentSuccessListener onPaymentSuccessListener) {

        FinishBitPayment finishBitPayment = new FinishBitPayment(app, paymentId, tokenID,
                data, this.isUseMcmoney,
                showMessage, false, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object responseObject) {

                // The order status url is read from the previous response before the next lines
                // replace it.
                app.getCurrentSessionData().getCurrentOrder().setOrderStatusUrl(doPaymentResponse.getOrderStatusUrl());

                FinishBitPaymentResponse finishBitPaymentResponse = (FinishBitPaymentResponse) responseObject;
                doPaymentResponse = finishBitPaymentResponse.getDoPaymentResponse();

                if (onPaymentSuccessListener != null) {
                    onPaymentSuccessListener.onPaymentSuccess();
                }
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                // A failure with a null error message is ignored; the process neither cancels nor
                // advances.
                if (errorMessage != null) {
                    cancelProcess();
                }
            }
        });
        app.sendRequest(finishBitPayment);
    }

    private void loadBitUrl(String url) {

        if (onBitPaymentListener != null) {
            // The listener is told before the link opens.
            onBitPaymentListener.callDeepLink();
        }
        DialogHelper.hideProgressDialog(app.getCurrentActivity());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        app.getCurrentActivity().startActivity(intent);
        // Recorded after the activity is started, and the polling start and deadline are counted
        // from this instant.
        startSampleTimeStamp = TimeManager.getCurrentTimeWithOffestInMili(app);
        // Moves from step 2 to 3, which starts polling.
        nextStep();
    }

    private void pullBitPaymentStatus(final String type, final String paymentId) {

        // startDelay, maxTime and intervalLength are already in milliseconds (the general
        // declaration multiplies the server's seconds by 1000). E.g. start at T with startDelay
        // 5000 gives the first poll at T+5000.
        final long startPaymentTimeStamp = startSampleTimeStamp + bitSamplingParams.getStartDelay();
        // With startDelay 5000, interval 3000 and maxTime 60000, ticks fall at T+5000, T+8000 and
        // so on; the first tick at or after T+60000 ends polling.
        final long maxWaitTime = (startSampleTimeStamp + bitSamplingParams.getMaxTime());
        // An existing timer is reused; it is null after stopPullBitPaymentStatus.
        if (timer == null) {
            timer = new Timer();
        }
        // Timer.schedule with a Date runs at fixed delay, and a start time already in the past
        // runs the first tick at once. Ticks run on the timer's own thread, not the main thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Polling goes on until the current time reaches maxWaitTime, unless a status
                // reply, cancel or finish stops it first.
                if (TimeManager.getCurrentTimeWithOffestInMili(app) < maxWaitTime && (app.getCurrentSessionData().getDeepLink() == null || app.getCurrentSessionData().getDeepLink().isEmpty())) {
                    sendGetPaymentStatusServerRequest(type, paymentId);
                } else {
                    // At the deadline, or when a deep link has arrived, a non-empty deep link
                    // leads to finishPayment and no deep link cancels the process.
                    if (app.getCurrentSessionData().getDeepLink() != null && !app.getCurrentSessionData().getDeepLink().isEmpty()) {
                        finishPayment();
                    } else {
                        cancelProcess();
                    }


                }
            }
        }, new Date(startPaymentTimeStamp), bitSamplingParams.getIntervalLength());

    }

    public void stopPullBitPaymentStatus() {
        try {
            if (timer != null) {
                // A cancelled Timer cannot schedule again, so after cancel and purge the field is
                // nulled and the next poll creates a new one.
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops polling, then after 1000 ms on the main looper sends the finishing request; the
     * delayed task stops polling again, which also covers a timer started during the delay.
     */
    private void finishPayment() {
        stopPullBitPaymentStatus();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopPullBitPaymentStatus();
                // The text after the first "data=" is sent as data: a query "id=7&data=AB12"
                // splits into "id=7&" and "AB12". A query ending in "data=" splits to a single
                // element, and in that case, or when the response's payment id is missing, nothing
                // is sent and the step stays where it is.
                if (app.getCurrentSessionData().getDeepLink() != null &&
                        !app.getCurrentSessionData().getDeepLink().isEmpty() &&
                        app.getCurrentSessionData().getDeepLink().contains("data=")) {
                    String[] split = app.getCurrentSessionData().getDeepLink().split("data=");
                    if (split != null && split.length > 1 && split[1] != null && !split[1].isEmpty() &&
                            doPaymentResponse != null && doPaymentResponse.getBitData() != null &&
                            doPaymentResponse.getBitData().getPaymentId() != null && !doPaymentResponse.getBitData().getPaymentId().isEmpty()) {
                        finishDoPayment(paymentId, doPaymentResponse.getBitData().getPaymentId(),
                                split[1], true, new OnPaymentSuccessListener() {
                                    @Override
                                    public void onPaymentSuccess() {
                                        // Emptied, which the deep-link checks treat like null;
                                        // then step 4 is set so that nextStep lands on 5 and
                                        // finishes.
                                        app.getCurrentSessionData().setDeepLink("");
                                        setCurrentStepIndex(FINISH_PAYMENT_STEP);
                                        nextStep();
                                    }
                                });
                    }
                } else {
                    // With no deep link, as after a SUCCESS status from polling, no data is sent,
                    // and the token id falls back to the Bundle's payment id when there is no
                    // response.
                    finishDoPayment(paymentId, doPaymentResponse != null ? doPaymentResponse.getBitData().getPaymentId() : paymentId,
                            null, true, new OnPaymentSuccessListener() {
                                @Override
                                public void onPaymentSuccess() {
                                    setCurrentStepIndex(FINISH_PAYMENT_STEP);
                                    nextStep();
                                }
                            });
                }
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // Acts only before the final step and while BitFragment is showing. Polling is paused
        // while the dialog is open.
        if (getCurrentStep() < FINISH_STEP && app.getCurrentActivity().getFragmentShowing() instanceof BitFragment) {
            stopPullBitPaymentStatus();

            baseDialog = DialogHelper.showTwoChoiceTitleDialog(app, "", "האם אתה בטוח שברצונך לבטל את התשלום בביט?",
                    new DialogButton("כן", "לא", false, new OnDialogClickListener() {
                        @Override
                        public void onDialogConfirmClicked(BaseDialog baseDialog) {
                            // Confirming sends the server cancel request, and the process is
                            // cancelled only if that request succeeds.
                            if (doPaymentResponse != null && doPaymentResponse.getBitData() != null &&
                                    doPaymentResponse.getBitData().getPaymentId() != null) {
                                sendCancelBitPaymentServerRequest(doPaymentResponse.getBitData().getPaymentId());
                            }
                        }

                        @Override
                        public void onDialogCancelClicked(BaseDialog baseDialog) {
                            // Declining restarts polling from the same sampling time, so the
                            // deadline does not move.
                            if (doPaymentResponse != null && doPaymentResponse.getBitData() != null &&
                                    doPaymentResponse.getBitData().getPaymentId() != null) {
                                pullBitPaymentStatus(type, doPaymentResponse.getBitData().getPaymentId());

                            }
                        }
                    }));
        }
    }

    private void sendGetPaymentStatusServerRequest(String type, String paymentId) {

        GetPaymentStatusServerRequest getPaymentStatusServerRequest = new GetPaymentStatusServerRequest(app, type, paymentId, false,
                new OnServerRequestDoneListener() {
                    @Override
                    public void onSuccess(String requestName, Object responseObject) {
                        // SUCCESS advances only when no deep link has arrived, because a deep link
                        // means finishPayment is already running.
                        int paymentStatus = ((GetPaymentStatusResponse)responseObject).getPaymentStatus();
                        switch(paymentStatus){
                            case PAYMENT_STATUS_SUCCESS:
                                if(app.getCurrentSessionData().getDeepLink() == null || app.getCurrentSessionData().getDeepLink().isEmpty()){
                                    nextStep();
                                }
                                break;
                            case PAYMENT_STATUS_FAILED:
                                doPaymentResponse = null;
                                cancelProcess();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                        // A failure with error id 1904 is ignored and polling goes on; any other
                        // failure, including one with a null error, cancels.
                        if (errorMessage == null || errorMessage.getErrorId() != 1904) {
                            cancelProcess();
                        }
                    }
                });
        app.sendRequest(getPaymentStatusServerRequest);
    }

    private void sendCancelBitPaymentServerRequest(String paymentId) {

        CancelBitPaymentServerRequest cancelBitPaymentServerRequest = new CancelBitPaymentServerRequest(app, paymentId, false,
                new OnServerRequestDoneListener() {
                    @Override
                    public void onSuccess(String requestName, Object responseObject) {
                        cancelProcess();
                    }

                    // If the cancel request fails, the process stays where it is and polling stays
                    // paused.
                    @Override
                    public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                    }
                });
        app.sendRequest(cancelBitPaymentServerRequest);
    }

    @Override
    public int getLastStep() {
        return FINISH_STEP;
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public int getStartStep() {
        return DO_PAYMENT_STEP;
    }

    /**
     * Continuation that doPayment and finishDoPayment call after a successful reply.
     */
    public interface OnPaymentSuccessListener {
        void onPaymentSuccess();
    }

    /**
     * Serializable so it can travel in the start Bundle. callDeepLink fires just before the link
     * opens, and cancel, when it fires, comes before finish.
     */
    public interface OnBitPaymentListener extends Serializable {
        void callDeepLink();

        void finish(DoPaymentResponse doPaymentResponse);

        void cancel();
    }

    public static class BitSamplingParams implements Serializable {

        /**
         * Serializable so it can be stored in the start Bundle under KEY_BIT_SAMPLING_PARAMS.
         */
        private long startDelay, intervalLength, maxTime;

        public BitSamplingParams(long startDelay, long intervalLength, long maxTime) {
            this.startDelay = startDelay;
            this.intervalLength = intervalLength;
            this.maxTime = maxTime;
        }

        public long getStartDelay() {
            return startDelay;
        }

        public long getIntervalLength() {
            return intervalLength;
        }

        public long getMaxTime() {
            return maxTime;
        }
    }
}
