/*
 * Image entry of a feed item, plus a parser that turns a JSON array into a list of them.
 */
package net.cylalix.app.country.ui.spatial.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One image of a feed item: the thumbnail src, the full-size bigSrc and the thumbnail's size.
 */
public class SpatialImgBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String src;
	public String bigSrc;
	public float src_w;
	public float src_h;

	public static ArrayList<SpatialImgBean> paserList(JSONArray array) {
		ArrayList<SpatialImgBean> list = new ArrayList<SpatialImgBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Entries that are not JSON objects are skipped instead of failing the whole list;
				// a null array gives an empty list.
				JSONObject object = array.optJSONObject(i);
				if (object == null) {
					continue;
				}
				SpatialImgBean bean = new SpatialImgBean();
				bean.src = object.optString("src");
				// Without big_src, the thumbnail src also serves as the full-size image. Missing
				// sizes default to 0.
				bean.bigSrc = object.optString("big_src", bean.src);
				bean.src_w = (float) object.optDouble("src_w", 0);
				bean.src_h = (float) object.optDouble("src_h", 0);
				list.add(bean);
			}
		}
		return list;
	}
}
