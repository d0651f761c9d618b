/*
 * Fetches one show by id from ARCHIVES_ARCHIVES_DETAIL and builds an ArchivesShow from the vo
 * object in the reply, with ArchivesPaserManager filling its fields.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.db.ArchivesShow;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/** 档案秀 详情 */
public class ArchivesShowDetailManager extends AbstractWebLoadManager<ArchivesShow> {
	
	/** 加载一条秀的详情 */
	public void loadArchivesDetail(String id){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		startLoad(HttpActions.ARCHIVES_ARCHIVES_DETAIL, params);
	}
	
	@Override
	protected ArchivesShow paserJSON(String string) {
		if (TextUtils.isEmpty(string))
			return null;
		else {
			ArchivesShow archivesShow = null;
			try {
				JSONObject jsonObject = new JSONObject(string);
				if (jsonObject != null) {
					// The result stays null when the reply has no vo object or is not valid JSON.
					// Otherwise a fresh ArchivesShow is created and filled in place.
					JSONObject allShow = jsonObject.optJSONObject("vo");
					if (allShow != null) {
						archivesShow = new ArchivesShow();
						ArchivesPaserManager.parserArchivesShow(allShow, archivesShow);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return archivesShow;
		}
	}

}
