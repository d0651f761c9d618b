package net.cylalix.app.country.manager;

import android.text.TextUtils;
import android.util.Log;

import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题库
 */
public class WorkExamManager extends AbstractWebLoadManager<WorkResponse>{
	/**
	 * 试题
	 * pageNum	string		是	翻页，第一页
	 * pageSize		string	是	每页条数，固定10
	 * periodId	string		是	学段id
	 * subjectId	string		是	学科id
	 * treeType	string		是	教材id
	 * chapterId	string		否	章节id  即知识点
	 * questypeId	string		是	题目类型id
	 * minDegree	string		否	最小难度
	 * maxDegree	string		否	最大难度
	 * exampointId 	String		否	考点
	 */
	public void getQualityQuestion(String pageNum,String periodId, String subjectId,String treeType,String chapterId, String exampointId,
			String questypeId,String minDegree,String maxDegree) {
		try {
			JSONObject json = new JSONObject();
			json.put("pageNum", pageNum);
			json.put("pageSize", "10");
			json.put("periodId", periodId);
			json.put("subjectId", subjectId);
			json.put("treeType", treeType);
			if(!TextUtils.isEmpty(chapterId)){
				json.put("chapterId", chapterId);
			}
			if(!TextUtils.isEmpty(exampointId)){
				json.put("exampointId", exampointId);
			}
			json.put("questypeId", questypeId);
			if(!TextUtils.isEmpty(minDegree))
			 json.put("minDegree", minDegree);
			if(!TextUtils.isEmpty(maxDegree))
			json.put("maxDegree", maxDegree);
			startWorkJSONObjectLoad(HttpActions.WORK_QUALITY_QUESTION_LIST, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 考点
	 * chapterId	string		是	章节id
	 * childNodesFlag	string		是	是否子节点flag
	 */
	public void getQuestionPoint(String chapterId, String childNodesFlag) {
		try {
			JSONObject json = new JSONObject();
			json.put("chapterId", chapterId);
			json.put("childNodesFlag", childNodesFlag);
			startWorkJSONObjectLoad(HttpActions.WORK_QUALITY_QUESTION_POINT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询单个 试题 详细
	 * quesId	string	是	题目id
	 */
	public void getQuestionDetailById(String quesId) {
		try {
			JSONObject json = new JSONObject();
			json.put("quesId", quesId);
			startWorkJSONObjectLoad(HttpActions.WORK_QUALITY_QUESTION_DETAIL, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
     * userId	String	是	老师id
     * userName	String	是	老师名字
     * chapterId	String	是	章节id
     * chapterName	String	是	章节名字
     * subjectId	String	是	学科id
     * subjectName	String	是	学科名字
     * textbookId	String	是	教材id
     * textbookName	String	是	教材名
     * questionIdType	String	是	试题类型（1：试题；2：考点 3：按章、节、点）
     * periodId	String	是	学段id
     * questionIdList	String	是	试题或者考点的id字符串集合
     * classList	array	是	班级列表
     */
	public void publishQuestion(String userId, String userName,String questionIdType,
								String periodId,String chapterId, String chapterName,  String subjectId,
								String subjectName, String textbookId,String textbookName,  JSONArray questionIdList,
								JSONArray classList){
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("userName", userName);
			json.put("chapterId", chapterId);
			json.put("chapterName", chapterName);
			json.put("subjectId", subjectId);
			json.put("subjectName", subjectName);
			json.put("textbookId", textbookId);
			json.put("textbookName", textbookName);
			json.put("questionIdType", questionIdType);
			json.put("periodId", periodId);
			json.put("questionIdList", questionIdList);
			json.put("classList", classList);
			startWorkJSONObjectLoad(HttpActions.WORK_PUBLISH_QUESTION, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected WorkResponse paserJSON(String string) {
		Log.e("peng", "WorkExamManager, string = " + string);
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
			return null;
		}
		return wr;
	}

}
