/*
 * Runs a poll ("summery deal") flow and keeps its state in one shared instance. That state is an
 * active flag, scratch game data and a pending-push flag. A local broadcast with a poll id unwinds
 * the activity stack and pushes an answer-time chooser. Answering now fetches the poll and shows
 * its questions. Submitting checked answers refreshes the user's polls and compensations, loads
 * the scratch images one after another, then shows the scratch game fragment and a compensations
 * dialog. Almost every launch method first checks isSummeryActive and returns that flag rather
 * than whether anything was shown.
 */
package il.co.calrivia.mcdonalds.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import il.co.calrivia.fragments.BaseFragment;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.data.Poll;
import il.co.calrivia.mcdonalds.data.ScratchData;
import il.co.calrivia.mcdonalds.data.ScratchGame;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.dialogs.MySavedCompesationsDialog;
import il.co.calrivia.mcdonalds.dialogs.MySavedPollsBaseDialog;
import il.co.calrivia.mcdonalds.dialogs.MySavedPollsDialog;
import il.co.calrivia.mcdonalds.dialogs.MySavedPollsMainDialog;
import il.co.calrivia.mcdonalds.dialogs.OnGoToMyCompesationsListener;
import il.co.calrivia.mcdonalds.dialogs.OnGoToMyPollsListener;
import il.co.calrivia.mcdonalds.fragments.ChooseAnswerTimePollFragment;
import il.co.calrivia.mcdonalds.fragments.MyPollsFragment;
import il.co.calrivia.mcdonalds.fragments.PollQuestionsFragment;
import il.co.calrivia.mcdonalds.fragments.ScratchGameFragment;
import il.co.calrivia.mcdonalds.fragments.SummeryDealMainFragment;
import il.co.calrivia.mcdonalds.server_requests.GetPollServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetUserPollsServerRequest;
import il.co.calrivia.mcdonalds.server_requests.SetPollServerRequest;
import il.co.calrivia.mcdonalds.server_responses.GetPollResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserPollsResponse;
import il.co.calrivia.mcdonalds.server_responses.SetPollResponse;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.utils.images_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.util.ArrayList;
import java.util.List;

public class SummeryDealManager extends McBaseManager {

    /**
     * Name of the string extra that the push receiver reads the poll id from.
     */
    public static final String POLL_ID_KEY = "poll_id_key";

    public interface OnChosenAnswerListener {

        void onAnswerUser(boolean isAnswerNow);
    }

    public interface OnFinishedPollListener {

        void onFinishedPoll(GetPollResponse getPollResponse, boolean isCheckedItems);
    }

    public interface OnPollStateChangedListener {

        void onCouponStateChanged(int state, Bundle state2);

        void onSummeryQuestionStateChanged(int state, Bundle state2);
    }

    public interface OnScratchGamesFinishListener {

        void onScratchGamesFinish(boolean isAnimationShown);
    }

    /**
     * Fixed value returned by getSortOrder.
     */
    private static final int SORT_ORDER = 5;

    /**
     * Created once by getInstance; the App passed on the first call is kept, and App arguments on
     * later calls are ignored.
     */
    private static SummeryDealManager summeryDealManager;

    /**
     * Action that onRegisterReceivers listens for; a local broadcast with this action and a
     * POLL_ID_KEY extra starts the poll flow.
     */
    public static final String POLL_PUSH_ACTION_RECEIVER = "poll_push_action_receiver";

    /**
     * True only between a push that could not be served right away and the next onActivityResume,
     * which always clears it.
     */
    private boolean isPushReceivered;
    /**
     * Written by the receiver before anything else, so a deferred launch in onActivityResume can
     * still use the id after the broadcast is gone.
     */
    private String pollId;

    private BroadcastReceiver pollPushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            pollId = intent.getStringExtra(POLL_ID_KEY);

