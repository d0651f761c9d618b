/*
 * Reports a share of one show by sending its id and group type to ARCHIVES_SHARE, and parses the
 * reply into an ArchivesResponse with Gson.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.entity.ArchivesResponse;
import net.cylalix.app.country.utils.HttpActions;

/** 档案秀 分享 */
public class ArchivesShareManager extends AbstractWebLoadManager<ArchivesResponse> {
	
	/** 档案秀 分享 */
	public void share(String id, String groupShowType){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("groupShowType", groupShowType);
		startLoad(HttpActions.ARCHIVES_SHARE, params);
	}
	
	@Override
	protected ArchivesResponse paserJSON(String string) {
		// Empty replies yield null; malformed JSON is not caught here, so Gson's exception reaches
		// the caller.
		if (TextUtils.isEmpty(string))
			return null;
		else {
			Gson gson = new Gson();
			return gson.fromJson(string, ArchivesResponse.class);
		}
	}

}
