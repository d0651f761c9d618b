/*
 * Two requests share this manager: save sends the user's chosen textbook, with its period,
 * subject, edition and volume as ids and names, under WORK_SAVE_BOOK. query looks up a book by
 * those four ids under WORK_GET_BOOK. Both responses arrive through the same paserJSON as raw
 * text, so the result type alone does not show which call a response belongs to.
 */
package net.cylalix.app.country.manager;

import android.util.Log;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：保存书本
 */
public class WorkSaveBookManager extends AbstractWebLoadManager<String> {

	/**
	 * Each id is sent next to its display name; a null argument makes JSONObject.put leave that
	 * key out.
	 */
	public void save(String userId,String userName,String textbookId,String textbookName,String periodId,String periodName,
			String subjectId,String subjectName,String editionId,String editionName,String volumeId,String volumeName){
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("userName", userName);
			json.put("textbookId", textbookId);
			json.put("textbookName", textbookName);
			json.put("periodId", periodId);
			json.put("periodName", periodName);
			json.put("subjectId", subjectId);
			json.put("subjectName", subjectName);
			json.put("editionId", editionId);
			json.put("editionName", editionName);
			json.put("volumeId", volumeId);
			json.put("volumeName", volumeName);
			startWorkJSONObjectLoad(HttpActions.WORK_SAVE_BOOK, json);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the four ids are sent here, with no names or user, and they are the same id keys that
	 * save stores.
	 */
	public void query(String periodId,String subjectId,String editionId,String volumeId){
		try {
			JSONObject json = new JSONObject();
			json.put("periodId", periodId);
			json.put("subjectId", subjectId);
			json.put("editionId", editionId);
			json.put("volumeId", volumeId);
			startWorkJSONObjectLoad(HttpActions.WORK_GET_BOOK, json);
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
