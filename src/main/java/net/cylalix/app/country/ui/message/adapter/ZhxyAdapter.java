/*
 * Shows a list of Zhxy notifications of type "oa", "link" or "text", and lets the user open or
 * delete each one. setList installs the data; getView fills a recycled row holder with the icon,
 * time header, title, content, picture, tail and optional form rows, then wires the click
 * handlers. A click opens AppWebViewActivity with the message URL, extended by the current user's
 * platform code and person id. A long press shows a delete dialog whose button runs DeleteTask.
 * DeleteTask removes the matching type-80 Message rows and refreshes the history entry in the
 * background, then updates the list and posts an EventBus Bundle.
 */
package net.cylalix.app.country.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.Zhxy;
import net.cylalix.app.country.ui.app.AppWebViewActivity;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.work.WorkUtil;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.widget.RoundedImageView;

public class ZhxyAdapter extends BaseAdapter {

    private Context context;
    private List<Zhxy> list;

    /**
     * Read once in the constructor from the stored object "eyu.user". buildUrl dereferences it for
     * any non-empty URL, so it must be non-null by the time such a row is clicked.
     */
    private JyUser jyUser;
    /**
     * Keeps the most recent delete dialog so DeleteTask.onPostExecute can dismiss it.
     */
    private NiftyDialogBuilder dialogBuilder;

    public ZhxyAdapter(Context context) {
        this.context = context;
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

    }

