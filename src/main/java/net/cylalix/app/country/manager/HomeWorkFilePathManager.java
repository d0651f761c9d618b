/*
 * Looks up a homework resource's download url with a GET whose path ends in the resourceId. The
 * url is read from data, which may be a plain string or an object carrying filePath.
 */
package net.cylalix.app.country.manager;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONObject;

//查询作业资源的下载地址
public class HomeWorkFilePathManager extends AbstractWebLoadManager<String> {

	public void getFilePath(String resourceId) {
		startLoadGet(HttpActions.HOMEWORK_FILE_PATH + resourceId, null);
	}

	/** The url in "data" (a string, or an object holding "filePath"). */
	@Override
	protected String paserJSON(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONObject obj = json.optJSONObject("data");
			if (obj != null) {
				return obj.optString("filePath");
			}
			return json.optString("data");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
