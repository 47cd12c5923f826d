/*
 * Tracks which step of the coins game an order is in, keyed by order id. Fixed stages are kept as
 * a stored step, while in-game steps are recomputed from the response level. Reaching timeout or
 * finish deletes the order's timeout record on disk.
 */
package il.co.calrivia.mcdonalds.data

import androidx.lifecycle.MutableLiveData
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.server_responses.McCoinsGameResponse

class GameFlowState(val orderId: String) {

    private var storedState: GameStep = GameStep.NONE
    var gameResponse: McCoinsGameResponse? = null

    var timeLeftInMillis: MutableLiveData<Long> = MutableLiveData<Long>(0L)

    /**
     * Read from disk at construction, so the application instance must already be set up.
     */
    var triviaSelectedAnswers: String? =
        McApplication.app.mcCoinsGameFlowManager.readTriviaWrongAnsFromDisk(orderId)

    var wheelPlayed: Boolean = false
    var allOrNothingPlayed: Boolean = false

    fun isGameValid() : Boolean {
        return currentState != GameStep.TIMEOUT && currentState != GameStep.FINISHED
    }

    // While a game is in progress, the step is derived from the level of the game response
    var currentState: GameStep
        get() {
            // For example, a stored TRIVIA with a response level of 3 reads back as DOUBLE_WIN,
            // and a null response gives TRIVIA.
            return if(storedState == GameStep.NONE || storedState == GameStep.TIMEOUT || storedState == GameStep.FINISHED || storedState == GameStep.EXPLANATION) {
                storedState
            } else {
                when(gameResponse?.level) {
                    2 -> GameStep.WHEEL
                    3 -> GameStep.DOUBLE_WIN
                    else -> GameStep.TRIVIA
                }
            }
        }
        set(value) {
            storedState = value
            if(value == GameStep.TIMEOUT || storedState == GameStep.FINISHED) {
                removeTimeOutTimestamp()
            }
        }

    private fun removeTimeOutTimestamp() {
        McApplication.app.removeFromDisk(BaseApplication.FILENAME, orderId)
    }

    enum class GameStep {
        NONE, TIMEOUT, EXPLANATION, TRIVIA, WHEEL, DOUBLE_WIN, FINISHED
    }
}