            onPollPushReceive(pollId);
        }
    };

    /**
     * Must be set through setScratchData before a poll is submitted with checked items, because
     * loadScratchGames writes into it without creating it.
     */
    private ScratchData scratchData;

    /**
     * Starts false, so until setSummeryActive(true) is called every launch and request method here
     * does nothing and returns false.
     */
    private boolean isSummeryDealActive;

    private final App app;

    private SummeryDealManager(App app) {

        this.app = app;
    }

    /**
     * Lazily creates the single instance on first use.
     */
    public static SummeryDealManager getInstance(App app) {

        if (summeryDealManager == null) {
            summeryDealManager = new SummeryDealManager(app);
        }

        return summeryDealManager;
    }

    /**
     * Serves a poll push in one of two ways: it launches the chooser immediately, or it leaves the
     * launch pending for onActivityResume.
     */
    private void onPollPushReceive(String pollId) {

        // Unwinds the activity stack down to UnifiedMcActivity so the poll fragment can be pushed onto
        // it.
        boolean isAllActivitiesFinished = finihAllActivities();

        if (isAllActivitiesFinished) {
            launchChooseAnswerTimePollFragmnet(pollId);
        }

        // Keeps the push pending when the stack could not be unwound to UnifiedMcActivity, so
        // onActivityResume can launch the poll chooser once UnifiedMcActivity comes back to the front.
        isPushReceivered = !isAllActivitiesFinished;
    }

    /**
     * The boolean returned by the app manager is what onPollPushReceive uses to choose between
     * launching now and deferring.
     */
    private boolean finihAllActivities() {

        return app.getAppManager().finishActivitiesToActivity(UnifiedMcActivity.class.getSimpleName());
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app process with
     * POLL_PUSH_ACTION_RECEIVER reach pollPushReceiver.
     */
    protected void onRegisterReceivers(Context context) {

        LocalBroadcastManager.getInstance(context).registerReceiver(pollPushReceiver, new IntentFilter(POLL_PUSH_ACTION_RECEIVER));
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();

        // A pending poll push is served only when UnifiedMcActivity itself resumes; any other resumed
        // activity clears the flag below and the push is dropped.
        if (isPushReceivered) {

            // Matches by simple class name, so the deferred poll opens only if the activity
            // reporting that exact name is current.
            if (UnifiedMcActivity.class.getSimpleName().equals(app.getCurrentActivity().getActivitySimpleName())) {
                launchChooseAnswerTimePollFragmnet(pollId);
            }
        }

        // Cleared after every resume, so a deferred push gets at most one chance.
        isPushReceivered = false;
    }

    public boolean isSummeryActive() {

        return isSummeryDealActive;
    }

    public void setSummeryActive(boolean SummeryDealActive) {

        this.isSummeryDealActive = SummeryDealActive;
    }

    public ScratchData getScratchData() {

        return scratchData;
    }

    public void setScratchData(ScratchData scratchData) {

        this.scratchData = scratchData;
    }

    /**
     * Returns false for a logged-out user without reading any polls.
     */
    public boolean hasPolls() {

        return app.isUserLoggedIn() && !getPolls().isEmpty();
    }

    public List<Poll> getPolls() {

        // For a logged-out user this returns a new empty list, so anything added to it is not kept
        // anywhere.
        return app.isUserLoggedIn() ? app.getUserManager().getUser().getPolls() : new ArrayList<Poll>();
    }

    /**
     * The return value is only the active flag. The poll request is sent later, inside the login
     * callback, after requireLogin reports a logged-in user.
     */
    public boolean attemptPoll(final String pollId) {

        if (isSummeryActive()) {

            app.getUserManager().requireLogin(new UserManager.UserLoginListener() {

                @Override
                public void onLoggedIn(User user) {

                    sendGetPollReuqest(pollId);
                }
            });
        }

        return isSummeryActive();
    }

    private void sendGetPollReuqest(String pollId) {
        // On success the response is cast to GetPollResponse and shown as a questions fragment; on
        // failure nothing happens and no fragment is pushed.
        GetPollServerRequest serverRequest = new GetPollServerRequest(app, pollId, new OnServerRequestDoneListener() {

            @Override
            public void onSuccess(String requestName, Object response) {

                GetPollResponse getPollResponse = (GetPollResponse) response;

                launchPollFragment(getPollResponse);
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

            }
        });
        app.sendRequest(serverRequest);
    }

    // region Attempt Poll By Cupon

    public boolean attemptPollByCuponDialog(final OnPollStateChangedListener onSummeryQuestionStateChanged) {

        // Same gating as attemptPoll: the coupon step runs only after login, and the returned
        // value is the active flag, not the coupon outcome.
        if (isSummeryActive()) {

            app.getUserManager().requireLogin(new UserManager.UserLoginListener() {

                @Override
                public void onLoggedIn(User user) {

                    showCuponDialog(onSummeryQuestionStateChanged);
                }
            });
        }

        return isSummeryActive();
    }

    private boolean showCuponDialog(final OnPollStateChangedListener onSummeryQuestionStateChanged) {

        // Checks the active flag a second time, because login may complete after the flag has
        // changed.
        if (isSummeryActive()) {

            // The current coupon flow (CouponsManager) takes no listener, so no coupon state reaches
            // callToCuponListener and a summer deal coupon opens no poll from here.
            app.getCouponsManager().insertCouponCode();
        }

        return isSummeryActive();
    }

    private void callToCuponListener(OnPollStateChangedListener onSummeryQuestionStateChanged, int state, Bundle state2) {

        if (onSummeryQuestionStateChanged != null) {
            onSummeryQuestionStateChanged.onCouponStateChanged(state, state2);
        }
    }

    // endregion

    public boolean launchChooseAnswerTimePollFragmnet(String pollId) {

        // Pushes the chooser with shouldAnimate true and shouldAddToBackStack false; its listener
        // carries the poll id into onUserChooseToAnswerPollClick.
        if (isSummeryActive()) {

            ChooseAnswerTimePollFragment choosePollFragment = new ChooseAnswerTimePollFragment();

            OnChosenAnswerListener OnChooseAnswerListener = getOnChosenAnswerListener(pollId);
            choosePollFragment.setOnChosenAnswerListener(OnChooseAnswerListener);

            pushFragments(choosePollFragment, true, false);
        }

        return isSummeryActive();
    }

    /**
     * Captures pollId in the listener, so the chooser fragment never needs to know which poll it
     * belongs to.
     */
    private OnChosenAnswerListener getOnChosenAnswerListener(final String pollId) {

        OnChosenAnswerListener onChooseAnswerListener = new OnChosenAnswerListener() {

            @Override
            public void onAnswerUser(boolean isAnswerNow) {
                onUserChooseToAnswerPollClick(pollId, isAnswerNow);
            }
        };
        return onChooseAnswerListener;
    }

    /**
     * "Answer now" goes straight to attemptPoll. "Later" refreshes the user's polls from the
     * server first, so the saved-polls dialog decides from fresh data.
     */
    private void onUserChooseToAnswerPollClick(final String pollId, boolean isAnswerNow) {

        if (isAnswerNow) {
            attemptPoll(pollId);
        } else {

            OnServerRequestDoneListener onServerRequestDoneListener = new OnServerRequestDoneListener() {

                @Override
                public void onSuccess(String requestName, Object response) {

                    // When the dialog is not shown (the deal is inactive or the refreshed list is
                    // empty), the chooser is popped here. Otherwise the dialog's click handler
                    // pops it.
                    if (!showMyPollsDialog()) {
                        app.getCurrentActivity().popFragment();
                    }
                }

                @Override
                public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

                }
            };

            sendGetUserPollsRequest(onServerRequestDoneListener);
        }
    }

    /**
     * This variant passes isPopFragment true, so clicking in the dialog also pops the current
     * fragment, which is the chooser in the "later" path.
     */
    public boolean showMyPollsDialog() {

        return showMyPollsDialog(new MySavedPollsDialog(app.getCurrentActivity()), true);
    }

    /**
     * This variant passes false, so the dialog's click leaves the fragment stack alone.
     */
    public boolean showMyPollsMainDialog() {

        return showMyPollsDialog(new MySavedPollsMainDialog(app.getCurrentActivity()), false);
    }

    /**
     * Shows the dialog only when the deal is active and the logged-in user has at least one poll.
     * The return value tells the caller whether it must clean up by itself.
     */
    private boolean showMyPollsDialog(MySavedPollsBaseDialog mySavedPollsDialog, final boolean isPopFragment) {

        boolean isSummeryActive = isSummeryActive();
        boolean hasPolls = hasPolls();

        boolean shouldShowDialog = isSummeryActive && hasPolls;

        if (shouldShowDialog) {

            mySavedPollsDialog.setGoToMyPollsClick(new OnGoToMyPollsListener() {

                @Override
                public void onGoToMyPollsClick(BaseDialog dialog, boolean isGoToMyPolls) {

                    // The pop runs before the polls request and regardless of which button was
                    // chosen. Only isGoToMyPolls decides whether the polls list is fetched and
                    // shown.
                    if (isPopFragment) {
                        app.getCurrentActivity().popFragment();
                    }
                    if (isGoToMyPolls) {
                        sendGetUserPollsAndLaunchPollsFragment();
                    }
                }
            });
            mySavedPollsDialog.show();
        }

        return shouldShowDialog;
    }

    /**
     * The polls fragment is pushed only after the refreshed list has been stored on the user; on
     * failure nothing is pushed.
     */
    private void sendGetUserPollsAndLaunchPollsFragment() {

        OnServerRequestDoneListener onServerRequestDoneListener = new OnServerRequestDoneListener() {

            @Override
            public void onSuccess(String requestName, Object response) {

                launchPollsFragment(true, true);
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

            }
        };
        sendGetUserPollsRequest(onServerRequestDoneListener);
    }

    /**
     * Passes the whole poll response to the questions fragment as a Serializable argument under
     * "poll_response_key". The fragment is pushed without animation and not added to the back
     * stack.
     */
    private boolean launchPollFragment(GetPollResponse getPollResponse) {

        if (isSummeryActive()) {

            PollQuestionsFragment pollQuestionsFragment = new PollQuestionsFragment();

            Bundle pollQuestionsData = new Bundle();

            pollQuestionsData.putSerializable("poll_response_key", getPollResponse);

            pollQuestionsFragment.setArguments(pollQuestionsData);

            OnFinishedPollListener onFinishedPollListener = getOnFinishedPollListener();
            pollQuestionsFragment.setOnFinishedPollListener(onFinishedPollListener);

            pushFragments(pollQuestionsFragment, false, false);
        }

        return isSummeryActive();
    }

    /**
     * Only a finish with checked items submits the answers; otherwise this listener does nothing.
     */
    private OnFinishedPollListener getOnFinishedPollListener() {

        OnFinishedPollListener onFinishedPollListener = new OnFinishedPollListener() {

            @Override
            public void onFinishedPoll(GetPollResponse getPollResponse, boolean isCheckedItems) {

                if (isCheckedItems) {
                    sendSetPollRequest(getPollResponse);
                }
            }
        };
        return onFinishedPollListener;
    }

    /**
     * On success, the user's polls and compensation list are replaced with the lists from the
     * response before the scratch games are loaded. The compensations dialog later reads that
     * refreshed list.
     */
    private void sendSetPollRequest(GetPollResponse getPollResponse) {
        SetPollServerRequest setPollServerRequest = new SetPollServerRequest(app, getPollResponse, new OnServerRequestDoneListener() {

            @Override
            public void onSuccess(String requestName, Object response) {

                SetPollResponse setPollResponse = (SetPollResponse) response;

                User currentUser = app.getUserManager().getUser();
                currentUser.setPolls(setPollResponse.getUserPollsResponse().getPolls());
                currentUser.setCompensationList(setPollResponse.getUserCompnstionsResponse().getCompensationList());

                loadScratchGames(setPollResponse);
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

            }
        });

        app.sendRequest(setPollServerRequest);
    }

    /**
     * Replaces the scratch games held in scratchData with those from the submit response, dropping
     * any earlier set.
     */
    private void loadScratchGames(final SetPollResponse setPollResponse) {

        final String mediaServerUrlPrefix = app.getMediaServerUrlPrefix();

        this.scratchData.setScratchGames(setPollResponse.getScratchGames());

        loadScratchGame(mediaServerUrlPrefix);
    }

    /**
     * Shows a progress dialog tagged "PROGRESS_BAR_LOAD_SCRATCH" and loads the shared scratch
     * image first. Every later branch hides the progress dialog by that same tag.
     */
    private void loadScratchGame(final String mediaServerUrlPrefix) {

        app.getDialogManager().showProgressDialog("", "PROGRESS_BAR_LOAD_SCRATCH");

        ImageUtils.INSTANCE.getDrawableFromUrl(app, scratchData.getScratchUrlImage(), new ImageUtils.OnDrawableReadyListener() {

            @Override
            public boolean onDrawableReady(Drawable drawable) {

                scratchData.setScratchDrawable(drawable);

                loadCompesationsScratchGame(mediaServerUrlPrefix);
                return true;
            }
        });
    }

    /**
     * With no games, the progress dialog is hidden and the flow jumps straight to
     * scratchGamesFinished(true), which pops the current fragment. The compensations dialog is
     * skipped in that case, since it requires scratch games.
     */
    private void loadCompesationsScratchGame(String mediaServerUrlPrefix) {

        if (scratchData.hasScratchGames()) {
            loadCompesationScratchGame(mediaServerUrlPrefix, 0);
        } else {
            app.getDialogManager().hideDialog(app.getCurrentActivity(), "PROGRESS_BAR_LOAD_SCRATCH");
            scratchGamesFinished(true);
        }
    }

    // Loads the scratch game images one after another; after the last one the games fragment is shown.
    private void loadCompesationScratchGame(final String mediaServerUrlPrefix, final int scratchGameIndex) {

        // Loads one image per call and starts the next load from inside the callback, so downloads
        // never overlap. With 3 games the indexes run 0, 1, 2, and only index 2 (size - 1) hides
        // the progress and launches the fragment.
        ScratchGame scratchGame = scratchData.getScratchGames().get(scratchGameIndex);

        ImageUtils.INSTANCE.getDrawableFromUrl(app, scratchGame.getUrlImage(), new ImageUtils.OnDrawableReadyListener() {

            @Override
            public boolean onDrawableReady(Drawable drawable) {

                scratchData.getScratchGames().get(scratchGameIndex).setScratchDrawable(drawable);

                if (scratchGameIndex == scratchData.getScratchGames().size() - 1) {

                    app.getDialogManager().hideDialog(app.getCurrentActivity(), "PROGRESS_BAR_LOAD_SCRATCH");

                    launchScratchGamesFragment();
                } else {

                    loadCompesationScratchGame(mediaServerUrlPrefix, scratchGameIndex + 1);
                }
                return true;
            }
        });
    }

    /**
     * The scratch fragment is pushed with animation and without the back stack; its finish
     * listener fires scratchGamesFinished only once.
     */
    private boolean launchScratchGamesFragment() {

        if (isSummeryActive()) {

            ScratchGameFragment scratchGameFragment = new ScratchGameFragment();

            OnScratchGamesFinishListener onScratchGameFinishListener = getOnScrachGamesFinihsedListener();
            scratchGameFragment.setOnFinishedScratchGamesListener(onScratchGameFinishListener);

            pushFragments(scratchGameFragment, true, false);
        }

        return isSummeryActive();
    }

    /**
     * Each listener instance keeps its own called flag, so repeated finish callbacks from the same
     * fragment reach scratchGamesFinished only the first time.
     */
    private OnScratchGamesFinishListener getOnScrachGamesFinihsedListener() {

        OnScratchGamesFinishListener onScratchGamesFinishListener = new OnScratchGamesFinishListener() {

            boolean isFinishScratchGamesListenerCalld = false;

            @Override
            public void onScratchGamesFinish(boolean isFinish) {

                if (!this.isFinishScratchGamesListenerCalld) {
                    scratchGamesFinished(isFinish);
                }

                // Set after the check, so every call after the first is ignored, whatever value it
                // carries.
                this.isFinishScratchGamesListenerCalld = true;
            }
        };
        return onScratchGamesFinishListener;
    }

    /**
     * Hides any dialog tagged "CUSTOM_DIALOG" and may show the compensations dialog. When isFinish
     * is true, it also pops the current fragment.
     */
    private void scratchGamesFinished(boolean isFinish) {

        app.getDialogManager().hideDialog(app.getCurrentActivity(), "CUSTOM_DIALOG");

        showMySavedCompesationsDialog();

        if (isFinish) {
            app.getCurrentActivity().popFragment();
        }
    }

    private boolean showMySavedCompesationsDialog() {

        // Requires a logged-in user with a non-empty compensation list, which is the list stored
        // by the poll submit response.
        boolean hasCompesations = app.isUserLoggedIn() && !app.getUserManager().getUser().getCompensationList().isEmpty();
        boolean hasScratchGames = scratchData.hasScratchGames();

        boolean shouldShowDialog = isSummeryActive() && hasCompesations && hasScratchGames;

        if (shouldShowDialog) {

            // The dialog is given the first game's active-until time only; the other games' times
            // are not used here.
            ScratchGame scratchGame = scratchData.getScratchGames().get(0);
            final long activeUntiInmili = scratchGame.getActiveUntiInmili();

            MySavedCompesationsDialog mySavedCompesationDialog = new MySavedCompesationsDialog(app.getCurrentActivity(), activeUntiInmili);

            mySavedCompesationDialog.setGoToMyComesationsClick(new OnGoToMyCompesationsListener() {

                @Override
                public void onGoToMyCompesationsClick(BaseDialog dialog, boolean isClicked) {

                    if (isClicked) {
                        app.getMyAccountManager().attemptToLaunchCompensationsFragment();
                    }
                }
            });

            mySavedCompesationDialog.show();
        }

        return shouldShowDialog;
    }

    /**
     * Delegates with null extras, so the polls fragment receives null arguments.
     */
    public boolean launchPollsFragment(boolean shouldAnimate, boolean shouldAddToBackStack) {

        return launchPollsFragment(shouldAnimate, shouldAddToBackStack, null);
    }

    public boolean launchPollsFragment(boolean shouldAnimate, boolean shouldAddToBackStack, Bundle extras) {

        if (isSummeryActive()) {

            MyPollsFragment myPollsFragment = new MyPollsFragment();
            myPollsFragment.setArguments(extras);

            pushFragments(myPollsFragment, shouldAnimate, shouldAddToBackStack);
        }

        return isSummeryActive();
    }

    public boolean launchSummeryDealMainFragment() {

        if (isSummeryActive()) {
            SummeryDealMainFragment mainFragment = new SummeryDealMainFragment();

            pushFragments(mainFragment, true, false);
        }

        return isSummeryActive();
    }

    /**
     * Like the launch methods, returns the active flag rather than the request's outcome; the
     * caller's listener is not invoked when the deal is inactive.
     */
    public boolean sendGetUserPollsRequest(final OnServerRequestDoneListener onServerRequestDoneListener) {

        if (isSummeryActive()) {

            GetUserPollsServerRequest getUserPollsServerRequest = getSummaryGetUserPollsServerRequest(onServerRequestDoneListener);

            app.sendRequest(getUserPollsServerRequest);
        }

        return isSummeryActive();
    }

    /**
     * Wraps the caller's listener so the user's polls are replaced before the caller sees the
     * response. A null listener is allowed and simply skipped; failures are only forwarded.
     */
    public GetUserPollsServerRequest getSummaryGetUserPollsServerRequest(final OnServerRequestDoneListener onServerRequestDoneListener) {
        GetUserPollsServerRequest getUserPollsServerRequest = new GetUserPollsServerRequest(app, new OnServerRequestDoneListener() {

            @Override
            public void onSuccess(String requestName, Object response) {
                GetUserPollsResponse getUserPollsResponse = (GetUserPollsResponse) response;

                // Assumes a logged-in user, because it writes to getUser() without checking
                // isUserLoggedIn.
                SummeryDealManager.this.app.getUserManager().getUser().setPolls(getUserPollsResponse.getPolls());

                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onSuccess(requestName, response);
                }
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

                if (onServerRequestDoneListener != null) {
                    onServerRequestDoneListener.onFailure(requestName, errorMessage);
                }
            }
        });
        return getUserPollsServerRequest;
    }

    /**
     * Stores the back-stack choice on the fragment itself, then hands the fragment to whatever
     * activity is current at that moment.
     */
    private void pushFragments(BaseFragment fragment, boolean shouldAnimate, boolean shouldAddToBackStack) {
        fragment.setShouldAddToBackStack(shouldAddToBackStack);
        app.getCurrentActivity().pushFragment(fragment);
    }

    /**
     * Returns SORT_ORDER, which is 5.
     */
    public int getSortOrder() {
        return SORT_ORDER;
    }
}
