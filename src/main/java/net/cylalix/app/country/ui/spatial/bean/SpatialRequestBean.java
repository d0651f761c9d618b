package net.cylalix.app.country.ui.spatial.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope of every class-circle answer: code "000000" on success, result (the payload as JSON
 * text), info (header or new-comment JSON text), message (the error text) and object (the raw
 * payload value).
 */
public class SpatialRequestBean {

	public String code;
	public String result;
	public String info;
	public String message;
	public Object object;

	public static SpatialRequestBean paserBean(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		SpatialRequestBean bean = new SpatialRequestBean();
		bean.code = object.optString("code");
		bean.result = object.optString("result");
		bean.info = object.optString("info");
		bean.message = object.optString("message");
		bean.object = bean.result;
		return bean;
	}
}
