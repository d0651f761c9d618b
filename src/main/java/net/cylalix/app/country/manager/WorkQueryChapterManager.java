/*
 * Queries the chapters under a parent node, sending parentId with parentType and retType both
 * fixed to "0" under WORK_QUERY_CHAPTER. The response text is returned unparsed.
 */
package net.cylalix.app.country.manager;

import android.util.Log;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：查询章节
 */
public class WorkQueryChapterManager extends AbstractWebLoadManager<String> {
	
	public void send(String parentId){
		try {
			JSONObject json = new JSONObject();
			json.put("parentId", parentId);
			json.put("parentType", "0");
			json.put("retType", "0");
			startWorkJSONObjectLoad(HttpActions.WORK_QUERY_CHAPTER, json);
		}catch (JSONException e) {
			// A JSON error means the load is never started, and the caller is not told.
			e.printStackTrace();
		}
	}
	
	@Override
	protected String paserJSON(String string) {
		Log.i("peng", "WorkQueryChapterManager, string = "+string);
		return string;
	}

}
