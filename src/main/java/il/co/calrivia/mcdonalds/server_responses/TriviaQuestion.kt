/*
 * Builds a trivia question from a flat JSON object: the key named question gives the text, and
 * every other key becomes an answer.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONObject

class TriviaQuestion: BaseResponse() {

    var question : String = ""

    var answers : List<Pair<String, String>> = emptyList()

    /**
     * Returns a new TriviaQuestion rather than filling this one. A null object yields an empty
     * question and no answers.
     */
    override fun createResponse(jsonObject: JSONObject?): TriviaQuestion {

        val answerList: MutableList<Pair<String, String>> = MutableList(0) { Pair("", "") }

        val triviaQuestion = TriviaQuestion()

        jsonObject?.keys()?.forEach {
            if(it == QUESTION_KEY){
                triviaQuestion.question = Parser.jsonParse(jsonObject, QUESTION_KEY, "")
            }else {
                val answer = Parser.jsonParse(jsonObject, it, "")

                // Each answer pairs its key with its text, so {"question":"Q","a":"Yes"} gives
                // answers [("a","Yes")].
                answerList.add(Pair(it, answer))
            }
        }

        triviaQuestion.answers = answerList

        return triviaQuestion
    }

    companion object {
        const val QUESTION_KEY = "question"
    }
}
