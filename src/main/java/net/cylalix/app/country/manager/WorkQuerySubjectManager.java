/*
 * Queries the subjects for one period, sending periodId under WORK_QUERY_SUBJECT, and returns the
 * response string without parsing it.
 */
package net.cylalix.app.country.manager;

import android.util.Log;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：查询学科
 */
public class WorkQuerySubjectManager extends AbstractWebLoadManager<String> {

	public void send(String periodId){
		try {
			JSONObject json = new JSONObject();
			json.put("periodId", periodId);
			startWorkJSONObjectLoad(HttpActions.WORK_QUERY_SUBJECT, json);
		}catch (JSONException e) {
			// On a JSON error the request is never started, and the caller gets no signal.
			e.printStackTrace();
		}
	}
	
	@Override
	protected String paserJSON(String string) {
		Log.i("peng", "WorkQueryBookManager, string = "+string);
		return string;
	}

}
