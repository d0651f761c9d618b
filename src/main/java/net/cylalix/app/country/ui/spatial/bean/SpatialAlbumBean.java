/*
 * Holds one album record copied key by key from a JSON object. paserList maps each array element
 * through paserBean into a list of the same length.
 */
package net.cylalix.app.country.ui.spatial.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpatialAlbumBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public long createtime;
	public long updatetime;
	public String id;
	public int num;
	public String cover_img;
	public String createuserid;
	public String right;
	public String identifier;
	public String type;
	public int is_look;

	/**
	 * A null object gives a bean with null strings and zero numbers. Missing keys give "" for
	 * strings and 0 for numbers.
	 */
	public static SpatialAlbumBean paserBean(JSONObject object){
		SpatialAlbumBean mSpatialAlbumBean = new SpatialAlbumBean();
		if(object!=null){
			mSpatialAlbumBean.id = object.optString("id");
			mSpatialAlbumBean.num = object.optInt("num");
			mSpatialAlbumBean.cover_img = object.optString("cover_img");
			mSpatialAlbumBean.name = object.optString("name");
			mSpatialAlbumBean.createtime = object.optLong("createtime");
			mSpatialAlbumBean.updatetime = object.optLong("updatetime");
			mSpatialAlbumBean.createuserid = object.optString("createuserid");
			mSpatialAlbumBean.right = object.optString("right");
			mSpatialAlbumBean.identifier = object.optString("identifier");
			mSpatialAlbumBean.type = object.optString("type");
			mSpatialAlbumBean.is_look = object.optInt("is_look");
		}
		return mSpatialAlbumBean;
	}
	
	public static List<SpatialAlbumBean> paserList(JSONArray array){
		List<SpatialAlbumBean> list = new ArrayList<SpatialAlbumBean>();
		if(array!=null){
			for(int i=0;i<array.length();i++){
				// optJSONObject returns null for an element that is not an object, and paserBean
				// turns that null into an empty bean, so the list size still equals the array
				// length.
				JSONObject object = array.optJSONObject(i);
				list.add(SpatialAlbumBean.paserBean(object));
			}
		}
		return list;
	}
}