    /**
     * The adapter keeps the caller's own list, and DeleteTask removes items from it, so the list
     * must support remove.
     */
    public void setList(List<Zhxy> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView, which reads the list without a null check, is
        // not reached before setList.
        return list ==null ? 0 :list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private String buildUrl(String url){
        if (TextUtils.isEmpty(url)){
            return "";
        }else{
            if (url.contains("?")){
                url += "&platformCode="+jyUser.getPlatformCode()+"&personId="+jyUser.getPersonid();
            }else{
                url += "?platformCode="+jyUser.getPlatformCode()+"&personId="+jyUser.getPersonid();
            }
        }
        return  url;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final  Zhxy zhxy = list.get(position);
        ViewHolderZHXY viewholder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_notify, null);
            viewholder = new ViewHolderZHXY();
            viewholder.layoutMain = (LinearLayout) convertView.findViewById(R.id.layout_main);
            viewholder.appIcon = (RoundedImageView) convertView.findViewById(R.id.img_appicon);
            viewholder.divide = convertView.findViewById(R.id.view_divide);
            viewholder.leftBlank = convertView.findViewById(R.id.view_leftblank);
            viewholder.time = (TextView) convertView.findViewById(R.id.text_time);
            viewholder.appName = (TextView) convertView.findViewById(R.id.text_appname);
            viewholder.notifyTitle = (TextView) convertView
                    .findViewById(R.id.text_title);
            viewholder.img = (ImageView) convertView.findViewById(R.id.img_pic);
            viewholder.notifyContent = (TextView) convertView
                    .findViewById(R.id.text_content);
            viewholder.attach = (TextView) convertView
                    .findViewById(R.id.text_attach);
            viewholder.tail = (TextView) convertView
                    .findViewById(R.id.text_tail);
            viewholder.lookdetail = (LinearLayout) convertView.findViewById(R.id.layout_lookdetail);
            viewholder.formDetail = (LinearLayout) convertView.findViewById(R.id.layout_score);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolderZHXY) convertView.getTag();
        }
        // An agent id of 0 means the item has no app icon or name, and a left blank takes their
        // place. Both branches set all four visibilities because a recycled row may carry the
        // other state.
        if ( zhxy.getAgentid() == 0) {
            viewholder.appIcon.setVisibility(View.GONE);
            viewholder.leftBlank.setVisibility(View.VISIBLE);
            viewholder.divide.setVisibility(View.GONE);
            viewholder.appName.setVisibility(View.GONE);
        } else {
            viewholder.appIcon.setVisibility(View.VISIBLE);
            viewholder.leftBlank.setVisibility(View.GONE);
            viewholder.divide.setVisibility(View.VISIBLE);
            viewholder.appName.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(zhxy.getAgentlogourl(), viewholder.appIcon,
                    EyuApplication.defaultOptions(R.drawable.ico_user_default_small));
        }

        // The time header is hidden only when this item was created less than a minute after the
        // previous one (0 < differ < 60000 ms). For example, times of 1000000 and 1030000 give
        // 30000, so the header is hidden. The first row, equal times or a decreasing time all show
        // the header.
        long differ = 0;
        if (position > 0) {
            differ = list.get(position).getCreatetime()
                    - list.get(position - 1).getCreatetime();
        }
        if (differ < 60000 && differ > 0) {
            viewholder.time.setVisibility(View.GONE);
        } else {
            viewholder.time.setVisibility(View.VISIBLE);
            viewholder.time.setText(DateUtil.getDateStr(context, zhxy.getCreatetime()));
        }
        String zhxyType = zhxy.getMsgtype();
        String appName = zhxy.getAgentname();
        String title = "";
        String contnet = "";
        String picUrl = "";

        // The list stays empty for "link" and "text" items, so their form area is hidden. For
        // "oa", getForm may return null, which the check before createFormLayout handles.
        List<Zhxy.OaBean.BodyBean.FormBean> formList =  new ArrayList<>();
        // A message type other than the three handled here leaves the title, content and picture
        // empty.
        if (zhxy.getMsgtype().equals("oa")){
            title = zhxy.getOa().getBody().getTitle();
            contnet = zhxy.getOa().getBody().getContent();
            picUrl = zhxy.getOa().getBody().getImageurl();
            formList = zhxy.getOa().getBody().getForm();
            viewholder.lookdetail.setVisibility(View.VISIBLE);

        }else if (zhxy.getMsgtype().equals("link")){
            Zhxy.LinkBean linkBean = zhxy.getLink();
            title = linkBean.getTitle();
            contnet = linkBean.getContent();
            picUrl = linkBean.getPicUrl();
            viewholder.lookdetail.setVisibility(View.VISIBLE);

        }else if (zhxy.getMsgtype().equals("text")){
            // A text message puts its content in the title view and has no detail link.
            title = zhxy.getText().getContent();
            viewholder.lookdetail.setVisibility(View.GONE);

        }
        viewholder.appName.setText(appName);
        viewholder.notifyTitle.setText(title);

        if (TextUtils.isEmpty(contnet)){
            viewholder.notifyContent.setVisibility(View.GONE);

        }else {
            viewholder.notifyContent.setVisibility(View.VISIBLE);
            viewholder.notifyContent.setText(contnet);
        }
        if (!TextUtils.isEmpty(picUrl)){
            viewholder.img.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(picUrl, viewholder.img,
                    EyuApplication.defaultOptions(R.drawable.announcement_def));
        }else {
            viewholder.img.setVisibility(View.GONE);

        }
        // The tail is the sender organisation name, three spaces, then the creation time in
        // WorkUtil.format3; without a sender it is the time alone.
        String senderName = zhxy.getSenderorganame();
        if (TextUtils.isEmpty(senderName)) {
            viewholder.tail.setText(WorkUtil.formatDate(
                    zhxy.getCreatetime(), WorkUtil.format3));
        } else {
            viewholder.tail.setText(senderName
                    +"   " + WorkUtil.formatDate(zhxy.getCreatetime(), WorkUtil.format3));
        }

        // createFormLayout empties the container first, so a recycled row does not pile up form
        // rows from earlier items.
        if (formList!= null && formList.size()>0){
            viewholder.formDetail.setVisibility(View.VISIBLE);
            createFormLayout(formList, viewholder.formDetail);
        }else {
            viewholder.formDetail.setVisibility(View.GONE);

        }


        // Listeners are replaced on every bind so they capture this row's zhxy and type, not those
        // of the item the view last showed.
        viewholder.layoutMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                forwordIntent(zhxyType,zhxy);
            }
        });

        // Returning true consumes the long press, so no click follows it.
        viewholder.layoutMain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delDialog(zhxy);
                return true;
            }
        });
        viewholder.lookdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwordIntent(zhxyType,zhxy);
            }
        });
        return convertView;
    }

    /**
     * A "text" item opens nothing. "oa" uses the message-level URL, while "link" uses the link's
     * own URL. Any other type opens the page with an empty title and an empty URL from buildUrl.
     */
    private void forwordIntent(String zhxyType, Zhxy zhxy){
        String title = "";
        String url = "";
        if (zhxyType.equals("oa")) {
            title = zhxy.getOa().getBody().getTitle();
            url = zhxy.getMessageUrl();
        } else if (zhxyType.equals("link")) {
            title = zhxy.getLink().getTitle();
            url = zhxy.getLink().getMessageUrl();
        }else if (zhxyType.equals("text")){
            return;
        }
        Intent intent = new Intent(context, AppWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("isExciting", false);
        intent.putExtra("url", buildUrl(url));
        context.startActivity(intent);
    }

    /**
     * 创建表单
     *
     * @param formList
     */
    private void createFormLayout(List<Zhxy.OaBean.BodyBean.FormBean>   formList, LinearLayout root) {
        // Each form row gets a 5 dp margin on the left, right and bottom, and none on top.
        int margin = DisplayUtil.dip2px(context,5);
        LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        childLp.leftMargin = margin;
        childLp.bottomMargin = margin;
        childLp.rightMargin = margin;
        if (root != null && root.getChildCount() > 0) {
            root.removeAllViews();
        }

        for (int i = 0; i < formList.size(); i++) {
            // Rows are added in list order, one inflated key/value view per form entry.
            root.addView(createSingeFormView(formList.get(i)), childLp);
        }
    }

    /**
     * 创建单个表单
     *
     * @param resultSubjec
     * @return
     */
    private View createSingeFormView(Zhxy.OaBean.BodyBean.FormBean resultSubjec) {
        // Inflates one row showing the entry's key as the subject and its value as the score, in
        // opaque dark grey (ARGB 0xff212121).
        View scoreResultItem = LayoutInflater.from(context).inflate(
                R.layout.notify_socre_result_item, null);
        TextView subjectView = (TextView) scoreResultItem
                .findViewById(R.id.subject_title);
        TextView scoreView = (TextView) scoreResultItem
                .findViewById(R.id.subject_score);
        subjectView.setText(resultSubjec.getKey());
        scoreView.setText(resultSubjec.getValue());
        scoreView.setTextColor(0xff212121);

        return scoreResultItem;
    }

    class ViewHolderZHXY {
        public LinearLayout layoutMain;
        public RoundedImageView appIcon;
        public View divide;
        public View leftBlank;
        public TextView time;
        public TextView appName;
        public TextView notifyTitle;
        public ImageView img;
        public TextView notifyContent;
        public TextView attach;
        public TextView tail;
        public LinearLayout lookdetail;
        public LinearLayout formDetail;
    }


    /**
     * The dialog's custom view has a single delete text. Tapping it starts the deletion, and the
     * dialog stays open until DeleteTask finishes.
     */
    private void delDialog(final Zhxy zhxy) {
        dialogBuilder = NiftyDialogBuilder
                .getInstance(context);
        View view = LayoutInflater.from(context)
                .inflate(
                        R.layout.msg_del_dialog_view,
                        null);
        TextView del_tv = (TextView) view.findViewById(R.id.del_tv);

        del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task is created on each tap because an AsyncTask instance can run only
                // once.
                new DeleteTask().execute(zhxy);
            }
        });

        dialogBuilder.setCustomView(view, context);
        dialogBuilder
                .withTitle(null)
                .withMessage(null)
                .withDividerColor(null)
                .show();
    }

    /**
     * doInBackground stores the item in the zhxy field, and onPostExecute, which AsyncTask runs
     * afterwards on the main thread, reads it back to remove it from the list.
     */
    private class DeleteTask extends AsyncTask<Zhxy, Void, Boolean> {
         Zhxy zhxy = null;
        @Override
        protected Boolean doInBackground(Zhxy... params) {

            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            zhxy = params[0];
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            // Both conditions must hold: the message type is 80 and the message id equals the
            // item's msgid.
            mQb.where(mQb.and(MessageDao.Properties.Type.eq(80),MessageDao.Properties.MsgId.eq(zhxy.getMsgid())));
            List<Message> messages = mQb.list();
            if (messages != null && messages.size() > 0) {
                    messageDao.deleteInTx(messages);
            }
            // The history update runs after the deletion, so it sees only the type-80 messages
            // that remain.
            updateHistoryTable(zhxy);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // remove(Object) finds the item by equals, then the list view is refreshed.
                list.remove(zhxy);
                notifyDataSetChanged();
                if (dialogBuilder != null && dialogBuilder.isShowing()) {
                    dialogBuilder.dismiss();
                }
            }
            // Posted whether or not the delete branch ran, so subscribers reload the history
            // table.
            Bundle bundle = new Bundle();
            bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
            bundle.putString("operate", "update");
            bundle.putString("table", "history");
            EventBus.getDefault().post(bundle);
        }


        // Zhxy 都没了就清空historymessage
        private void updateHistoryTable(Zhxy message) {

            // The newest remaining type-80 message is found by descending create time, and its
            // content becomes the history entry's content. If none remain, or the newest has empty
            // content, msg stays empty and the history entry is deleted instead.
            if (message != null) {
                List<Integer> inValues = new ArrayList<>();
                inValues.clear();
                inValues.add(80);
                DaoSession daoSession = EyuApplication.I.getDaoSession();
                MessageDao messageDao = daoSession.getMessageDao();
                QueryBuilder<Message> mQb = messageDao.queryBuilder();
                mQb.where(MessageDao.Properties.Type.in(inValues));
                mQb.orderDesc(MessageDao.Properties.CreateTime);
                List<Message> tempList = mQb.list();
                String msg = "";
                if (tempList != null && tempList.size() > 0) {
                    Message firstMsg = tempList.get(0);
                     msg = firstMsg.getContent();
                }

                HistoryDao historyDao = daoSession.getHistoryDao();
                QueryBuilder<Message> mHistoryQb = historyDao.queryBuilder();
                mHistoryQb.where(MessageDao.Properties.Type.in(80));
                List<Message> historyMsg = mHistoryQb.list();
                // Only the first matching history row is updated or deleted; with no history row,
                // nothing changes.
                if (historyMsg != null && historyMsg.size() > 0) {
                    Message firstMsg = historyMsg.get(0);
                    if (TextUtils.isEmpty(msg)){
                        historyDao.delete(firstMsg);

                    }else {
                        firstMsg.setContent(msg);
                        historyDao.update(firstMsg);
                    }

                }
            }
        }
    }
}
