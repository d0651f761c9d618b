/*
 * Loads a page of group-type-4 shows sent by one person. findWordShow posts the person id, the
 * type as a JSON array and the paging values. paserJSON reads the top-level reply into an
 * ArchivesShowList.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.entity.ArchivesShowList;
import net.cylalix.app.country.entity.ArchivesShowMap;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/** 加载某人发出的groupShowType为4的秀 */
public class ArchivesWordManager extends AbstractWebLoadManager<ArchivesShowList> {
	
	
	/**
	 * groupShowType以JSON数组形式传递
	 * 
	 * @param personId
	 * @param page
	 * @param pagesize
	 */
	public void findWordShow(String personId, int page, int pagesize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("personId", personId);
		
		List<String> GroupShowType=new ArrayList<String>();
        // A single-element list still goes as an array, here ["4"].
        GroupShowType.add("4");
		Gson gson=new Gson();
		String GroupShowTypeString=gson.toJson(GroupShowType);
		params.put("groupShowType", GroupShowTypeString);
		
		params.put("page", "" + page);
		// The page size key here is lowercase pagesize, unlike pageSize in the school show
		// request.
		params.put("pagesize", "" + pagesize);
		startLoad(HttpActions.ARCHIVES_FINDSENDWORDLIST, params);
	}

	@Override
	protected ArchivesShowList paserJSON(String string) {
		if (TextUtils.isEmpty(string))
			return null;
		else {
			ArchivesShowList archivesShowList = null;
			try {
				JSONObject jsonObject = new JSONObject(string);
				// Items and commentNum are read from the top level rather than a nested object,
				// and no total page count is set. Invalid JSON leaves the result null.
				if (jsonObject != null) {
					archivesShowList = new ArchivesShowList();
					archivesShowList.setCommentNum(jsonObject.optInt("commentNum"));
					ArchivesShowMap archivesShowMap = new ArchivesShowMap();
					archivesShowMap.setDatas(ArchivesPaserManager.paserDataList(jsonObject));
					archivesShowList.setShowMap(archivesShowMap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return archivesShowList;
		}
	}

}
