/*
 * Parses the settings of a coin game from flat keys of one JSON object: general timer data, an
 * invitation button, an explanation, a trivia round, a prize wheel and an all-or-nothing round.
 * parseData runs the section parsers in a fixed order inside one try block, so an exception in any
 * of them stops the later ones and leaves their fields at their earlier values; the error is only
 * logged. The class is open for subclassing.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.LoggingHelper
import org.json.JSONObject

open class McCoinsGameResponse : BaseServerRequestResponse() {

    var level: Int = 0
    var timerText = ""
    /**
     * Not read directly but derived from game_time in parseGeneralData.
     */
    var timeLeftInMillis: Long = 0
    var timeIsUpText = ""
    var timeIsUpBtn = ""
    var legalNotesText = ""
    var invitationBtnStart = ""
    var explainationBtn = ""
    var explanationText = ""
    var explanationTriggerCounter: Int = 0
    var triviaQuestion: TriviaQuestion? = null
    var triviaWrongAnswer1Text = ""
    var triviaWrongAnswer2Text = ""
    var triviaCorrectAnswerText = ""
    var triviaBtnSkipAllOrNothing = ""
    var triviaBtnStartAllOrNothing = ""
    var wheelLuckyNumber: Int = 0
    var wheelTitle = ""
    var wheelBtnSpin = ""
    var wheelWinningTitle = ""
    var wheelWinningText = ""
    var allOrNothingExplanationText = ""
    var allOrNothingWinnerText = ""
    var allOrNothingLoserText = ""

    override fun parseData(response: JSONObject) {
        try {
            parseInvitationData(response)
            parseGeneralData(response)
            parseExplanationData(response)
            parseTriviaData(response)
            parseWheelData(response)
            parseDoubleOrNoneData(response)
        } catch (e: Exception) {
            LoggingHelper.e("BaseGameResponse -> " + e.message)
        }

    }

    private fun parseGeneralData(response: JSONObject) {
        level = (Parser.jsonParse(response, "level", 0) as Number).toInt()
        timerText = Parser.jsonParse(response, "time_text", "")
        legalNotesText = Parser.jsonParse(response, "legal_notes", "")

        // game_time holds minutes before the dot and seconds after it
        val time = (Parser.jsonParse(response, "game_time", 0.0) as Number).toDouble()
        // Example: game_time 2.30 gives minutes 2 and seconds round(0.2999... × 100) = 30, so 150
        // s or 150000 ms; rounding absorbs the double's error. The fraction is not capped at 59,
        // so 2.75 gives 120 + 75 = 195 s.
        val minutes = Math.floor(time).toLong()
        val seconds = Math.round((time - minutes) * 100)
        // Arithmetic is done in Long.
        timeLeftInMillis = (minutes * 60 + seconds) * 1000

        timeIsUpText = Parser.jsonParse(response, "end_text", "")
        timeIsUpBtn = Parser.jsonParse(response, "end_button", "")
    }

    private fun parseInvitationData(response: JSONObject) {
        invitationBtnStart = Parser.jsonParse(response, "start_button", "")
    }

    private fun parseExplanationData(response: JSONObject) {
        explainationBtn = Parser.jsonParse(response, "explain_button", "")
        explanationText = Parser.jsonParse(response, "explain_game", "")
        explanationTriggerCounter = (Parser.jsonParse(response, "explanation_trigger_count", 0) as Number).toInt()
    }

    private fun parseTriviaData(response: JSONObject) {
        // The question is built by TriviaQuestion.createResponse from the nested "question"
        // object, with an empty object given as the default.
        triviaQuestion = TriviaQuestion().createResponse(Parser.jsonParse(response, "question", JSONObject()))
        triviaCorrectAnswerText = Parser.jsonParse(response, "correct_answer", "")
        triviaWrongAnswer1Text = Parser.jsonParse(response, "wrong_answer1", "")
        triviaWrongAnswer2Text = Parser.jsonParse(response, "wrong_answer2", "")
        triviaBtnSkipAllOrNothing = Parser.jsonParse(response, "skip_button", "")
        triviaBtnStartAllOrNothing = Parser.jsonParse(response, "all_or_nothing_button", "")
    }

    private fun parseWheelData(response: JSONObject) {
        // The braces are added around whatever is read, so this field is never empty even when the
        // title is.
        wheelTitle = "{" + Parser.jsonParse(response, "winning_title", "") + "}"
        wheelBtnSpin = Parser.jsonParse(response, "wheel_button", "")
        wheelWinningTitle = Parser.jsonParse(response, "winning_sub_title", "")
        wheelWinningText = Parser.jsonParse(response, "winning_text", "")
        wheelLuckyNumber = (Parser.jsonParse(response, "lucky_number", 0) as Number).toInt()
    }

    /**
     * As the last section, this one is skipped by a failure in any earlier parser.
     */
    private fun parseDoubleOrNoneData(response: JSONObject) {
        allOrNothingExplanationText = Parser.jsonParse(response, "explain_all_or_nothing", "")
        allOrNothingWinnerText = Parser.jsonParse(response, "win_all_or_nothing", "")
        allOrNothingLoserText = Parser.jsonParse(response, "loss_all_or_nothing", "")
    }
}
