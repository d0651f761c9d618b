/*
 * Builds the JSON body for publishing a guidance item and sends it under the WORK_CREATE_GUIDANCE
 * action through the inherited startWorkJSONObjectLoad. The body carries the signed-in user's
 * identity and organisation, the chapter, subject and textbook, the title and content, the answer
 * settings, the target classes and, optionally, resources. The response text comes back through
 * paserJSON, which maps it with Gson to a WorkResponse.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：批改指导
 */
public class WorkPublishGuidanceManager extends AbstractWebLoadManager<WorkResponse> {

	public void send(String chapterId,String chapterName,String subjectId,String subjectName,String textbookId,String textbookName,String title,String content,
			String needAnswer,String answerType,JSONArray classList,JSONArray resourceList){
		// send needs a user stored under "eyu.user"; a null result would fail at getPersonid
		// before any request is built.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userId = user.getPersonid();
		String userName = user.getName();
		String orgId = user.getOrgid();
		String orgName = user.getOrganame();
		String areaId = user.getAreaCode();
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("userName", userName);
			json.put("orgId", orgId);
			json.put("orgName", orgName);
			json.put("areaId", areaId);
			json.put("chapterId", chapterId);
			json.put("chapterName", chapterName);
			json.put("subjectId", subjectId);
			json.put("subjectName", subjectName);
			json.put("textbookId", textbookId);
			json.put("textbookName", textbookName);
			json.put("title", title);
			json.put("content", content);
			json.put("needAnswer", needAnswer);
			json.put("answerType", answerType);
			json.put("classList", classList);
			// resourceList is added only when given, so a null leaves the key out of the body;
			// classList is always put.
			if(resourceList != null){
				json.put("resourceList", resourceList);
			}
			startWorkJSONObjectLoad(HttpActions.WORK_CREATE_GUIDANCE, json);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected WorkResponse paserJSON(String string) {
		Log.e("peng", "WorkPublishGuidanceManager, string = "+string);
		// An empty or null response maps to null rather than going to Gson, so consumers of the
		// result must handle null.
		return TextUtils.isEmpty(string) ? null : new Gson().fromJson(string, WorkResponse.class);
	}

}
