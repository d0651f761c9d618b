/*
 * Praise entry of a feed item, plus a parser for a JSON array of objects with user_id and
 * user_name.
 */
package net.cylalix.app.country.ui.spatial.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One user who praised a feed item.
 */
public class SpatialPraiseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String userId;
	public String userName;

	public static List<SpatialPraiseBean> paserList(JSONArray array) {
		List<SpatialPraiseBean> list = new ArrayList<SpatialPraiseBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Non-object entries are skipped and a null array gives an empty list. Missing
				// keys become "".
				JSONObject object = array.optJSONObject(i);
				if (object == null) {
					continue;
				}
				SpatialPraiseBean bean = new SpatialPraiseBean();
				bean.userId = object.optString("user_id");
				bean.userName = object.optString("user_name");
				list.add(bean);
			}
		}
		return list;
	}
}
