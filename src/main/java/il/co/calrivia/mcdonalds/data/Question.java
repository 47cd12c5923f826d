/*
 * A question with an id, a title and an HTML answer, built from JSON through createResponse.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.parse.Parser;
import il.co.calrivia.mcdonalds.server_responses.BaseResponse;

import java.io.Serializable;

import org.json.JSONObject;

public class Question extends BaseResponse implements Comparable<Question> ,Serializable{
	private String id, title, answerHTML;

	public String getAnswerHTML() {
		return answerHTML;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Compares ids as numbers, so "9" sorts before "10". Integer.valueOf throws
	 * NumberFormatException for an id that is not an integer.
	 */
	@Override
	public int compareTo(Question another) {
		return Integer.valueOf(getId()).compareTo(Integer.valueOf(another.getId()));
	}

	/**
	 * Creates and fills a new Question instead of changing this one, so any instance can act as
	 * the factory. The JSON key content is stored as answerHTML.
	 */
	@Override
	public BaseResponse createResponse(JSONObject jsonObject) {
		Question question = new Question();
		question.id = Parser.jsonParse(jsonObject, "id", Parser.createTempString());
		question.title = Parser.jsonParse(jsonObject, "title", Parser.createTempString());
		question.answerHTML = Parser.jsonParse(jsonObject, "content", Parser.createTempString());
		return question;
	}

}
