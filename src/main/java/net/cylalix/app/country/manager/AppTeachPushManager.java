/*
 * A static parser only. It makes no request and turns a JSON array of pushed articles into a list
 * of AppTeachPush.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.cylalix.app.country.entity.AppTeachPush;

/**
 * 解析公众号推送内容（文章的 JSON 数组）。
 */
public class AppTeachPushManager {

	/**
	 * 空内容或不是 JSON 数组时返回 null。
	 */
	public static List<AppTeachPush> paserAppTeachPushs(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// The TypeToken subclass preserves the List<AppTeachPush> element type for Gson.
			return new Gson().fromJson(json, new TypeToken<List<AppTeachPush>>() {
			}.getType());
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
