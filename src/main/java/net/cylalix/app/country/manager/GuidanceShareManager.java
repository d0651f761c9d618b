/*
 * Adds a guidance attachment to a person's collection by posting the bean's resource fields as
 * form parameters. The reply is reduced to its result code string.
 */
package net.cylalix.app.country.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.entity.GuidanceExtraBean;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONObject;

//收藏导学附件：返回 "1" 成功, "2" 已收藏, "3" 失败
public class GuidanceShareManager extends AbstractWebLoadManager<String> {

	public void addCollection(String personId, GuidanceExtraBean bean) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("personid", personId);
		params.put("resourceId", bean.getResourceId());
		params.put("resourceName", bean.getResourceName());
		// String.valueOf turns the size into text whatever its type on the bean.
		params.put("resourceSize", String.valueOf(bean.getResourceSize()));
		params.put("resourceExt", bean.getResourceExt());
		params.put("fileUrl", bean.getFileUrl());
		params.put("downloadUrl", bean.getDownloadUrl());
		startLoad(HttpActions.GUIDANCE_COLLECTION, params);
	}

	@Override
	protected String paserJSON(String data) {
		try {
			// A missing result and unparsable text both give "3", so the caller never sees null.
			return new JSONObject(data).optString("result", "3");
		} catch (Exception e) {
			return "3";
		}
	}
}
