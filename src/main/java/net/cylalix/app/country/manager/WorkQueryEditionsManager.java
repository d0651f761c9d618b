/*
 * Queries the editions for one period and subject, sending periodId and subjectId under
 * WORK_QUERY_EDITIONS. The raw response string is passed back, and a JSONException only prints a
 * trace without starting the load.
 */
package net.cylalix.app.country.manager;

import android.util.Log;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：查询版本
 */
public class WorkQueryEditionsManager extends AbstractWebLoadManager<String> {

	public void send(String periodId,String subjectId){
		try {
			JSONObject json = new JSONObject();
			json.put("periodId", periodId);
			json.put("subjectId", subjectId);
			startWorkJSONObjectLoad(HttpActions.WORK_QUERY_EDITIONS, json);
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
