/*
 * Queries the volumes for a period, subject and edition, sending all three ids under
 * WORK_QUERY_VOLUMES. The response text is returned as it is, and a JSON error only prints a
 * trace.
 */
package net.cylalix.app.country.manager;

import android.util.Log;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：查询册
 */
public class WorkQueryVolumesManager extends AbstractWebLoadManager<String> {

	public void send(String periodId,String subjectId,String editionId){
		try {
			JSONObject json = new JSONObject();
			json.put("periodId", periodId);
			json.put("subjectId", subjectId);
			json.put("editionId", editionId);
			startWorkJSONObjectLoad(HttpActions.WORK_QUERY_VOLUMES, json);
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
