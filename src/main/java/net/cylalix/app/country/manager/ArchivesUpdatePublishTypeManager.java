/*
 * Changes the publish type of one show by sending its id and the new publishType to
 * ARCHIVES_UPDATEPUBLISHTYPE, then parses the reply with Gson.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.entity.ArchivesResponse;
import net.cylalix.app.country.utils.HttpActions;

public class ArchivesUpdatePublishTypeManager extends AbstractWebLoadManager<ArchivesResponse> {
	
	/** 修改秀的发布类型 */
	public void updatePublish(String id, String publishType){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("publishType", publishType);
		startLoad(HttpActions.ARCHIVES_UPDATEPUBLISHTYPE, params);
	}
	
	@Override
	protected ArchivesResponse paserJSON(String string) {
		// A null or empty reply gives null; malformed JSON is not caught and propagates from Gson.
		if (TextUtils.isEmpty(string))
			return null;
		else {
			Gson gson = new Gson();
			return gson.fromJson(string, ArchivesResponse.class);
		}
	}

}
