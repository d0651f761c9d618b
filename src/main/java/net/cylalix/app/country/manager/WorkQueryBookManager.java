/*
 * Asks for the books saved for a user, sending a JSON body that holds only userId under
 * WORK_QUERY_BOOK. The response string is returned unparsed, so callers do their own JSON
 * handling.
 */
package net.cylalix.app.country.manager;

import android.util.Log;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：查询书本
 */
public class WorkQueryBookManager extends AbstractWebLoadManager<String> {

	public void send(String userId){
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			startWorkJSONObjectLoad(HttpActions.WORK_QUERY_BOOK, json);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected String paserJSON(String string) {
		Log.i("peng", "WorkQueryBookManager, string = "+string);
		return string;
	}

}
