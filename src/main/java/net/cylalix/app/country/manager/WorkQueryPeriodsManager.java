/*
 * Queries the list of periods with an empty JSON body under WORK_QUERY_PERIODS and returns the
 * response text as it is.
 */
package net.cylalix.app.country.manager;

import android.util.Log;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONObject;

/**
 * 功能：查询学段
 */
public class WorkQueryPeriodsManager extends AbstractWebLoadManager<String> {

	public void send(){
		try {
			JSONObject json = new JSONObject();
			startWorkJSONObjectLoad(HttpActions.WORK_QUERY_PERIODS, json);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected String paserJSON(String string) {
		Log.i("peng", "WorkQueryBookManager, string = "+string);
		return string;
	}

}
