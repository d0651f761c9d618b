/*
 * Holds one interactive class record. getContentList turns the answer JSON into per-question
 * answers with Gson, but only when content is an array.
 */
package net.cylalix.app.country.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 互动课堂记录。bigImage、smallImage、size、time、resId 是逗号分隔的并列列表；content 是作答 JSON
 * （单个对象或数组）。
 */
public class InteractiveClass implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String bigImage;
	private String smallImage;
	private String size;
	private String time;
	private String resId;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getBigImage() {
		return bigImage;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public String getSize() {
		return size;
	}

	public String getTime() {
		return time;
	}

	public String getResId() {
		return resId;
	}

	public String getContent() {
		return content;
	}

	/**
	 * content 为数组时逐题的作答，否则 null。
	 */
	public List<InteractiveClassCAnswer> getContentList() {
		// Leading whitespace is ignored. Null content or a single object returns null without
		// calling Gson, so "{...}" gives null.
		if (content == null || !content.trim().startsWith("[")) {
			return null;
		}
		try {
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// InteractiveClassCAnswer items rather than maps.
			return new Gson().fromJson(content, new TypeToken<List<InteractiveClassCAnswer>>() {
			}.getType());
		} catch (JsonParseException e) {
			// Malformed JSON also gives null, so a caller cannot tell it apart from single-object
			// content.
			return null;
		}
	}
}
