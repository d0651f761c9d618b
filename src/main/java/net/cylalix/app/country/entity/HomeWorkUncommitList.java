/*
 * Splits a commit-status answer into two student lists. paserHomeWorkList reads the top-level
 * result and the "data" object, then calls paserItems once per list, tagging each student "0" or
 * "1". An existing instance can be passed in to be refilled.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The students of a homework (or notice, or check) who have not committed it and those who have,
 * read from "data.uncommitList" and "data.commitList".
 */
public class HomeWorkUncommitList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;
	private List<HomeWorUncommitkItem> uncommitkItems = new ArrayList<HomeWorUncommitkItem>();
	private List<HomeWorUncommitkItem> commitkItems = new ArrayList<HomeWorUncommitkItem>();

	/**
	 * Reuses the given instance or creates one when it is null.
	 */
	public static HomeWorkUncommitList paserHomeWorkList(HomeWorkUncommitList list, JSONObject json) {
		if (list == null) {
			list = new HomeWorkUncommitList();
		}
		// json must not be null, because it is dereferenced here without a check.
		list.result = json.optString("result");
		JSONObject data = json.optJSONObject("data");
		// Without a "data" object both lists are left untouched, so a reused instance keeps the
		// students from its previous parse.
		if (data != null) {
			list.uncommitkItems = paserItems(data.optJSONArray("uncommitList"), "0");
			// The tag comes from the list the entry sits in, not from the JSON, so an "isCommit"
			// key inside an entry is ignored.
			list.commitkItems = paserItems(data.optJSONArray("commitList"), "1");
		}
		return list;
	}

	private static List<HomeWorUncommitkItem> paserItems(JSONArray array, String isCommit) {
		List<HomeWorUncommitkItem> items = new ArrayList<HomeWorUncommitkItem>();
		// A null or missing array yields an empty list, not null.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			// Non-object entries are skipped, so the list can be shorter than the array; for
			// example, [{...}, 5] gives one item.
			if (obj == null) {
				continue;
			}
			HomeWorUncommitkItem item = new HomeWorUncommitkItem();
			item.setSid(obj.optString("sid"));
			item.setsName(obj.optString("sName"));
			item.setIsCommit(isCommit);
			items.add(item);
		}
		return items;
	}

	public String getResult() {
		return result;
	}

	public List<HomeWorUncommitkItem> getUncommitkItems() {
		return uncommitkItems;
	}

	public void setUncommitkItems(List<HomeWorUncommitkItem> uncommitkItems) {
		this.uncommitkItems = uncommitkItems;
	}

	public List<HomeWorUncommitkItem> getCommitkItems() {
		return commitkItems;
	}

	public void setCommitkItems(List<HomeWorUncommitkItem> commitkItems) {
		this.commitkItems = commitkItems;
	}
}
