/*
 * Builds the requests for the spatial feed endpoints and passes them to the loader inherited from
 * AbstractWebLoadManager. Read calls go through startLoadGet with a parameter map, and write calls
 * go through startJsonLoad with a JSON body. Several calls read a per-user token from
 * EyuPreference under the key userId + "_space_token". Depending on the call, that token goes into
 * the parameter map or is appended to the action URL. paserJSON overrides the base class and
 * rewrites the raw response text that it returns as the String result.
 */
package net.cylalix.app.country.ui.spatial.api;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class SpatailApi extends AbstractWebLoadManager<String> {

	public void getSpatialHomeData(String userId, String userType, String orgId, String classId,
			String startId, String type,String spaceuserid) {
		Map<String, String> map = new HashMap<String, String>();
		// A user with no stored token gets the default "", so access_token is still sent, but
		// empty.
		String token = EyuPreference.I().getString(userId + "_space_token","");
		map.put("access_token", token);
		map.put("userid", userId);
		map.put("usertype", userType);
		map.put("orgid", orgId);
		map.put("classid", classId);

		// The page size is fixed at 10 here and is not a parameter of the method.
		map.put("pagesize", "10");

		map.put("startid", startId);
		map.put("type", type);
				
		// spaceuserid must not be null, because equals is called on it. Passing "" leaves the
		// parameter out of the request.
		if(!spaceuserid.equals("")){
			map.put("spaceuserid", spaceuserid);
		}
		
		// cpagesize and otherinfo are sent with the same fixed values on every call.
		map.put("cpagesize", "20");
		map.put("otherinfo", "1");

		startLoadGet(HttpActions.SPATIAL_HOME_LIST, map);
	}

	public void sendPraise(String id, String sessionid) {
		// If building the body throws a JSONException, it is only printed and no request is
		// started.
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("sessionid", sessionid);
			startJsonLoad(HttpActions.SPATIAL_ADD_PRAISE, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void delSpatail(String userId, String id, String sessionid) {
		try {
			JSONObject json = new JSONObject();
			String token = EyuPreference.I().getString(userId + "_space_token",
					"");
			StringBuilder urlSB = new StringBuilder();
			// The action constant is followed directly by "&access_token=", so it must already
			// carry a query string for the token to land in it.
			urlSB.append(HttpActions.SPATIAL_DEL_SPATAIL);
			urlSB.append("&access_token=");
			urlSB.append(token);

			json.put("id", id);
			json.put("sessionid", sessionid);
			startJsonLoad(urlSB.toString(), json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delComment(String userId, String id, String sessionid) {
		try {
			JSONObject json = new JSONObject();
			String token = EyuPreference.I().getString(userId + "_space_token",
					"");
			StringBuilder urlSB = new StringBuilder();
			urlSB.append(HttpActions.SPATIAL_DEL_COMMENT);
			urlSB.append("&access_token=");
			urlSB.append(token);

			json.put("id", id);
			json.put("sessionid", sessionid);
			startJsonLoad(urlSB.toString(), json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	public void sendCancelPraise() {

	}

	public void sendComment(String id, String pid, String desc, String sessionid) {
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
            // TextUtils.isEmpty treats null as empty, so pid is put into the body only when it has
            // text.
            if (!TextUtils.isEmpty(pid)) {
                json.put("pid", pid);
            }
			json.put("desc", desc);
			json.put("sessionid", sessionid);
			startJsonLoad(HttpActions.SPATIAL_SUB_COMMENT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void sendForward(String id, String desc, String sessionid) {
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			// desc is optional here. If it is null or empty, the key is left out of the body.
			if (!TextUtils.isEmpty(desc)) {
				json.put("desc", desc);
			}
			json.put("sessionid", sessionid);
			startJsonLoad(HttpActions.SPATIAL_FORWARD, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getInfoDetail(String userId, String id) {

		// The session id comes from the stored "usessionid" preference, not from a parameter, and
		// it defaults to "".
		String usessionid = EyuPreference.I().getString("usessionid", "");
		String token = EyuPreference.I().getString(userId + "_space_token","");
		StringBuilder urlSB = new StringBuilder();
		urlSB.append(HttpActions.SPATIAL_INFO_DETIAL);
		urlSB.append("&access_token=");
		urlSB.append(token);

		Map<String, String> map = new HashMap<String, String>();
		map.put("sessionid", usessionid);
		map.put("id", id);

		startLoadGet(urlSB.toString(), map);
	}

	public void getComment(String id, String is_common, String page,
			String pagesize, String order, String userid) {

		// The token is keyed by the userid argument, which is also sent as the userid parameter.
		String token = EyuPreference.I()
				.getString(userid + "_space_token", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", token);
		map.put("id", id);
		map.put("is_common", is_common);
		map.put("page", page);
		map.put("pagesize", pagesize);
		map.put("order", order);
		map.put("userid", userid);
		startLoadGet(HttpActions.SPATIAL_COMMENT, map);
	}

	@Override
	protected String paserJSON(String string) {
		// The replacement is a regex on the raw text and turns every ":null" into an empty string
		// value. For example, {"a":null} becomes {"a":""}.
		string = string.replaceAll(":null", ":\"\"");
		// The full response body is logged at info level on each call.
		Log.i("peng", "paserJSON---> string = " + string);
		return string;
	}

}
