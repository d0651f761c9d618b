/*
 * Loads one page of school shows. schoolShow builds the query from group types 3 and 6 and the
 * paging values, and paserJSON reads the groupUpShow object into an ArchivesShowList with its
 * comment count, total pages and item list.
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

/** 加载校园秀 */
public class ArchivesSchoolShowManager extends AbstractWebLoadManager<ArchivesShowList> {
	
	
	/**
	 * groupShowType以JSON数组形式传递
	 * 
	 * @param schoolId
	 * @param page
	 * @param pageSize
	 */
	public void schoolShow(String schoolId, String grade, String userType, String areaCode, String platformCode, int page, int pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("shcoolId", schoolId);
	    
		List<String> GroupShowType=new ArrayList<String>();
        // Encoded as the JSON array ["3","6"], so one request covers both groups.
        GroupShowType.add("3");
        GroupShowType.add("6");
		Gson gson=new Gson();
		String GroupShowTypeString=gson.toJson(GroupShowType);
		params.put("groupShowType", GroupShowTypeString);
		
		// userType is left out when null or empty, while platformCode and areaCode are always put,
		// even if null.
		if(!TextUtils.isEmpty(userType)){
			params.put("userType", userType);
		}
		
		params.put("platformCode", platformCode);
		params.put("areaCode", areaCode);
		
		
		// Paging ints become text, e.g. page 2 and pageSize 20 give "2" and "20". isAndroid and
		// version are fixed values.
		params.put("page", "" + page);
		params.put("pageSize", "" + pageSize);
		params.put("isAndroid", "1");
		params.put("version", "2.0");
		startLoad(HttpActions.ARCHIVES_SCHOOLSHOW, params);
	}

	@Override
	protected ArchivesShowList paserJSON(String string) {
		if (TextUtils.isEmpty(string))
			return null;
		else {
			ArchivesShowList archivesShowList = null;
			try {
				JSONObject jsonObject = new JSONObject(string);
				if (jsonObject != null) {
					// Without a groupUpShow object the result stays null, as it does when the text
					// is not valid JSON. The item list is parsed by
					// ArchivesPaserManager.paserDataList from that same object.
					JSONObject allShow = jsonObject.optJSONObject("groupUpShow");
					if (allShow != null) {
						archivesShowList = new ArchivesShowList();
						archivesShowList.setCommentNum(allShow.optInt("commentNum"));
						ArchivesShowMap archivesShowMap = new ArchivesShowMap();
						archivesShowMap.setTotalPage(allShow.optInt("totalPage"));
						archivesShowMap.setDatas(ArchivesPaserManager.paserDataList(allShow));
						archivesShowList.setShowMap(archivesShowMap);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return archivesShowList;
		}
	}

}
