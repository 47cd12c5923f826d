/*
 * Drives a per-order coins game across server requests and full-screen game fragments. Each
 * request's result passes through getGameErrorHandlingResponseListener. That listener creates or
 * updates the order's GameFlowState in gamesMap and picks the first step on the opening response.
 * Except for trivia answers, it then calls continueGame, which pushes the fragment matching
 * currentState. Fragment callbacks advance currentState, send the next request or call exitGame,
 * which publishes the invite flag and leaves the game screens. One countdown timer and fixed disk
 * keys under MCCOINS_GAME_FILE_NAME serve every order, so a later order's writes replace an
 * earlier order's.
 */
package il.co.calrivia.mcdonalds.managers

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.custom_views.TriviaAnswerBtn
import il.co.calrivia.mcdonalds.data.GameFlowState
import il.co.calrivia.mcdonalds.fragments.MainFragmentNewDesign
import il.co.calrivia.mcdonalds.fragments.TrackerDeliveryFragment
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment
import il.co.calrivia.mcdonalds.fragments.coins_game.BaseMcGameFragment
import il.co.calrivia.mcdonalds.fragments.coins_game.McCoinsDoubleWinFragment
import il.co.calrivia.mcdonalds.fragments.coins_game.McCoinsGameExplanationFragment
import il.co.calrivia.mcdonalds.fragments.coins_game.McCoinsGameTimeIsUp
import il.co.calrivia.mcdonalds.fragments.coins_game.McCoinsGameTriviaFragment
import il.co.calrivia.mcdonalds.fragments.coins_game.McCoinsGameWheelFragment
import il.co.calrivia.mcdonalds.server_request_data.IsMcCoinsGameValidRequestData
import il.co.calrivia.mcdonalds.server_request_data.StartAllOrNothingGameRequestData
import il.co.calrivia.mcdonalds.server_request_data.StartMcCoinsGameRequestData
import il.co.calrivia.mcdonalds.server_request_data.StartTriviaGameRequestData
import il.co.calrivia.mcdonalds.server_requests.IsMcCoinsGameValidRequest
import il.co.calrivia.mcdonalds.server_requests.StartAllOrNothingGameRequest
import il.co.calrivia.mcdonalds.server_requests.StartMcCoinsGameRequest
import il.co.calrivia.mcdonalds.server_requests.StartTriviaGameRequest
import il.co.calrivia.mcdonalds.server_responses.McCoinsGameResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder

class McCoinsGameFlowManager: McBaseManager() {
    /**
     * The single shared instance is built by the lambda passed to SingletonHolder, so all game
     * state below lives for as long as that instance.
     */
    companion object: SingletonHolder<McCoinsGameFlowManager>(
        { McCoinsGameFlowManager() }) {
        // File name under which every disk entry of this manager is written; the individual
        // entries are told apart only by their keys.
        const val MCCOINS_GAME_FILE_NAME = "MCCOINS_GAME"
    }

    /**
     * At most one countdown exists at a time; startTimer will not create a second one while
     * isTimerRunning is true.
     */
    private var timer: CountDownTimer? = null
    /**
     * Set on the first trivia tap and cleared three seconds later by resetAnimationFlag; while
     * true, further answer taps send nothing.
     */
    var answerSelectedInAnimation: Boolean = false
    var isTimerRunning: Boolean = false
        private set
    private var timerListener: TimerListener? = null
    /**
     * Written after a successful trivia answer request; nothing in this class reads it back.
     */
    private var triviaAnswerBtnThatSelected : TriviaAnswerBtn? = null
    /**
     * Keyed by orderId; entries are created only on a successful server response. The same
     * GameFlowState object is handed to each fragment, so a step change made here is visible to
     * the fragment showing it.
     */
    val gamesMap = HashMap<String, GameFlowState>()
    /**
     * Set by exitGame, by a successful validity request and by error 7010; observers decide from
     * it whether to offer the game.
     */
    var shouldShowMcCoinsInvite : MutableLiveData<Boolean> = MutableLiveData()

