package net.cylalix.app.country.manager;

import android.text.TextUtils;
import android.util.Log;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课后辅导
 */
public class WorkGuidanceManager extends AbstractWebLoadManager<WorkResponse>{
	/**
	 * userId	string	是	老师id
     * userName	string	是	老师名字
     * orgId	string	是	组织id
     * orgName	string	是	组织名字
     * areaId	string	是	省市区id
     * chapterId	string	是	章节id
     * chapterName	string	是	章节名字
     * subjectId	string	是	学科id
     * subjectName	string	是	学科名字
     * 
     * textbookId	string	是	教材id
     * 
     * textbookName	string	是	教材名
     * title	string	是	标题
     * content	string	是	内容
     * needAnswer	string	是	是否需要作答
     * answerType	string	是	作答类型
     * classList	array< object>	是	json对象数组
     * resourceList	array< object>	否	json对象数组
	 */
	public void createAndPush(String chapterId, String chapterName,  String subjectId,
			String subjectName,String textbookId, String textbookName,String title, 
			String content , String needAnswer,String answerType, JSONArray classList,
			JSONArray resourceList) {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		
    		String userId = user.getPersonid();
    		String userName =  user.getName();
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
			if(resourceList != null){
				json.put("resourceList", resourceList);
			}
			startWorkJSONObjectLoad(HttpActions.WORK_CREATE_GUIDANCE, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 发布课后辅导
     * userId	string	是	老师id
     * userName	string	是	老师名字
     * guidanceId	string	是	课后辅导id
     * classList	array< object>	是	json对象数组
	 */
	public void publishGuidance(String guidanceId,JSONArray classList){
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		
		String userId = user.getPersonid();
		String userName =  user.getName();
		
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("userName", userName);
			json.put("guidanceId", guidanceId);
			json.put("classList", classList);
			startWorkJSONObjectLoad(HttpActions.WORK_PUBLISH_GUIDANCEL, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * guidanceId	string	是	课后辅导id
    * title	string	是	标题
    * content	string	是	内容
    * needAnswer	string	是	是否需要作答
    * answerType	string	是	作答类型
    * classList	array< object>	是	json对象数组
    * resourceList	array< object>	否	json对象数组
	 */
	public void updateAndPush(String guidanceId, String title,  
			String content , String needAnswer,String answerType, JSONArray classList, JSONArray resourceList) {
			
		try {
			JSONObject json = new JSONObject();
			json.put("guidanceId", guidanceId);
			json.put("title", title);
			json.put("content", content);
			json.put("needAnswer", needAnswer);
			json.put("answerType", answerType);
			json.put("classList", classList);
			if(resourceList != null){
				json.put("resourceList", resourceList);
			}
			startWorkJSONObjectLoad(HttpActions.WORK_UPDATE_AND_PUSH_GUIDANCEL, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 更新课后辅导
     * guidanceId	string	是	课后辅导id
     * title	string	是	标题
     * content	string	是	内容
     * needAnswer	string	是	是否需要作答
     * answerType	string	是	作答类型
     * resourceList	array< object>	否	json对象数组
	 */
	public void updateGuidance(String guidanceId, String title,  
			String content , String needAnswer,String answerType, JSONArray resourceList) {
		
		try {
			JSONObject json = new JSONObject();
			json.put("guidanceId", guidanceId);
			json.put("title", title);
			json.put("content", content);
			json.put("needAnswer", needAnswer);
			json.put("answerType", answerType);
			if(resourceList != null){
				json.put("resourceList", resourceList);
			}
			startWorkJSONObjectLoad(HttpActions.WORK_UPDATE_GUIDANCEL, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 新增课后辅导
     * userId	string	是	老师id
     * userName	string	是	老师名字
     * orgId	string	是	组织id
     * orgName	string	是	组织名字
     * areaId	string	是	省市区id
     * chapterId	string	是	章节id
     * chapterName	string	是	章节名字
     * subjectId	string	是	学科id
     * subjectName	string	是	学科名字
     * textbookId	string	是	教材id
     * textbookName	string	是	教材名
     * title	string	是	标题
     * content	string	是	内容
     * needAnswer	string	是	是否需要作答
     * answerType	string	是	作答类型
     * resourceList	array< object>	否	json对象数组
	 */
	public void addGuidance(String chapterId, String chapterName,  String subjectId,
			String subjectName,String textbookId, String textbookName,String title, 
			String content , String needAnswer,String answerType, JSONArray resourceList) {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		
    		String userId = user.getPersonid();
    		String userName =  user.getName();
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
			if(resourceList != null){
				json.put("resourceList", resourceList);
			}
			startWorkJSONObjectLoad(HttpActions.WORK_ADD_GUIDANCEL, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 我的课后辅导
     * userId	string	是	老师id
     * chapterId	string	是	章节id
     * type	string	是	固定为"0"
     * pageInfo	object	是	分页信息（currPage, pageSize）
	 */
	public void myGuidance(String userId, String chapterId, int currPage) {
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("chapterId", chapterId);
			json.put("type", "0");
			JSONObject pageInfo = new JSONObject();
			pageInfo.put("currPage", currPage);
			pageInfo.put("pageSize", 10);
			json.put("pageInfo", pageInfo);
			startWorkJSONObjectLoad(HttpActions.WORK_MY_GUIDANCEL, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 老师新增或编辑前获取最新的课后辅导
	 * userId	string	是	老师id
     * guidanceId	string	是	guidanceId
	 */
	public void getGuidance(String userId, String guidanceId) {
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("guidanceId", guidanceId);
			startWorkJSONObjectLoad(HttpActions.WORK_GET_GUIDANCEL, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected WorkResponse paserJSON(String string) {
		Log.e("peng", "WorkGuidanceManager, string = " + string);
		if(TextUtils.isEmpty(string))
			return null;
		WorkResponse wr = new WorkResponse();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(string);
			wr.setResult(jsonObject.optString("result"));
			wr.setData(jsonObject.optString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wr;
	}

}
