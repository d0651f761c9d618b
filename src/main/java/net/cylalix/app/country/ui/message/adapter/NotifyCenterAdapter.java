/*
 * Binds stored Message rows to a notification list, decoding each row's JSON content by its
 * numeric type to fill the title, body, sender line, optional picture and, for type 9, an inline
 * block of subject scores. getView wires row taps and a separate detail link to type-specific
 * activities, and wires a long press to a delete confirmation dialog. Deletion runs in DeleteTask:
 * doInBackground removes the row from the message table and refreshes the type-16 history row
 * through updateHistoryTable. onPostExecute then drops the message from the adapter's list,
 * redraws it and posts a Bundle on EventBus.
 */
package net.cylalix.app.country.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.AppResultScore;
import net.cylalix.app.country.entity.AppResultSubjectList;
import net.cylalix.app.country.entity.Zhxy;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.ui.app.AppClassDetailActivity;
import net.cylalix.app.country.ui.app.ClassNotifyDetailActivity;
import net.cylalix.app.country.ui.app.ResultDetailActivity;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.message.SchoolNofityActivity;
import net.cylalix.app.country.ui.settings.SettingPreviewH5Activity;
import net.cylalix.app.country.ui.work.WorkUtil;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.DisplayUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps the caller's list itself, not a copy, so DeleteTask's removal also changes the
 * caller's list.
 */
public class NotifyCenterAdapter extends BaseAdapter {
	private Context context;
	private List<Message> messages;
	/**
	 * Written only while a type-9 row is bound: true when that message carried no subject scores,
	 * which is the only case where tapping opens the score detail.
	 */
	private boolean isScoreClick;

