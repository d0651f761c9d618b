/*
 * One page of homework items with its paging numbers. The static parser copies page, records and
 * total from a JSON object. It then lets Gson map the "rows" array onto HomeWorkItem fields.
 */
package net.cylalix.app.country.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWorkList implements Serializable{
	private static final long serialVersionUID = 1L;
	private int page;
	private int records;
	private int  total;	
	private List<HomeWorkItem> homeWorkItems;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}


	public int getRecords() {
		return records;
	}

	public void setRecords(int records) {
		this.records = records;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<HomeWorkItem> getHomeWorkItems() {
		return homeWorkItems;
	}

	public void setHomeWorkItems(List<HomeWorkItem> homeWorkItems) {
		this.homeWorkItems = homeWorkItems;
	}
	
	/**
	 * Fills the given object, or a new one when it is null, and returns it. jsonObject must not be
	 * null. The three counters are always overwritten, missing keys giving 0. The item list is
	 * replaced only when "rows" is present, so a reused object keeps its old items otherwise.
	 */
	public static HomeWorkList paserHomeWorkList(HomeWorkList homeWorkList,
			JSONObject jsonObject) {
		if (homeWorkList == null) {
			homeWorkList = new HomeWorkList();
		}
		homeWorkList.setPage(jsonObject.optInt("page"));
		homeWorkList.setRecords(jsonObject.optInt("records"));
		homeWorkList.setTotal(jsonObject.optInt("total"));
		JSONArray  jsonArray=jsonObject.optJSONArray("rows");
		if (jsonArray!=null) {
			Gson gson=new Gson();
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// HomeWorkItem objects instead of generic maps.
			Type type = new TypeToken<List<HomeWorkItem>>(){}.getType();
			// The array is turned back into text because Gson reads JSON strings, not org.json
			// objects.
			List<HomeWorkItem> homeWorkItems=	gson.fromJson(jsonArray.toString(), type);
			homeWorkList.setHomeWorkItems(homeWorkItems);
		}
		return homeWorkList;
	}
	

}
