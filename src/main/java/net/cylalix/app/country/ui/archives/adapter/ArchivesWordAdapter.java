/*
 * Lists one person's "word" archive shows as a paged, auto-loading list built on
 * AbstractAutoLoadAdapter. getMap and computeUrl supply the parameters and address of the next
 * page request, and loadMoreItem turns a response string into items for the list. getView binds
 * each show's date, first publisher name, template background and content. It also hides the tag,
 * comment and more views on every row.
 */
package net.cylalix.app.country.ui.archives.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.ArchivesShow;
import net.cylalix.app.country.entity.ArchivesShowMap;
import net.cylalix.app.country.manager.ArchivesPaserManager;
import net.cylalix.app.country.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.country.ui.archives.views.ArchivesTemplate;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.StringUtil;
import net.cylalix.app.country.utils.ViewHolder;
import net.cylalix.app.country.widget.AbstractAutoLoadAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesWordAdapter extends AbstractAutoLoadAdapter<ArchivesShow> {

	private LayoutInflater mInflater;
	/**
	 * The person whose shows are requested, sent as the personId parameter of every page request.
	 */
	private String personId;

	public ArchivesWordAdapter(Context context, List<ArchivesShow> list, String personId) {
		super(context, list);
		this.personId = personId;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	protected Map<String, String> getMap(int totalCount) {
		Map<String, String> map = new HashMap<String, String>();
		// Integer division gives the next page, counting from 1. If APP_COUNT_PER_PAGE were 10, 25
		// loaded items give 25 / 10 + 1 = 3, and 0 items give page 1.
		int page = (totalCount / APP_COUNT_PER_PAGE) + 1;
		map.put("personId", personId);
		// The show type is sent as a JSON array built by Gson holding the one string "4".
		List<String> showTypes = new ArrayList<String>();
		showTypes.add("4");
		map.put("groupShowType", new Gson().toJson(showTypes));
		map.put("page", page + "");
		map.put("pagesize", APP_COUNT_PER_PAGE + "");
		return map;
	}

	@Override
	public String computeUrl() {
		return HttpActions.ARCHIVES_FINDSENDWORDLIST;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ArchivesShow archivesShow = getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.archives_item_word, null);
		}

		// ViewHolder.get looks up each child on the possibly recycled view.
		TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		View layout_template = ViewHolder.get(convertView, R.id.layout_template);
		TextView tv_tag = ViewHolder.get(convertView, R.id.tv_tag);
		TextView tv_log = ViewHolder.get(convertView, R.id.tv_log);

		TextView tv_comment = ViewHolder.get(convertView, R.id.tv_comment);
		TextView tv_more = ViewHolder.get(convertView, R.id.tv_more);

		String g_date = DateUtil.getArchivesDateStr(getContext(), archivesShow.getPublishDate());

		tv_date.setText(g_date);

		// The publisher name is stored as a JSON array of strings, and only the first is shown. An
		// empty array leaves the name blank.
		String pub_name = archivesShow.getPublisherName();
		// The name is cleared first so a recycled row never keeps the previous item's publisher
		// when the JSON is empty or yields no names.
		tv_name.setText("");
		if (!TextUtils.isEmpty(pub_name)) {
			Type type = new TypeToken<List<String>>() {
			}.getType();
			List<String> names = new Gson().fromJson(pub_name, type);
			if (names != null && names.size() != 0) {
				tv_name.setText(names.get(0));
			}
		}
		String url = archivesShow.getPicUrl();
		// A non-blank picture address puts the voice icon to the right of the name. Otherwise the
		// icon is removed, which a recycled row also needs.
		if (!StringUtil.isNullOrWhitespaces(url)) {
			Resources res = getContext().getResources();
			Drawable white_drawable = res.getDrawable(R.drawable.icon_a_voice);
			tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, white_drawable, null);
		} else {
			tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		// The row background follows the show's journey template through ArchivesTemplate.
		layout_template.setBackgroundResource(ArchivesTemplate.getItemTemplate(archivesShow.getJourneyTemplate()));

		// The tag, comment and more views are hidden on every bind, so these rows never show them.
		tv_tag.setVisibility(View.GONE);
		tv_log.setText(archivesShow.getPublishContent());

		tv_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the growth page with the whole show object, unlike the comment adapter,
				// which passes a person id.
				ArchivesGroupUpActivity.launch(getContext(), archivesShow);
			}
		});

		tv_comment.setVisibility(View.GONE);
		tv_more.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public List<ArchivesShow> loadMoreItem(String string) {
		List<ArchivesShow> list = null;
		if (TextUtils.isEmpty(string)) {
			list = new ArrayList<ArchivesShow>();
		} else {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(string);
				ArchivesShowMap archivesShowMap = ArchivesPaserManager.paserShowMap(jsonObject);
				if (archivesShowMap != null) {
					list = archivesShowMap.getDatas();
				}
				if (list == null)
					list = new ArrayList<ArchivesShow>();
			} catch (JSONException e) {
				e.printStackTrace();
				list = new ArrayList<ArchivesShow>();
			}
		}
		return list;
	}

}
