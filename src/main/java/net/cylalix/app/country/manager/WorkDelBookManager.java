/*
 * Deletes a book by id through the work service, posting a JSON object holding only that id and
 * returning the raw response text.
 */
package net.cylalix.app.country.manager;

import android.util.Log;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDelBookManager extends AbstractWebLoadManager<String>{
	
	//bookId
	public void send(String id){
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			// If building the JSON fails, the exception is printed and no request is started.
			startWorkJSONObjectLoad(HttpActions.WORK_DEL_BOOK, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected String paserJSON(String string) {
		Log.i("peng", "WorkQueryBookManager, string = " + string);
		return string;
	}
}
