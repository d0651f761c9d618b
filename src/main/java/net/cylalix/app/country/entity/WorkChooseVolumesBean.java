/*
 * Holds one volume choice, an id and a name, read from JSON; paserList converts a whole array
 * through paserBean.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A volume to choose when adding a textbook.
 */
public class WorkChooseVolumesBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String volumeId;
	private String volumeName;

	/**
	 * A missing key yields an empty string, and a null object yields a bean with null id and name.
	 */
	public static WorkChooseVolumesBean paserBean(JSONObject json) {
		WorkChooseVolumesBean bean = new WorkChooseVolumesBean();
		if (json != null) {
			bean.volumeId = json.optString("volumeId");
			bean.volumeName = json.optString("volumeName");
		}
		return bean;
	}

	/**
	 * Always returns a new list: empty for null input, else the same length as the array and in
	 * the same order.
	 */
	public static List<WorkChooseVolumesBean> paserList(JSONArray array) {
		List<WorkChooseVolumesBean> list = new ArrayList<WorkChooseVolumesBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}
}
