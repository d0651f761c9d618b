/*
 * Turns JSON text that describes users into JyUser objects. parser reads a JSON array and passes
 * each element, turned back into text, to parseJSON, which copies a fixed set of keys onto a new
 * JyUser using opt getters.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.entity.JyUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JyUserPaserManager {

	public static List<JyUser> parser(String json) {

		// Null or empty input returns null rather than an empty list; a top-level value that is
		// not an array also ends as null through the catch, while "[]" gives an empty list.
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		List<JyUser> list = null;
		try {

			JSONArray detailsJson = new JSONArray(json);

			if (detailsJson != null) {

				list = new ArrayList<JyUser>();
				JSONObject jsonObject;

				for (int i = 0; i < detailsJson.length(); i++) {

					jsonObject = detailsJson.optJSONObject(i);

					// Each element goes through toString and is parsed again in parseJSON, so both
					// entry points share one field mapping.
					JyUser jyUser = parseJSON(jsonObject.toString());

					list.add(jyUser);
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
			list = null;
		}

		return list;
	}

	/**
	 * Throws JSONException when the text is not a JSON object. Otherwise absent keys become empty
	 * strings, and grade becomes 0 when missing or not convertible to a number.
	 */
	public static JyUser parseJSON(String response) throws JSONException {

		JyUser user = null;
		JSONObject userinfo = new JSONObject(response);
		if (userinfo != null) {
			user = new JyUser();
			String account = userinfo.optString("account");
			String eduaccount = userinfo.optString("eduaccount");
			String name = userinfo.optString("name");
			String usertype = userinfo.optString("usertype");
			String session = userinfo.optString("usessionid");
			String personid = userinfo.optString("personid");
			String childName = userinfo.optString("childName");
			String mobnum = userinfo.optString("mobnum");
			int grade = userinfo.optInt("grade");
			String classid = userinfo.optString("classid");
			String classname = userinfo.optString("classname");
			String orgaid = userinfo.optString("orgaid");
			String organame = userinfo.optString("organame");
			String teachesubjectlist = userinfo.optString("teachesubjectlist");
			String gradeList = userinfo.optString("gradeList");
			String subjectList = userinfo.optString("subjectList");
			String areaCode = userinfo.optString("areaCode");
			String areaName = userinfo.optString("areaName");
			String classEntitys = userinfo.optString("classEntitys");
			String childs = userinfo.optString("childs");
			user.setAccount(account);
			user.setEduaccount(eduaccount);
			user.setName(name);
			user.setUsertype(usertype);
			user.setUsessionid(session);
			user.setPersonid(personid);
			user.setChildName(childName);
			user.setMobnum(mobnum);
			user.setGrade(grade);
			user.setClassid(classid);
			user.setClassname(classname);
			// The orgaid key is stored through setOrgid.
			user.setOrgid(orgaid);
			user.setOrganame(organame);
			user.setTeachesubjectlist(teachesubjectlist);
			user.setGradeList(gradeList);
			user.setSubjectList(subjectList);
			user.setAreaCode(areaCode);
			user.setAreaName(areaName);
			user.setClassEntitys(classEntitys);
			user.setChilds(childs);

		}
		return user;
	}
}