	public NotifyCenterAdapter(Context context, List<Message> msges) {
		this.context = context;
		this.messages = msges;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift after DeleteTask removes a message.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final Message message = (Message) getItem(position);
		// Views are inflated and looked up once per new row; a recycled row reuses the ViewHolder
		// stored as its tag, so every visible field below must be set again on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_notify, null);
			viewHolder = new ViewHolder();
			viewHolder.layoutMain = (LinearLayout) convertView
					.findViewById(R.id.layout_main);
			viewHolder.divide = convertView.findViewById(R.id.view_divide);
			viewHolder.leftBlank = convertView.findViewById(R.id.view_leftblank);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.text_time);
			viewHolder.notifyTitle = (TextView) convertView
					.findViewById(R.id.text_title);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.img_pic);
			viewHolder.notifyContent = (TextView) convertView
					.findViewById(R.id.text_content);
			viewHolder.attach = (TextView) convertView
					.findViewById(R.id.text_attach);
			viewHolder.tail = (TextView) convertView
					.findViewById(R.id.text_tail);
			viewHolder.lookdetail = (LinearLayout) convertView
					.findViewById(R.id.layout_lookdetail);
			viewHolder.scoreDetail = (LinearLayout) convertView
					.findViewById(R.id.layout_score);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final int type = message.getType();
		long createTime = message.getCreateTime();
		long readTime = message.getReadTime();
		// differTime is stored on the message; with the threshold below, 30000 hides the time
		// label, while 0, negatives and 60000 or more all show it.
		long differTime = message.getDifferTime();
		// 如果与上一条消息的发送时间小于1分钟，就不显示时间
		if (differTime < 60000 && differTime > 0) {
			viewHolder.time.setVisibility(View.GONE);
		} else {
			viewHolder.time.setText(DateUtil.getDateStr(context, createTime));
			viewHolder.time.setVisibility(View.VISIBLE);
		}
		// Types the switch does not handle keep these empty defaults, so such a row shows an empty
		// title, no body, no picture and a tail with only the date.
		String title = "";
		String des = "";
		String senderName = "";
		String picUrl = "";
		String content = message.getContent();
		List<AppResultSubjectList> appResultSubjectLists = new ArrayList<AppResultSubjectList>();
		switch(type){
		case 8:
		case 28:
			// getKeyValue returns the whole content string when it is not valid JSON, so
			// plain-text content appears as title, body and sender alike.
			title = getKeyValue(content, "title");
			des = getKeyValue(content, "content");
			senderName = getKeyValue(content, "senderName");
			break;
		case 19:
			title = getKeyValue(content, "title");
			des = getKeyValue(content, "content");
			senderName = getKeyValue(content, "senderName");
			break;
		case 84:
			// Gson maps the content onto Zhxy; its notice supplies all four fields, including the
			// only picUrl any type sets.
			Zhxy zhxy = new Gson().fromJson(content, Zhxy.class);
			title = zhxy.getNotice().getTitle();
			des = zhxy.getNotice().getContent();
			senderName = zhxy.getNotice().getPublisher();
			picUrl = zhxy.getNotice().getPicUrl();
			break;
		case 9:
			title = getKeyValue(content, "title");
			senderName = getSenderName(content, "senderName");
			// Each element of the "newsubject" array becomes one name/score pair for the inline
			// score block.
			appResultSubjectLists = getResultList(content, "newsubject");
			break;
		}

		viewHolder.notifyTitle.setText(title);
		if (TextUtils.isEmpty(des)) {
			viewHolder.notifyContent.setVisibility(View.GONE);
		} else {
			viewHolder.notifyContent.setVisibility(View.VISIBLE);
			viewHolder.notifyContent.setText(des);
		}

		// The tail reads sender, three spaces, then the date, or only the date when no sender was
		// found.
		if(TextUtils.isEmpty(senderName)){
			viewHolder.tail.setText(WorkUtil.formatDate(
					message.getCreateTime().longValue(), WorkUtil.format3));
		}else{
			viewHolder.tail.setText(senderName + "   "
					+ WorkUtil.formatDate(message.getCreateTime().longValue(),
							WorkUtil.format3));
		}

		// Only type 84 can set picUrl, so every other type hides the image; hiding is still needed
		// because a recycled row may have shown a picture.
		if (TextUtils.isEmpty(picUrl)) {
			viewHolder.img.setVisibility(View.GONE);
		} else {
			viewHolder.img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					picUrl,
					viewHolder.img,
					EyuApplication
							.defaultOptions(R.drawable.announcement_def));
		}
		//成绩通知
		if (type == 9) {
			// Score rows hide the detail link; the inline scores take its place, and a row tap
			// navigates only when there are none.
			viewHolder.lookdetail.setVisibility(View.GONE);
			if (appResultSubjectLists != null && appResultSubjectLists.size() > 0) {
				viewHolder.scoreDetail.setVisibility(View.VISIBLE);
				createScoreLayout(appResultSubjectLists,viewHolder.scoreDetail);
				isScoreClick = false;
			} else {
				isScoreClick = true;
				viewHolder.scoreDetail.setVisibility(View.GONE);
			}
		}else{
			viewHolder.lookdetail.setVisibility(View.VISIBLE);
			viewHolder.scoreDetail.setVisibility(View.GONE);
		}
		// The click handlers read this row's own value, not the field set by the last row bound.
		final boolean scoreClick = isScoreClick;
		// This is read for every type but is only passed on as the id for types 28 and 8.
		final String notifyId = getKeyValue(content, "classnotificationid");
		// The row tap and the detail link below use the same dispatch by type, so any change must
		// be made in both handlers.
		viewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 84) {
					// Content is parsed again at tap time instead of reusing the object parsed
					// during binding.
					Zhxy zhxy = new Gson().fromJson(content, Zhxy.class);
					Intent seeDetail = new Intent(context,
							SettingPreviewH5Activity.class);
					seeDetail.putExtra("h5_url", zhxy.getNotice().getAppMessageUrl());
					seeDetail.putExtra("isShowTitleBar", true);
					context.startActivity(seeDetail);
				} else if(type == 19) {
					Intent detailIntent = new Intent(context, SchoolNofityActivity.class);
					// The Message goes into the Intent as an object extra, so it has to be
					// Serializable or Parcelable.
					detailIntent.putExtra("message", message);
					context.startActivity(detailIntent);
				} else if(type == 28){
					Intent detailIntent = new Intent(context,ClassNotifyDetailActivity.class);
					detailIntent.putExtra("from_type", 0);
					detailIntent.putExtra("id", notifyId);
					detailIntent.putExtra("message",message);
					context.startActivity(detailIntent);
				} else if(type==8){
					Intent detailIntent = new Intent(context,
							AppClassDetailActivity.class);
					detailIntent.putExtra("id", notifyId);
					detailIntent.putExtra("content", content);
					context.startActivity(detailIntent);
				} else if (type == 9) {
					//成绩通知没有成绩明细时才能点击进入详情
					if(scoreClick) {
						// Builds a minimal AppResultScore from the content's scoreid and title; no
						// other score fields are filled.
						AppResultScore item = new AppResultScore();
						Intent scoreIntent = new Intent(context,
								ResultDetailActivity.class);
						item.setScoreviewid(getKeyValue(content,"scoreid"));
						item.setTitle(getKeyValue(content,"title"));
						scoreIntent.putExtra("appResultScore", item);
						context.startActivity(scoreIntent);
					}
				}
			}
		});

		viewHolder.layoutMain.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the click listener does not fire as
				// well.
				delHistoryDialog(message);
				return true;
			}
		});
		viewHolder.lookdetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 84) {
					Zhxy zhxy = new Gson().fromJson(content, Zhxy.class);
					Intent seeDetail = new Intent(context,
							SettingPreviewH5Activity.class);
					seeDetail.putExtra("h5_url", zhxy.getNotice().getAppMessageUrl());
					seeDetail.putExtra("isShowTitleBar", true);
					context.startActivity(seeDetail);
				} else if(type == 19) {
					Intent detailIntent = new Intent(context, SchoolNofityActivity.class);
					detailIntent.putExtra("message", message);
					context.startActivity(detailIntent);
				} else if(type == 28){
					Intent detailIntent = new Intent(context,ClassNotifyDetailActivity.class);
					detailIntent.putExtra("from_type", 0);
					detailIntent.putExtra("id", notifyId);
					detailIntent.putExtra("message",message);
					context.startActivity(detailIntent);
				} else if(type==8){
					Intent detailIntent = new Intent(context,
							AppClassDetailActivity.class);
					detailIntent.putExtra("id", notifyId);
					detailIntent.putExtra("content", content);
					context.startActivity(detailIntent);
				} else if (type == 9) {
					//成绩通知没有成绩明细时才能点击进入详情
					if(scoreClick) {
						AppResultScore item = new AppResultScore();
						Intent scoreIntent = new Intent(context,
								ResultDetailActivity.class);
						item.setScoreviewid(getKeyValue(content, "scoreid"));
						item.setTitle(getKeyValue(content,"title"));
						scoreIntent.putExtra("appResultScore", item);
						context.startActivity(scoreIntent);
					}
				}
			}
		});

		return convertView;
	}
	
	//创建成绩的小布局
	private void createScoreLayout(List<AppResultSubjectList> scoreList,LinearLayout root) {
		// 10 dp converted to pixels, used as the left, right and bottom margin of each score line.
		int dimen = DisplayUtil.dip2px(context, 10);
		LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		childLp.leftMargin = dimen;
		childLp.bottomMargin = dimen;
		childLp.rightMargin = dimen;
		// A recycled row still holds the previous message's score lines; without clearing them,
		// each bind would stack another set.
		if (root != null && root.getChildCount() > 0) {
			root.removeAllViews();
		}
		for(int i=0;i<scoreList.size();i++)
			root.addView(createSingeScoreView(scoreList.get(i)), childLp);
	}

	private View createSingeScoreView(AppResultSubjectList resultSubjec) {
		View scoreResultItem = LayoutInflater.from(context).inflate(R.layout.notify_socre_result_item, null);
		TextView subjectView = (TextView) scoreResultItem.findViewById(R.id.subject_title);
		TextView scoreView = (TextView)scoreResultItem.findViewById(R.id.subject_score);
		subjectView.setText(resultSubjec.getName());
		scoreView.setText(resultSubjec.getScore());
		// The score colour is a fixed opaque ARGB value set in code, overriding whatever the item
		// layout gives.
		scoreView.setTextColor(0xFFFD9C9F);
		return scoreResultItem;
	}

	/**
	 * Holds a row's child views found once at inflation, stored as the row's tag.
	 */
	class ViewHolder {
		public LinearLayout layoutMain;
		public View divide;
		public View leftBlank;
		public TextView time;
		public TextView notifyTitle;
		public ImageView img;
		public TextView notifyContent;
		public TextView attach;
		public TextView tail;
		public LinearLayout lookdetail;
		public LinearLayout scoreDetail;
	}
	
	/**
	 * The dialog's delete label dismisses the dialog and starts DeleteTask with the pressed
	 * message; title, message and divider colour are passed as null.
	 */
	private void delHistoryDialog(final Message message) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);
		View view = LayoutInflater.from(context).inflate(R.layout.msg_del_dialog_view, null);
		TextView del_tv = (TextView) view.findViewById(R.id.del_tv);

		del_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				new DeleteTask().execute(message);
			}
		});
		dialogBuilder.setCustomView(view, context);
		dialogBuilder.withTitle(null)
				.withMessage(null).withDividerColor(null)
				.show();
	}
	
	/**
	 * Takes a single Message; the field keeps it so onPostExecute can remove that same instance
	 * from the adapter's list.
	 */
	private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
		Message message=null;
		@Override
		protected Boolean doInBackground(Message... params) {
			Boolean result = false;
			// With no argument nothing is deleted and false comes back, so onPostExecute leaves
			// the list untouched.
			if (params == null || params.length == 0) {
				result = false;
			} else {
				message = params[0];
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				// The message is deleted by primary key first, so the query in updateHistoryTable
				// no longer finds it.
				messageDao.deleteByKey(message.getId());
				updateHistoryTable(message);
				result = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if(messages!=null && message!=null){
					// List.remove finds the entry because it is the very object getView bound for
					// that row.
					messages.remove(message);
				}
				notifyDataSetChanged();
				Bundle bundle = new Bundle();
				// The Bundle marks an update of the history table for EventBus subscribers.
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
			}

		}
	}
	
	/**
	 * 更新或删除history
	 * 
	 * @param message
	 */
	private void updateHistoryTable(Message message) {
		if (message != null) {
			// These are the same type codes the switch in getView handles, so the newest remaining
			// notification decides the history entry.
			List<Integer> inValues = new ArrayList<Integer>();
			inValues.clear();
			inValues.add(8);
			inValues.add(28);
			inValues.add(9);
			inValues.add(19);
			inValues.add(84);

			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();

			String msg = "";

			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			mQb.where(MessageDao.Properties.Type.in(inValues));
			// Newest first; only element 0 is used.
			mQb.orderDesc(MessageDao.Properties.CreateTime);
			List<Message> tempList = mQb.list();
			if (tempList != null && tempList.size() > 0) {
				Message firstMsg = tempList.get(0);
				msg = firstMsg.getContent();
			}
			// If a remaining notification has content, it is copied into the first type-16 history
			// row; otherwise every type-16 history row is deleted. Example: deleting the last
			// notification leaves tempList empty, msg stays "", and the history rows go.
			if (!TextUtils.isEmpty(msg)) {
				HistoryDao historyDao = daoSession.getHistoryDao();
				QueryBuilder<Message> mHistoryQb = historyDao.queryBuilder();
				mHistoryQb.where(MessageDao.Properties.Type.in(16));

				List<Message> historyMsg = mHistoryQb.list();
				if (historyMsg != null && historyMsg.size() > 0) {
					Message firstMsg = historyMsg.get(0);
					firstMsg.setContent(msg);
					historyDao.update(firstMsg);
				}
			} else {
				HistoryDao historyDao = daoSession.getHistoryDao();
				QueryBuilder<Message> mHistoryQb = historyDao.queryBuilder();
				mHistoryQb.where(MessageDao.Properties.Type
						.in(16));
				historyDao.deleteInTx(mHistoryQb.list());
			}

		}
	}
	
	/**
	 * Caches in memory and on disk, applies EXIF orientation and decodes to RGB_565, two bytes per
	 * pixel instead of four for ARGB_8888; getView uses the application's default options instead.
	 */
	public static DisplayImageOptions displayOptions() {

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}
	
	/**
	 * Returns the key's string value, or "" when the key is missing or empty. A null or empty
	 * input comes back unchanged, and input that is not JSON comes back whole. Example: for
	 * {"title":"A"}, key "title" gives "A" and key "content" gives "".
	 */
	private String getKeyValue(String params ,String key) {
		String keyValue = params;
		if (TextUtils.isEmpty(params))
			return params;
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(params);
			if(null != jsonObject) {
				String str = jsonObject.optString(key);
				keyValue = TextUtils.isEmpty(str) ? "" : str;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keyValue;
	}
	
	//取数组中的第一个元素
	private String getSubject(String params ,String key) {
		// Defaults to a single space, not "", when the input is empty, the key is missing or the
		// array is empty.
		String subject = " ";
		if (TextUtils.isEmpty(params))
			return subject;
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(params);
			if(null != jsonObject) {
				JSONArray array = jsonObject.optJSONArray(key);
				if (array !=null && array.length() !=0) {
					subject = array.optString(0);				
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return subject;
	}

	/**
	 * Same parsing and fallbacks as getKeyValue.
	 */
	private String getSenderName(String params ,String key) {
		String keyValue = params;
		if (TextUtils.isEmpty(params))
			return params;

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(params);
			if(null != jsonObject) {
				String str = jsonObject.optString(key);
				keyValue = TextUtils.isEmpty(str) ? "" : str;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keyValue;
	}

	/**
	 * Builds one entry per array element from its "name" and "score". An empty list comes back for
	 * empty input, a missing key or input that is not JSON. Example:
	 * {"newsubject":[{"name":"Math","score":"90"}]} gives one pair, Math and 90.
	 */
	private List<AppResultSubjectList> getResultList(String params ,String key) {
		List<AppResultSubjectList> appResultSubjectLists = new ArrayList<>();
		if (TextUtils.isEmpty(params))
			return appResultSubjectLists;

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(params);
			if(null != jsonObject) {
				JSONArray subjectArray = jsonObject.optJSONArray(key);
				if (subjectArray != null) {
					for (int i = 0;i <subjectArray.length();i ++) {
						JSONObject jObject = subjectArray.optJSONObject(i);
						AppResultSubjectList appResultSubjectList = new AppResultSubjectList();
						appResultSubjectList.setName(jObject.optString("name"));
						appResultSubjectList.setScore(jObject.optString("score"));
						appResultSubjectLists.add(appResultSubjectList);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appResultSubjectLists;
	}
}
