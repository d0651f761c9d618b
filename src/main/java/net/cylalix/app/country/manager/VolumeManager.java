/*
 * Requests the grades and volumes for a period, subject and edition, then turns the JSON array
 * reply into a list of VolumeEntity with Gson.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.entity.VolumeEntity;

public class VolumeManager extends AbstractWebLoadManager<List<VolumeEntity>>{
	
	public void ver(String periodId, String subjectId, String volume) {
		Map<String, String> cond = new HashMap<String, String>();
		cond.put("periodId", periodId);
		cond.put("subjectId", subjectId);
		// The volume argument is sent under the key editionId, so callers pass an edition id here.
		cond.put("editionId", volume);
		startLoad("http://open.eduyun.cn/edu_messenger/dataService/getGradeAndVolumes", cond);
	}

	@Override
	protected List<VolumeEntity> paserJSON(String string) {
		if(TextUtils.isEmpty(string))
			return null;
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic List<VolumeEntity> type, so Gson
		// builds typed elements.
		Type type = new TypeToken<List<VolumeEntity>>(){}.getType();
		List<VolumeEntity> list = gson.fromJson(string, type);
		return list;
	}
}
