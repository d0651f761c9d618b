/*
 * Feeds a ListView with homework message items. Each row shows a send time, a title and
 * description chosen by the item's catagoryid, an optional course name and the sender's name. A
 * tap on the row or on its detail area routes by catagoryid and subtype to a detail screen or to
 * the MessageClickListener. A long press opens a delete dialog. Deleting shortens the list held
 * since setList; a DeleteTask then removes the matching stored messages off the UI thread,
 * rewrites the history row and posts an update Bundle on EventBus.
 */
package net.cylalix.app.country.ui.work.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.HomeworkMsgItem;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.HomeWorkFilePathManager;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.work.WorkDetailActivity;
import net.cylalix.app.country.ui.work.WorkExtraUtil;
import net.cylalix.app.country.ui.work.WorkGuidanceDetailActivity;
import net.cylalix.app.country.ui.work.WorkNotificationDetailActivity;
import net.cylalix.app.country.utils.DateUtil;

public class MessageListAdapter extends BaseAdapter {
    /**
     * Held by reference from setList and shortened in place when a row is deleted. It is null
     * until setList is called, and getCount and getItem treat null as an empty list.
     */
    private List<HomeworkMsgItem> items;
    private Context context;
    private MessageClickListener mListener;
    private LayoutInflater inflater;
    private int[] typeImg = new int[] {R.drawable.icon_work_audio,R.drawable.icon_work_pic,R.drawable.icon_work_video,R.drawable.icon_work_notify};
	/**
	 * Kept in a field so DeleteTask can dismiss the dialog once storage is updated; only the most
	 * recently opened dialog is tracked.
	 */
	private NiftyDialogBuilder dialogBuilder;
    public MessageListAdapter(Context context,MessageClickListener listener) {
        this.context = context;
        mListener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference, not its contents, and redraws; passing null empties the view.
     */
    public void setList(List<HomeworkMsgItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HomeworkMsgItem item = items.get(position);
        ViewHolder holder;
        // A row's child views are looked up once, when the row is first inflated, and cached in a
        // ViewHolder tag; recycled rows fetch the holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_work_remind, null);
            holder = new ViewHolder();
            holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.layout_main);
            holder.divide = convertView.findViewById(R.id.view_divide);
            holder.time = (TextView) convertView.findViewById(R.id.text_time);
            holder.appName = (TextView) convertView.findViewById(R.id.text_appname);
            holder.notifyTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.guidance_tv = (TextView) convertView.findViewById(R.id.guidance_tv);
            holder.notifyContent = (TextView) convertView.findViewById(R.id.text_content);
            holder.attach = (TextView) convertView.findViewById(R.id.text_attach);
            holder.tail = (TextView) convertView.findViewById(R.id.text_tail);
            holder.lookdetail = (LinearLayout) convertView.findViewById(R.id.layout_lookdetail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // differ stays 0 for the first row, so its time is always shown. Example: previous
        // sendtime 1,000,000 and this one 1,045,000 give 45,000 ms, inside the window, so the time
        // is hidden. Equal or earlier times give 0 or less and keep it visible.
        long differ = 0;
        if(position > 0) {
            differ = items.get(position).getSendtime() - items.get(position - 1).getSendtime();
        }
        // hide the timestamp when sent less than a minute after the previous message
        if(differ < 1000*60 && differ > 0) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(DateUtil.getDateStr(context, item.getSendtime()));
        }
        Map<String, String> map = getWorkContnet(item);
        String title = map.get("title");
        String des = map.get("des");

        Log.d("T13", " work title = " + title +
                " des  = " + des +
                " item.getCoursename() = " + item.getCoursename());

        holder.notifyTitle.setText(title);
        // A non-empty catagoryid that is not numeric makes parseInt throw. The course-name check
        // below runs afterwards and sets guidance_tv's final state, so a row shows the course name
        // exactly when it is non-empty.
        String catagoryid = item.getCatagoryid();
        if(!TextUtils.isEmpty(catagoryid) && Integer.parseInt(catagoryid)==4) {
            holder.guidance_tv.setVisibility(View.VISIBLE);
            holder.guidance_tv.setText(item.getCoursename());
        }else {
            holder.guidance_tv.setVisibility(View.GONE);
        }
        String coursename = item.getCoursename();
        if(!TextUtils.isEmpty(coursename)) {
            holder.guidance_tv.setVisibility(View.VISIBLE);
            holder.guidance_tv.setText(item.getCoursename());
        }else {
            holder.guidance_tv.setVisibility(View.GONE);
        }
        holder.notifyContent.setText(des);
        String senderName = item.getRealname();
        holder.tail.setText(senderName);

        // Listeners are set again on every bind so a recycled view acts on the item it now shows,
        // not on the one it showed before.
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwordIntent(item);
            }
        });
        // Returning true consumes the long press so it does not also fire the click.
        holder.layoutMain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delDialog(item.getMsgid(),item);
                return true;
            }
        });
        holder.lookdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwordIntent(item);
            }
        });

        return convertView;
    }

    /**
     * Routes by catagoryid. 1, 2, 3 and 91 pick a screen by subtype: t1 to t3 open the work
     * detail, t4 the notification detail, and any other subtype does nothing. 4, 5, 6 and 92 open
     * the guidance detail. 7, 8, 9 and 93 go to the listener as an exam click, and any other id
     * does nothing.
     */
    private void forwordIntent(HomeworkMsgItem item){
        String catagoryid = item.getCatagoryid();
        if (catagoryid.equals("1") || catagoryid.equals("2") || catagoryid.equals("3") || catagoryid.equals("91"))
        {
            if (item.getSubtype().equals("t1") || item.getSubtype().equals("t2") || item.getSubtype().equals("t3")){
                WorkDetailActivity.launchFromMessage(context,item.getWorkid(), item.getCid(), item.getSubtype());
            }else if(item.getSubtype().equals("t4")){
                WorkNotificationDetailActivity.launchFromMessage(context,item.getWorkid(), item.getCid());
            }
        }
        else if (catagoryid.equals("4") || catagoryid.equals("5") || catagoryid.equals("6") || catagoryid.equals("92")){
            WorkGuidanceDetailActivity.launchFromMessage(context,item.getWorkid());
        }
        else if (catagoryid.equals("7") || catagoryid.equals("8") || catagoryid.equals("9") || catagoryid.equals("93")){
            if (mListener != null) {
                mListener.onExamClicked(item.getWorkid());
            }
        }
    }


    private static class ViewHolder {
        public LinearLayout layoutMain;
        public View divide;
        public TextView time;
        public TextView appName;
        public TextView notifyTitle;
        public TextView guidance_tv;
        public TextView notifyContent;
        public TextView attach;
        public TextView tail;
        public LinearLayout lookdetail;
    }

    /**
     * Receives exam message taps, which this adapter does not open itself.
     */
    public interface MessageClickListener {
        void onExamClicked(String workId);
    }

    /**
     * Groups catagoryid as 1/5/9, 2/6/7, 3/4/8 and 91/92/93, each with its own fixed title. The
     * first group puts the sender's real name before the quoted msgdesc, and the fourth replaces
     * msgdesc with a sentence naming the sender. The second keeps msgdesc unchanged, and the third
     * wraps it in quotes. An empty or unmatched id leaves the title empty and des as msgdesc.
     * Example: catagoryid "8" with msgdesc Read chapter 2 gives the new-work title and a des that
     * opens with "Read chapter 2" in quotes.
     */
    private Map<String,String> getWorkContnet(HomeworkMsgItem item) {
        String title = "";
        String des = item.getMsgdesc();
        String catagoryid = item.getCatagoryid();

        if(!TextUtils.isEmpty(catagoryid)) {
            switch ( Integer.parseInt(catagoryid)) {
                case 1:
                case 5:
                case 9:
                    title = "老师批注了你的作业";
                    des = item.getRealname() + "批注了你的作业：\"" + des + "\",赶紧去看看吧";
                    break;
                case 2:
                case 6:
                case 7:
                    title = "老师催作业啦";
                    break;
                case 3:
                case 4:
                case 8:
                    title = "老师布置了新作业";
                    des = "\"" + des + "\"的任务要记得及时完成哦";
                    break;
                case 91:
                case 92:
                case 93:
                    title = "老师赞了你的作业";
                    des = item.getRealname() + "赞了你的作业，赶紧去看看吧";
                    break;
            }
        }
        Map<String,String> map = new HashMap<String,String>();
        map.put("title",title);
        map.put("des",des);
        return map;
    }



    /**
     * The row leaves the in-memory list and the adapter is refreshed at once. It is refreshed
     * again when DeleteTask finishes.
     */
    private void delDialog(final String id,final HomeworkMsgItem item) {
		// The builder is stored for DeleteTask; the dialog's content is the inflated view whose
		// del_tv starts the delete.
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		View view = LayoutInflater.from(context).inflate(R.layout.msg_del_dialog_view, null);
		TextView del_tv = (TextView) view.findViewById(R.id.del_tv);
		del_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				items.remove(item);
				notifyDataSetChanged();
				new DeleteTask().execute(id);
			}
		});
		dialogBuilder.setCustomView(view, context);
		dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null)

		.show();
	}

	
    
    /**
     * Runs the database work off the UI thread, then does the redraw, dialog dismissal and event
     * post back on it.
     */
    private class DeleteTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<Message> qb = messageDao.queryBuilder();
            // Matches only type-91 rows whose MsgId equals the id; with no id the filter is type
            // alone, so every type-91 row matches.
            qb.where(MessageDao.Properties.Type.eq(91));
            if (params != null && params.length > 0) {
                qb.where(MessageDao.Properties.MsgId.eq(params[0]));
            }
            List<Message> messages = qb.list();
            if (messages != null && messages.size() > 0)
            {
                messageDao.deleteInTx(messages);
            }
            // Runs even when nothing was deleted, so the history row is recomputed on every
            // delete.
            updateHistoryTable();
            // Always true, so onPostExecute takes the success branch unless the work above throws.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result)
            {
                // The list was already shortened when del_tv was tapped, so this pass only redraws
                // after storage has changed.
                notifyDataSetChanged();
                if (dialogBuilder != null && dialogBuilder.isShowing())
                    dialogBuilder.dismiss();
				// The Bundle names a broadcast action, an update operation and the history table,
				// and it is posted on the default EventBus to subscribers of Bundle events.
				Bundle bundle = new Bundle();
				bundle.putString("broadcast",
						"net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
	            bundle.putString("table","history");
	            EventBus.getDefault().post(bundle);
            }
          
        }
        /**
         * Finds the newest remaining type-91 message by CreateTime and copies its content into the
         * first matching history row. If no such message remains, or its content is empty, that
         * history row is deleted instead. If the history query finds nothing, no change is made.
         */
        private void updateHistoryTable()
        {
            List<Integer> inValues = new ArrayList<Integer>();
            inValues.clear();
            inValues.add(91);
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            mQb.where(MessageDao.Properties.Type.in(inValues));
            mQb.orderDesc(MessageDao.Properties.CreateTime);
            List<Message> tempList = mQb.list();
            String msg = "";
            if (tempList != null && tempList.size() > 0)
            {
                Message firstMsg = tempList.get(0);
                msg = firstMsg.getContent();
            }
            HistoryDao historyDao = daoSession.getHistoryDao();
            QueryBuilder<Message> mHistoryQb = historyDao.queryBuilder();
            mHistoryQb.where(MessageDao.Properties.Type.in(91));
            List<Message> historyMsg = mHistoryQb.list();
            if (historyMsg != null && historyMsg.size() > 0)
            {
                Message firstMsg = historyMsg.get(0);
                if (TextUtils.isEmpty(msg))
                    historyDao.delete(firstMsg);
                else
                {
                    firstMsg.setContent(msg);
                    historyDao.update(firstMsg);
                }
            }
        }
    }

    
	/**
	 * Builds image options with memory and disk caching, EXIF-based rotation, a default user icon
	 * for empty URIs and failed loads, and RGB_565 bitmaps at 2 bytes per pixel.
	 */
	public DisplayImageOptions displayOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.showImageForEmptyUri(R.drawable.ico_user_default);
		builder.showImageOnFail(R.drawable.ico_user_default);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	} 
	
	
	/**
	 * The path lookup is asynchronous: getFilePath starts it, and OnEnd opens the video with the
	 * resolved path; the start and error callbacks do nothing.
	 */
	private String getVideoUrl(String resID){
		String url = null;
        HomeWorkFilePathManager manager = new HomeWorkFilePathManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>(){
            @Override
            public void OnStart() {}

            @Override
            public void OnError(String error) {}

            @Override
            public void OnEnd(String result) {
                WorkExtraUtil.openVideo(context,result);
            }
        });
        manager.getFilePath(resID);
        return url;
	}
}