    /**
     * The flag is cleared on the main looper after a fixed 3000 ms, whether or not the answer
     * request has returned by then.
     */
    fun resetAnimationFlag() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ answerSelectedInAnimation = false }, 3000)
    }

    /**
     * The listener is replaced even when a timer is already running. For example,
     * startTimer(30000, A) followed by startTimer(60000, B) leaves the 30 s countdown in place and
     * sends its remaining ticks and its finish to B. The 60000 is ignored.
     */
    fun startTimer(durationInMillis: Long, listener: TimerListener) {
        timerListener = listener
        if (!isTimerRunning) {
            timer = createTimer(durationInMillis)
            timer?.start()
            isTimerRunning = true
        }
    }

    /**
     * Clearing the listener as well as the timer means a late tick or finish from the cancelled
     * countdown reaches no one, and the next startTimer builds a fresh timer.
     */
    fun cancelTimer() {
        timer?.cancel()
        timer = null
        timerListener = null
        isTimerRunning = false
    }

    /**
     * Ticks arrive once per second with the time still remaining, for example 29000, 28000 and so
     * on for a 30000 ms duration.
     */
    private fun createTimer(durationInMillis: Long): CountDownTimer {
        return object : CountDownTimer(durationInMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timerListener?.onTick(millisUntilFinished)
            }

            override fun onFinish() {
                timerListener?.onFinish()
                // Resetting the flag after notifying lets the next startTimer call create a new
                // countdown instead of only swapping the listener.
                isTimerRunning = false
            }
        }
    }

    /**
     * An empty orderId skips the write. The step is stored under the single "game_step" key, so
     * each call overwrites the previous value.
     */
    fun saveGameStateToDisk(orderId: String, gameStep: GameFlowState.GameStep) {
        try {
            if (orderId.isNotEmpty())
                app().writeToDisk(MCCOINS_GAME_FILE_NAME, "game_step" , gameStep.name)
        } catch (e : Exception){
            e.printStackTrace()
        }
    }


    /**
     * Returns "" when orderId is empty, when nothing is stored, or when reading throws; otherwise
     * it returns the stored step name.
     */
    fun readSavedGameStateFromDisk(orderId: String) : String{
        var gameState = ""
        try {
            if (orderId.isNotEmpty()){
                app().readFromDisk(MCCOINS_GAME_FILE_NAME, "game_step")?.let {
                    gameState = it
                }
            }
        } catch (e : Exception){
            e.printStackTrace()
        }
        return gameState
    }

    // Stored as "orderId:answer"
    fun saveTriviaWrongAnsToDisk(orderId: String, ans : String) {
        try {
            if (orderId.isNotEmpty())
                app().writeToDisk(MCCOINS_GAME_FILE_NAME, "wrong_ans" ,  "$orderId:$ans")
        } catch (e : Exception){
            e.printStackTrace()
        }
    }


    /**
     * The stored value is split on ":" and accepted only when it has exactly two parts and the
     * first equals orderId. For example, "55:a1" read with orderId "55" returns "a1"; with orderId
     * "56", or for an answer that itself contains ":", it returns "".
     */
    fun readTriviaWrongAnsFromDisk(orderId: String) : String{
        var ans = ""
        try {
            if (orderId.isNotEmpty()){
                app().readFromDisk(MCCOINS_GAME_FILE_NAME, "wrong_ans")?.let {
                    val oId = it.split(":")
                    if (oId.size == 2 && oId[0] == orderId)
                        ans = oId[1]
                }
            }
        } catch (e : Exception){
            e.printStackTrace()
        }
        return ans
    }

    /**
     * Every call sends a new start request; the game state and first screen appear only once that
     * request succeeds.
     */
    fun startGame(orderId: String) {
            startNewGame(orderId)
    }

    private fun startNewGame(orderId: String) {
        sendStartMcCoinsGameRequest(
            orderId
        )
    }

    /**
     * TIMEOUT is set before the validity request so that, when continueGame runs from the
     * callback, it pushes the time-is-up screen. The wrapper listener does not continue the game
     * for this request type.
     */
    private fun onGameTimeout(orderId: String) {
        gamesMap[orderId]?.currentState = GameFlowState.GameStep.TIMEOUT
        sendIsMcCoinsGameValidRequest(
            orderId,
            object : OnServerRequestDoneListener<IsMcCoinsGameValidRequest, McCoinsGameResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: IsMcCoinsGameValidRequest,
                    baseResponse: McCoinsGameResponse
                ) {
                    continueGame(orderId)
                }
            }
        )
    }

    // Shown on the very first game, then every explanationTriggerCounter orders (once per order)
    private fun hasToShowExplanation(orderId: String, explanationTriggerCounter : Int): Boolean {
        try {
            app().readFromDisk(MCCOINS_GAME_FILE_NAME, "isFirstTime")?.let {
                if (it.isEmpty()) {
                    app().writeToDisk(MCCOINS_GAME_FILE_NAME, "isFirstTime", "true")
                    return true
                }
            } ?: run {
                app().writeToDisk(MCCOINS_GAME_FILE_NAME, "isFirstTime", "true")
                return true
            }
            if (explanationTriggerCounter == 0) return false
            val user = app().userManager.user
            user?.let {
                if (it.orderAmount % explanationTriggerCounter == 0) {
                    val explanationShownForGame = app().readFromDisk(
                        MCCOINS_GAME_FILE_NAME,
                        "isExplanationShownForGame"
                    ) ?: ""
                    val oId = explanationShownForGame.split(":")
                    if (oId.size != 2 || oId[0] != orderId || oId[1].isEmpty()) {
                        return true
                    }
                } else {
                    return false
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Stores "$orderId:true" under one key, so only the most recent order is remembered;
     * hasToShowExplanation compares against it.
     */
    fun saveExplanationShownForGame(orderId: String) {

        try {
            if (orderId.isNotEmpty()) {
                app().writeToDisk(
                    MCCOINS_GAME_FILE_NAME,
                    "isExplanationShownForGame",
                    "$orderId:true"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A missing gamesMap entry gives a null state, which falls into the empty branch like NONE, so
     * nothing is pushed.
     */
    fun continueGame(orderId: String) {
        gamesMap[orderId]?.currentState.let {
            when (it) {
                GameFlowState.GameStep.EXPLANATION -> pushExplanationFragment(orderId)
                GameFlowState.GameStep.TRIVIA -> pushTriviaFragment(orderId)
                GameFlowState.GameStep.WHEEL -> pushWheelFragment(orderId)
                GameFlowState.GameStep.DOUBLE_WIN -> pushDoubleWinFragment(orderId)
                GameFlowState.GameStep.TIMEOUT -> pushTimeIsUpFragment(orderId)
                GameFlowState.GameStep.FINISHED-> exitGame(orderId)
                else -> {}
            }
        }
    }

    /**
     * Pushes without adding to the back stack; the next step's push replaces this screen.
     */
    private fun pushExplanationFragment(orderId: String){
        val fragment = McCoinsGameExplanationFragment()
        fragment.gameFlowState = gamesMap[orderId]
        fragment.onActionListener = object : McCoinsGameExplanationFragment.OnActionListener {
            // The step is advanced and the explanation recorded before continueGame, so the
            // dispatch lands on TRIVIA and hasToShowExplanation returns false for this order
            // afterwards.
            override fun onStart() {
                gamesMap[orderId]?.currentState = GameFlowState.GameStep.TRIVIA
                saveExplanationShownForGame(orderId)
                continueGame(orderId)

            }

            override fun onTimeout() {
                onGameTimeout(orderId)
            }
        }
        (app().currentActivity)?.pushFragment(
            fragment,
            PushFragmentOption(shouldAnimate = true, shouldClearFragmentsBackstack = false, shouldAddToBackStack = false)
        )
    }

    /**
     * Answers are sent with withContinue false, so the wrapper listener does not push another
     * fragment. The trivia screen stays and is updated in place, and moving on happens only
     * through onNextStep.
     */
    private fun pushTriviaFragment(orderId: String){
        val fragment = McCoinsGameTriviaFragment()
        fragment.gameFlowState = gamesMap[orderId]
        fragment.onActionListener = object : McCoinsGameTriviaFragment.OnActionListener {
            override fun onClose(didFailTwice : Boolean) {
                // The timer is cancelled only after a second failure; other closes leave it
                // running.
                if (didFailTwice)
                    cancelTimer()
                exitGame(orderId)
            }

            override fun onNextStep() {
                continueGame(orderId)
            }

            override fun onTimeout() {
                onGameTimeout(orderId)
            }

            override fun onAnswerSelected(
                selectedAnswer: Pair<String,String>,
                triviaAnswerBtn: TriviaAnswerBtn
            ){
                selectedAnswer?.let {
                    // Ignore further taps while the answer animation is running
                    if (!answerSelectedInAnimation) {
                        answerSelectedInAnimation = true
                        resetAnimationFlag()
                        // The answer's first element is both recorded on the game state and sent
                        // as the guess id.
                        gamesMap[orderId]?.let { gameFlowState ->
                            gameFlowState.triviaSelectedAnswers = selectedAnswer.first
                            sendStartTriviaGameRequest(
                                orderId,selectedAnswer.first,
                                object :
                                    OnServerRequestDoneListener<StartTriviaGameRequest, McCoinsGameResponse> {
                                    override fun onSuccess(
                                        requestName: String,
                                        baseServerRequest: StartTriviaGameRequest,
                                        baseResponse: McCoinsGameResponse
                                    ) {
                                        // The button is passed back to the same fragment instance
                                        // created above, so the result is shown on the tapped
                                        // answer.
                                        triviaAnswerBtnThatSelected = triviaAnswerBtn
                                        fragment.updateView(triviaAnswerBtn)
                                        // A non-empty wrong-answer text is taken as a wrong guess,
                                        // and the guess is saved so readTriviaWrongAnsFromDisk can
                                        // return it for this order.
                                        if(baseResponse.triviaWrongAnswer1Text.isNotEmpty())
                                            saveTriviaWrongAnsToDisk(orderId, selectedAnswer.first)
                                    }
                                })
                        }?:run {
                            // With no game state for the order, a new start request is sent
                            // instead of an answer.
                            startNewGame(orderId)
                        }
                    }
                }
            }
        }
        (app().currentActivity)?.pushFragment(
            fragment,
            PushFragmentOption(shouldAnimate = true, shouldClearFragmentsBackstack = false, shouldAddToBackStack = false)
        )
    }

    private fun pushWheelFragment(orderId: String){
        val fragment = McCoinsGameWheelFragment()
        fragment.onActionListener = object : McCoinsGameWheelFragment.OnActionListener {
            override fun onClose(didSpin : Boolean) {
                if (didSpin) {
                    // The wrapper listener runs continueGame before this callback, so FINISHED is
                    // set only after that dispatch, and exitGame follows.
                    sendStartAllOrNothingGameRequest(orderId, false,
                        object :
                            OnServerRequestDoneListener<StartAllOrNothingGameRequest, McCoinsGameResponse> {
                            override fun onSuccess(
                                requestName: String,
                                baseServerRequest: StartAllOrNothingGameRequest,
                                baseResponse: McCoinsGameResponse
                            ) {
                                gamesMap[orderId]?.currentState = GameFlowState.GameStep.FINISHED
                                exitGame(orderId)
                            }
                        })
                } else {
                    exitGame(orderId)
                }
            }

            override fun onNextStep(allOrNothing: Boolean) {

                // With allOrNothing false, the step becomes FINISHED and continueGame ends in
                // exitGame. With true, the state is left unchanged and continueGame dispatches
                // whatever step currentState already holds.
                sendStartAllOrNothingGameRequest(orderId, allOrNothing,
                    object :
                        OnServerRequestDoneListener<StartAllOrNothingGameRequest, McCoinsGameResponse> {
                        override fun onSuccess(
                            requestName: String,
                            baseServerRequest: StartAllOrNothingGameRequest,
                            baseResponse: McCoinsGameResponse
                        ) {
                            if (!allOrNothing)
                                gamesMap[orderId]?.currentState = GameFlowState.GameStep.FINISHED
                            continueGame(orderId)
                        }
                    })
            }

            override fun onTimeout() {
                onGameTimeout(orderId)
            }
        }
        // The state is assigned after the listener here, but still before the push, as in the
        // other push methods.
        fragment.gameFlowState    = gamesMap[orderId]
        (app().currentActivity)?.pushFragment(
            fragment,
            PushFragmentOption(shouldAnimate = true, shouldClearFragmentsBackstack = false, shouldAddToBackStack = false)
        )
    }

    /**
     * Closing always marks the game FINISHED first, so exitGame sets the invite flag to false.
     */
    private fun pushDoubleWinFragment(orderId: String){
        val fragment = McCoinsDoubleWinFragment()
        fragment.gameFlowState = gamesMap[orderId]
        fragment.onActionListener = object : McCoinsDoubleWinFragment.OnActionListener {
            override fun onClose() {
                gamesMap[orderId]?.currentState = GameFlowState.GameStep.FINISHED
                exitGame(orderId)
            }

            override fun onTimeout() {
            }
        }
        (app().currentActivity)?.pushFragment(
            fragment,
            PushFragmentOption(shouldAnimate = true, shouldClearFragmentsBackstack = false, shouldAddToBackStack = false)
        )
    }

    /**
     * Closing leaves currentState unchanged, so exitGame derives the invite flag from it: false
     * while it is still TIMEOUT.
     */
    private fun pushTimeIsUpFragment(orderId: String){
        val fragment = McCoinsGameTimeIsUp()
        fragment.gameFlowState = gamesMap[orderId]
        fragment.onActionListener = object : McCoinsGameTimeIsUp.OnActionListener {
            override fun onClose() {
                exitGame(orderId)
            }
        }
        (app().currentActivity)?.pushFragment(
            fragment,
            PushFragmentOption(shouldAnimate = true, shouldClearFragmentsBackstack = false, shouldAddToBackStack = false)
        )
    }

    fun exitGame(orderId : String){
        // TIMEOUT and FINISHED hide the invite. Any other state takes shouldShowMccoinsGame from
        // the general declaration, which is null when that declaration is absent.
        shouldShowMcCoinsInvite.value = when ( gamesMap[orderId]?.currentState) {
            GameFlowState.GameStep.TIMEOUT -> false
            GameFlowState.GameStep.FINISHED -> false
            else -> app().generalDeclaration?.shouldShowMccoinsGame
        }
        // Navigation happens only when a game fragment is on screen; otherwise the call just
        // updates the invite flag.
        if( app().currentActivity?.fragmentShowing is BaseMcGameFragment) {
            val order = app().orderManager.ongoingOrdersLiveData.value?.get(orderId)
            order?.let {
                // Return to the screen matching the order's pickup channel
                val fragment = when (it.pickupChannel) {
                    "2" -> MainFragmentNewDesign()
                    "4", "16" -> TrackerDeliveryFragment(it)
                    else -> TrackerRestaurantFragment(it)
                }
                // The backstack is cleared only when the destination is MainFragmentNewDesign;
                // tracker screens are pushed on top of it.
                app().currentActivity?.pushFragment(
                    fragment,
                    PushFragmentOption(
                        shouldAnimate = true,
                        shouldClearFragmentsBackstack = (fragment is MainFragmentNewDesign),
                        shouldAddToBackStack = false
                    )
                )
            } ?: run {
                // An orderId that is not among the ongoing orders falls back to the main screen
                // with a cleared backstack.
                app().currentActivity?.pushFragment(
                    MainFragmentNewDesign(),
                    PushFragmentOption(
                        shouldAnimate = true,
                        shouldClearFragmentsBackstack = true,
                        shouldAddToBackStack = false
                    )
                )
            }

        }
    }

    /**
     * The optional listener runs after the wrapper has refreshed the time left and the invite
     * flag.
     */
    fun sendIsMcCoinsGameValidRequest(
        orderId: String, serverRequestDoneListener : OnServerRequestDoneListener<IsMcCoinsGameValidRequest, McCoinsGameResponse>?  = null
    ) {
        val request = IsMcCoinsGameValidRequest(IsMcCoinsGameValidRequestData(orderId = orderId), getGameErrorHandlingResponseListener(orderId, serverRequestDoneListener))
        app().requestManager.addToRequestQueue(request)
    }


    fun sendStartTriviaGameRequest(
        orderId: String,
        guessId : String,
        serverRequestDoneListener: OnServerRequestDoneListener<StartTriviaGameRequest, McCoinsGameResponse>
    ) {
        // This is the only send that passes withContinue false, so a trivia answer never triggers
        // continueGame by itself.
        val request = StartTriviaGameRequest(StartTriviaGameRequestData(orderId = orderId,guessId = guessId), getGameErrorHandlingResponseListener(orderId, serverRequestDoneListener, false))
        app().requestManager.addToRequestQueue(request)
    }

    private fun sendStartMcCoinsGameRequest(
        orderId: String, serverRequestDoneListener : OnServerRequestDoneListener<StartMcCoinsGameRequest, McCoinsGameResponse>?  = null
    ) {
        // No caller listener is passed from startNewGame, so the wrapper alone creates the state
        // and starts the first step.
        val request = StartMcCoinsGameRequest(StartMcCoinsGameRequestData(orderId = orderId), getGameErrorHandlingResponseListener(orderId,  serverRequestDoneListener))
        app().requestManager.addToRequestQueue(request)
    }

    fun sendStartAllOrNothingGameRequest(
        orderId: String, allOrNothing: Boolean, serverRequestDoneListener : OnServerRequestDoneListener<StartAllOrNothingGameRequest, McCoinsGameResponse>? = null
    ) {
        val request = StartAllOrNothingGameRequest(StartAllOrNothingGameRequestData(orderId = orderId, allOrNothing = allOrNothing), getGameErrorHandlingResponseListener(orderId,
            serverRequestDoneListener))
        app().requestManager.addToRequestQueue(request)
    }

    /**
     * The wrapper always does its own work before forwarding to the caller's listener. On success,
     * it creates the entry on first use and copies timeLeftInMillis. On failure, it handles error
     * 7010. The Q and P type parameters let each request keep its own typed callback.
     */
    private  fun <Q : BaseServerRequest, P : McCoinsGameResponse> getGameErrorHandlingResponseListener(orderId: String, serverRequestDoneListener : OnServerRequestDoneListener<Q, P>? = null, withContinue : Boolean = true): OnServerRequestDoneListener<Q, P> {
        return object : OnServerRequestDoneListener<Q, P> {
            override fun onSuccess(
                requestName: String,
                baseServerRequest: Q,
                baseResponse: P
            ) {
                if(gamesMap[orderId] == null)
                    gamesMap[orderId] = GameFlowState(orderId)

                gamesMap[orderId]?.apply {
                    timeLeftInMillis.value = baseResponse.timeLeftInMillis
                    when (baseServerRequest) {
                        is IsMcCoinsGameValidRequest -> {
                            shouldShowMcCoinsInvite.value = app().generalDeclaration?.shouldShowMccoinsGame
                        }
                        else -> {
                            gameResponse = baseResponse
                            // The first step is chosen only while the state is NONE, so later
                            // responses never send a running game back to explanation or trivia.
                            if (this.currentState == GameFlowState.GameStep.NONE) {
                                this.currentState = if (hasToShowExplanation(orderId,baseResponse.explanationTriggerCounter)) {
                                    GameFlowState.GameStep.EXPLANATION
                                } else {
                                    GameFlowState.GameStep.TRIVIA
                                }
                            }
                            if(withContinue)
                                continueGame(orderId)
                        }
                    }
                    // Forwarding happens inside apply on the map entry, which the lines above
                    // guarantee exists, so the caller is reached on every success.
                    serverRequestDoneListener?.onSuccess(requestName, baseServerRequest, baseResponse)
                }


            }

            override fun onFailure(
                requestName: String,
                baseServerRequest: Q,
                serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
            ) {
                // Server error 7010: the game is no longer available
                if (serverRequestFailure.errorId == 7010) {
                    // An order with no entry is left alone; an existing entry becomes TIMEOUT only
                    // when isGameValid returns false.
                    gamesMap[orderId].let {
                        if(it?.isGameValid() == false)
                            it.currentState = GameFlowState.GameStep.TIMEOUT
                    }
                    shouldShowMcCoinsInvite.value = false
                }
                // The failure is forwarded whether or not it was 7010.
                serverRequestDoneListener?.onFailure(requestName, baseServerRequest, serverRequestFailure)
            }
        }
    }
    /**
     * Receives the shared countdown's ticks and finish; only the listener from the latest
     * startTimer call is notified.
     */
    interface TimerListener {
        fun onTick(millisUntilFinished: Long)
        fun onFinish()
    }
}
