/*
 * Builds a tree of contact topics from JSON. Each node reads id and title, then recursively builds
 * one child per key of its itemsArr object and sorts the children by id. The two string
 * constructors create leaf topics whose sub-topic list stays null, and the single-argument one
 * also leaves id null.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.parser.Parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ContactUsTopic implements Serializable, Comparable<ContactUsTopic> {
	private static final long serialVersionUID = 1L;
	private String id;
	private String topic;
	private List<ContactUsTopic> subTobics;
	public static final String DELIVERY_CONTACT_US_TOPIC = "3";

	public ContactUsTopic(JSONObject jsonTopic) {
		id = Parser.jsonParse(jsonTopic, "id", "");
		topic = Parser.jsonParse(jsonTopic, "title", "");
		JSONObject subTopicsObject = Parser.jsonParse(jsonTopic, "itemsArr", new JSONObject());
		subTobics = getSubTopics(subTopicsObject);
		Collections.sort(subTobics);
	}

	private List<ContactUsTopic> getSubTopics(JSONObject subTopicsObject) {
		List<ContactUsTopic> tmp = new ArrayList<>();
		// keys() gives no guaranteed order, so the constructor sorts the children afterwards.
		Iterator<String> keys = subTopicsObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONObject subTopicObject = Parser.jsonParse(subTopicsObject, key, new JSONObject());
			tmp.add(new ContactUsTopic(subTopicObject));
		}
		return tmp;
	}

	public ContactUsTopic(String id, String topic) {
		this(topic);
		this.id = id;
	}

	public ContactUsTopic(String topic) {
		this.topic = topic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public List<ContactUsTopic> getSubTobics() {
		return subTobics;
	}

	public void setSubTobics(List<ContactUsTopic> subTobics) {
		this.subTobics = subTobics;
	}

	/**
	 * Ids compare as strings, so "10" sorts before "9"; a null id throws NullPointerException.
	 */
	@Override
	public int compareTo(ContactUsTopic another) {
		return getId().compareTo(another.getId());
	}

}
