/*
 * Renders each user's guidance answers as one list row, choosing a text or attachment row layout
 * from the current answer type. getView inflates or recycles a row, hides the divider on the last
 * row, then setView fills it and builds one sub-view per answer. Each sub-view gets its praise
 * block from addPraiseLayout and its first annotation from addCommentLayout, and
 * setCommentLayoutVisible then shows or hides the block that holds them. Clicks never change data
 * here; every one is forwarded to the OnItemBtnClickListener supplied by the caller, together with
 * the beans and views it needs.
 */
package net.cylalix.app.country.ui.work.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.NewWorkExtraBean;
import net.cylalix.app.country.entity.NewWorkGuidanceAnswerBean;
import net.cylalix.app.country.entity.NewWorkGuidanceCommentBean;
import net.cylalix.app.country.entity.NewWorkGuidancePraiseBean;
import net.cylalix.app.country.entity.NewWorkGuidanceUserAnswerBean;
import net.cylalix.app.country.pick.VideoUtils;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.country.ui.work.WorkExtraUtil;
import net.cylalix.app.country.ui.work.WorkGuidanceDetailActivity;
import net.cylalix.app.country.ui.work.WorkUtil;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.widget.CollapsibleTextView;
import net.cylalix.app.country.widget.RoundedImageView;

/**
 * 答复列表显示adapter
 */
public class WorkGuidanceAdapter extends ArchivesAutoLoadAdapter<NewWorkGuidanceUserAnswerBean> {

    /**
     * Caches the row's child views so a recycled row skips findViewById; tv_user_name is only
     * looked up for the attachment layout and stays null in text rows.
     */
    private static class ViewHolder {
        RoundedImageView iv_user_logo;
        LinearLayout layout_sub_right;
        TextView tv_user_name;
        Button btn_continue_upload;
        View view_line;
    }

    private LayoutInflater mLayoutInflater;
    private List<NewWorkGuidanceUserAnswerBean> mGuidanceAnswerList;
    private Context mContext;
    /**
     * Read both when a row is inflated and on every bind: "1" builds text sub-views, "2", "3" and
     * "4" build attachment sub-views, and any other value inflates the text layout but setView
     * then adds no sub-views.
     */
    private String mAnswerType = "1";// 1：文本，2、3、4：图片/音频/视频附件
    /**
     * Compared with each answer's user id to decide whether the continue-upload and delete
     * controls are shown on that row.
     */
    private String mUserId;
    /**
     * Compared with the UserType string values; teachers get annotation and delete controls on
     * every answer, parents and students only on their own.
     */
    private String mUserType;

    /**
     * May be null; every click handler checks it before calling, so a null listener makes all
     * clicks do nothing.
     */
    private OnItemBtnClickListener mOnItemBtnClickListener;

    public interface OnItemBtnClickListener {
        /**
         * Receives the adapter's current answer type, not a per-row value.
         */
        void onAnswerClicked(String answerType);

        /**
         * @param praiseNumView 更新点赞个数
         * @param commentLayout 显示列表信息
         */
        void onPraiseClicked(ImageView iv_praise, TextView praiseNumView,
                             LinearLayout commentLayout, NewWorkGuidanceAnswerBean answerBean);

        /**
         * Fired from the delete text shown to teachers and to an answer's own author.
         */
        void onDeleteAnswer(NewWorkGuidanceAnswerBean answerBean);

        /**
         * @param position   1：点击批注按钮 2：点击批注内容
         */
        void onDeleteComment(NewWorkGuidanceAnswerBean answerBean, int position);

        /**
         * Fired only for teachers on an answer with no annotation yet, after the window's soft
         * input mode has been set.
         */
        void onCommentClicked(NewWorkGuidanceAnswerBean answerBean);

        /**
         * The list passed is the adapter's whole user list, with userIndex as the row position and
         * answerIndex as the position inside that user's answers.
         */
        void onExtraClicked(NewWorkGuidanceAnswerBean answerBean, List<NewWorkGuidanceUserAnswerBean> answerlist,
                            int userIndex, int answerIndex);
    }

    public WorkGuidanceAdapter(Context context, String userId, String userType,
                               List<NewWorkGuidanceUserAnswerBean> guidanceAnswerList, OnItemBtnClickListener onItemBtnClickListener) {
        // The same list reference goes to the base class and to mGuidanceAnswerList, so the
        // caller's later edits show up in getCount and getItem once the list is refreshed.
        super(context, guidanceAnswerList);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mUserId = userId;
        mUserType = userType;
        mGuidanceAnswerList = guidanceAnswerList;
        mOnItemBtnClickListener = onItemBtnClickListener;
    }

    public void setAnswerType(String answerType) {
        // Affects rows inflated afterwards and every later bind; it does not refresh the list by
        // itself.
        mAnswerType = answerType;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of throwing.
        return mGuidanceAnswerList == null ? 0 : mGuidanceAnswerList.size();
    }

    @Override
    public NewWorkGuidanceUserAnswerBean getItem(int position) {
        // Returns null for a null list; with a non-null list an out-of-range position throws from
        // List.get.
        return mGuidanceAnswerList == null ? null : mGuidanceAnswerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row picks a layout from mAnswerType; a recycled view keeps the holder
        // stored in its tag.
        if (view == null) {
            if (mAnswerType.equals("1")) {// 文本
                view = mLayoutInflater.inflate(R.layout.work_guidance_detail_answer_text_item, null);
                holder = new ViewHolder();
                holder.iv_user_logo = (RoundedImageView) view.findViewById(R.id.iv_user_logo);
                holder.layout_sub_right = (LinearLayout) view.findViewById(R.id.layout_sub_right);
                holder.btn_continue_upload = (Button) view.findViewById(R.id.btn_continue_upload);
                holder.view_line = (View) view.findViewById(R.id.view_line);
                view.setTag(holder);
            } else if (mAnswerType.equals("2") || mAnswerType.equals("3") || mAnswerType.equals("4")) {// 图片,音频,视频
                view = mLayoutInflater.inflate(R.layout.work_guidance_detail_answer_extra_item, null);
                holder = new ViewHolder();
                holder.iv_user_logo = (RoundedImageView) view.findViewById(R.id.iv_user_logo);
                holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
                holder.layout_sub_right = (LinearLayout) view.findViewById(R.id.layout_sub_right);
                holder.btn_continue_upload = (Button) view.findViewById(R.id.btn_continue_upload);
                holder.view_line = (View) view.findViewById(R.id.view_line);
                view.setTag(holder);
            } else {// 默认文本类型
                view = mLayoutInflater.inflate(R.layout.work_guidance_detail_answer_text_item, null);
                holder = new ViewHolder();
                holder.iv_user_logo = (RoundedImageView) view.findViewById(R.id.iv_user_logo);
                holder.layout_sub_right = (LinearLayout) view.findViewById(R.id.layout_sub_right);
                holder.btn_continue_upload = (Button) view.findViewById(R.id.btn_continue_upload);
                holder.view_line = (View) view.findViewById(R.id.view_line);
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The last row hides its divider; for example with 3 rows, position 2 hides it and
        // positions 0 and 1 show it.
        if (position == getCount() - 1) {
            holder.view_line.setVisibility(View.GONE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }

        NewWorkGuidanceUserAnswerBean answerBean = mGuidanceAnswerList.get(position);

        // Binding runs on every call, new or recycled, so every per-row state is set again in
        // setView.
        setView(holder, answerBean, position);

        return view;
    }

    /**
     * Loads the avatar, sets the continue-upload button, then rebuilds the right-hand column from
     * the user's answer list.
     */
    private void setView(ViewHolder holder, final NewWorkGuidanceUserAnswerBean answerBean, final int position) {
        // The avatar URL is built from the answer's user id, so each user's picture follows their
        // id.
        String picUrl = "http://open.eduyun.cn/edu_messenger/usermanage/queryHeadSmall?diandino=" + answerBean.getUserId();
        ImageLoader.getInstance().displayImage(picUrl, holder.iv_user_logo, WorkUtil.defaultOptions());

        // A parent or student sees the continue-upload button only on their own row; every other
        // user type never sees it.
        if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {
            String sid = answerBean.getUserId();
            if (sid.equals(this.mUserId)) {
                holder.btn_continue_upload.setVisibility(View.VISIBLE);
            } else {
                holder.btn_continue_upload.setVisibility(View.GONE);
            }
        } else { // 非学生
            holder.btn_continue_upload.setVisibility(View.GONE);
        }

        // The listener is set again on each bind and reads mAnswerType only when clicked, so it
        // reports the type current at click time.
        holder.btn_continue_upload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mOnItemBtnClickListener) {
                    mOnItemBtnClickListener.onAnswerClicked(mAnswerType);
                }
            }
        });

        // Recycled rows still hold the sub-views of their previous bind; clearing them first stops
        // answers from piling up or mixing between users.
        holder.layout_sub_right.removeAllViews();

        List<NewWorkGuidanceAnswerBean> answerlist = answerBean.getAnswerList();

        // For 3 answers: i=0 shows the user name and the right line, i=1 shows only the line, i=2
        // shows neither.
        if (mAnswerType.equals("1")) {// 文本
            if (answerlist != null && !answerlist.isEmpty()) {
                for (int i = 0; i < answerlist.size(); i++) {
                    NewWorkGuidanceAnswerBean answerBean_ = answerlist.get(i);
                    holder.layout_sub_right.addView(creatRightTextLayout(answerBean_, i == 0, !(i == answerlist.size() - 1)));
                }
            }
        } else if (mAnswerType.equals("2") || mAnswerType.equals("3") || mAnswerType.equals("4")) {// 图片,音频,视频
            // The row title comes from the first answer's user name, since all answers in this row
            // belong to one user.
            if (answerlist != null && !answerlist.isEmpty()) {
                holder.tv_user_name.setText(answerlist.get(0).getUserName());
                for (int i = 0; i < answerlist.size(); i++) {
                    NewWorkGuidanceAnswerBean answerBean_ = answerlist.get(i);
                    // The row position and the answer index travel into the sub-view so an
                    // attachment click can say which user and which file was tapped.
                    holder.layout_sub_right.addView(createRightExtraView(answerBean_, answerlist, position, i));
                }
            }
        }
    }

    /**
     * @param isFirst    是否显示用户名
     * @param isLine     是否显示右边线
     */
    private View creatRightTextLayout(final NewWorkGuidanceAnswerBean answerBean, boolean isFirst, boolean isLine) {
        // Builds one text answer sub-view: name, collapsible content, date, praise state, praise
        // and annotation block, and the click handlers that forward to the listener.
        View view = mLayoutInflater.inflate(R.layout.work_guidance_detail_answer_item_sub_layout, null);

        TextView tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        CollapsibleTextView tv_answer_content = (CollapsibleTextView) view.findViewById(R.id.tv_answer_content);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        TextView tv_delete_answer = (TextView) view.findViewById(R.id.tv_delete_answer);
        final LinearLayout layout_comment_num = (LinearLayout) view.findViewById(R.id.layout_comment_num);
        final ImageView iv_comment = (ImageView) view.findViewById(R.id.iv_comment);
        LinearLayout layout_comment_praise = (LinearLayout) view.findViewById(R.id.layout_comment_praise);
        final ImageView iv_praise = (ImageView) view.findViewById(R.id.iv_praise);

        final LinearLayout layout_comment = (LinearLayout) view.findViewById(R.id.layout_comment);

        View view_right_line = (View) view.findViewById(R.id.view_right_line);

        if (isFirst) {
            tv_user_name.setVisibility(View.VISIBLE);
        } else {
            tv_user_name.setVisibility(View.GONE);
        }

        if (isLine) {
            view_right_line.setVisibility(View.VISIBLE);
        } else {
            view_right_line.setVisibility(View.GONE);
        }
        //设置TextView的可选行数
        tv_answer_content.setDefaultLineCount(4);
        //设置TextView的最大行数
        tv_answer_content.setShowMaxLineCount(6);
        //设置收缩文字
        tv_answer_content.setShrinkupText("收起");
        //设置收缩文字的颜色值
        tv_answer_content.setShrinkupColor(0xFF353535);

        //设置展开全文文字
        tv_answer_content.setSpreadText("展开全文...");
        //设置展开全文颜色值
        tv_answer_content.setSpreadColor(0xFF81BE6B);

        // The name is set even when isFirst is false; it just stays hidden.
        tv_user_name.setText(answerBean.getUserName());
        tv_answer_content.setDesc(answerBean.getAnswerContent());
        tv_date.setText(DateUtil.parserWorkDate(answerBean.getAnswerTime()));

        // "0" means the current user has not praised this answer; any other value shows the
        // checked icon.
        if (answerBean.getIsPraise().equals("0")) {
            // 自己没有点赞
            iv_praise.setImageResource(R.drawable.icon_work_detail_item_uncheck);
        } else {
            iv_praise.setImageResource(R.drawable.icon_work_detail_item_check);
        }
        //批注评论list
        final List<NewWorkGuidanceCommentBean> commentList = answerBean.getCommentList();
        //点赞信息显示
        final TextView tv_praise_num = addPraiseLayout(layout_comment, answerBean.getPraiseList());

        // Teachers always see the annotation button, with the pressed icon when an annotation
        // exists, and may delete any answer; others never see it and may delete only their own
        // answers.
        if (mUserType.equals(UserType.TEACHER.toString())) {
            if (commentList != null && !commentList.isEmpty()) {
                // 有评论
                layout_comment_num.setVisibility(View.VISIBLE);
                iv_comment.setBackgroundResource(R.drawable.icon_work_detail_item_comment_press);
            } else {
                layout_comment_num.setVisibility(View.VISIBLE);
                iv_comment.setBackgroundResource(R.drawable.icon_work_detail_item_comment);
            }
            tv_delete_answer.setVisibility(View.VISIBLE);
        } else {
            layout_comment_num.setVisibility(View.GONE);
            if (mUserId.equals(answerBean.getUserId())) {
                tv_delete_answer.setVisibility(View.VISIBLE);
            } else {
                tv_delete_answer.setVisibility(View.GONE);
            }
        }
        // The praise icon, count view and comment block are passed so the listener can update this
        // sub-view in place without a full list refresh.
        layout_comment_praise.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mOnItemBtnClickListener) {
                    mOnItemBtnClickListener.onPraiseClicked(iv_praise, tv_praise_num, layout_comment, answerBean);
                }
            }
        });

        tv_delete_answer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mOnItemBtnClickListener) {
                    mOnItemBtnClickListener.onDeleteAnswer(answerBean);
                }
            }
        });

        // Only teachers act on this click: an existing annotation leads to onDeleteComment with 1,
        // otherwise the soft input mode is set and onCommentClicked is called.
        layout_comment_num.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mUserType.equals(UserType.TEACHER.toString())) {
                    if (commentList != null && !commentList.isEmpty()) {
                        // 有评论
                        if (null != mOnItemBtnClickListener) {
                            mOnItemBtnClickListener.onDeleteComment(answerBean, 1);
                        }
                    } else {
                        if (null != mOnItemBtnClickListener) {
                            // getLocationOnScreen fills the array as x then y, so location[1] is
                            // the top of the button on screen.
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            // With a 1920px screen the limit is 1280; a button at y=1500 uses
                            // ADJUST_PAN, one at y=600 uses ADJUST_RESIZE. The cast needs mContext
                            // to be a WorkGuidanceDetailActivity, otherwise it throws
                            // ClassCastException.
                            if (location[1] > (DisplayUtil.getScreenHeight(mContext) * 2 / 3)) {
                                ((WorkGuidanceDetailActivity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            } else {
                                ((WorkGuidanceDetailActivity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            }
                            mOnItemBtnClickListener.onCommentClicked(answerBean);
                        }
                    }
                }
            }
        });

        // Only the first annotation is drawn, even when the list holds several.
        if (commentList != null && !commentList.isEmpty()) {
            NewWorkGuidanceCommentBean subCommentBean = commentList.get(0);
            addCommentLayout(layout_comment, subCommentBean, answerBean);
        }

        // Must run after both the praise and the annotation views are added, because visibility
        // depends on the child count.
        setCommentLayoutVisible(layout_comment);

        return view;
    }

    /**
     * 图片，音频，视频
     */
    private View createRightExtraView(final NewWorkGuidanceAnswerBean answerBean, final List<NewWorkGuidanceAnswerBean> answerlist, final int userIndex, final int answerIndex) {
        // Builds one attachment answer sub-view in the same way as the text version, plus a
        // file-type icon, file size and a click on the attachment itself.
        View itemSubLayout = mLayoutInflater.inflate(R.layout.work_guidance_detail_answer_item_extra_layout, null);
        RelativeLayout layout_extra = (RelativeLayout) itemSubLayout.findViewById(R.id.layout_extra);
        ImageView iv_work_type = (ImageView) itemSubLayout.findViewById(R.id.iv_work_type);
        TextView tv_work_extra_size = (TextView) itemSubLayout.findViewById(R.id.tv_work_extra_size);
        TextView tv_submit_date = (TextView) itemSubLayout.findViewById(R.id.tv_submit_date);
        TextView tv_delete_answer = (TextView) itemSubLayout.findViewById(R.id.tv_delete_answer);
        final LinearLayout layout_comment_num = (LinearLayout) itemSubLayout.findViewById(R.id.layout_comment_num);
        final ImageView iv_comment = (ImageView) itemSubLayout.findViewById(R.id.iv_comment);
        LinearLayout layout_comment_praise = (LinearLayout) itemSubLayout.findViewById(R.id.layout_comment_praise);
        final ImageView iv_praise = (ImageView) itemSubLayout.findViewById(R.id.iv_praise);

        final LinearLayout layout_comment = (LinearLayout) itemSubLayout.findViewById(R.id.layout_comment);

        View view_right_line = (View) itemSubLayout.findViewById(R.id.view_right_line);

        // With no file bean the icon and size keep their layout defaults.
        NewWorkExtraBean bean = answerBean.getFile();
        if (bean != null) {
            String extName = bean.getResourceExt();
            // png and jpg get the picture icon and mp3 the audio icon; extensions that VideoUtils
            // supports get the video icon, and any other extension keeps the layout's icon.
            if ("png".equalsIgnoreCase(extName) || "jpg".equalsIgnoreCase(extName)) {
                iv_work_type.setImageResource(R.drawable.icon_work_detail_item_pic);
            } else if ("mp3".equalsIgnoreCase(extName)) {
                iv_work_type.setImageResource(R.drawable.icon_work_detail_item_audio);
            } else if (VideoUtils.isSupportVideo(extName)) {
                iv_work_type.setImageResource(R.drawable.icon_work_detail_item_video);
            }
            long size = bean.getResourceSize();
            // The raw size is passed to WorkExtraUtil.formetFileSize for display text.
            tv_work_extra_size.setText(WorkExtraUtil.formetFileSize(size));
        }

        tv_submit_date.setText(DateUtil.parserWorkDate(answerBean.getAnswerTime()));
        if (answerBean.getIsPraise().equals("0")) {
            // 自己没有点赞
            iv_praise.setImageResource(R.drawable.icon_work_detail_item_uncheck);
        } else {
            iv_praise.setImageResource(R.drawable.icon_work_detail_item_check);
        }
        //批注列表
        final List<NewWorkGuidanceCommentBean> commentList = answerBean.getCommentList();
        // Runs before addCommentLayout, so the praise block always sits above the annotation in
        // layout_comment.
        final TextView tv_praise_num = addPraiseLayout(layout_comment, answerBean.getPraiseList());

        if (mUserType.equals(UserType.TEACHER.toString())) {
            if (commentList != null && !commentList.isEmpty()) {
                // 有评论
                layout_comment_num.setVisibility(View.VISIBLE);
                iv_comment.setBackgroundResource(R.drawable.icon_work_detail_item_comment_press);
            } else {
                layout_comment_num.setVisibility(View.VISIBLE);
                iv_comment.setBackgroundResource(R.drawable.icon_work_detail_item_comment);
            }
            // Same rule as in text sub-views: teachers may delete any answer, others only their
            // own.
            tv_delete_answer.setVisibility(View.VISIBLE);
        } else {
            layout_comment_num.setVisibility(View.GONE);
            if (mUserId.equals(answerBean.getUserId())) {
                tv_delete_answer.setVisibility(View.VISIBLE);
            } else {
                tv_delete_answer.setVisibility(View.GONE);
            }
        }
        layout_comment_praise.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mOnItemBtnClickListener) {
                    mOnItemBtnClickListener.onPraiseClicked(iv_praise, tv_praise_num, layout_comment, answerBean);
                }
            }
        });
        tv_delete_answer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mOnItemBtnClickListener) {
                    mOnItemBtnClickListener.onDeleteAnswer(answerBean);
                }
            }
        });

        // Same teacher-only logic as the text sub-view, including the soft input mode choice based
        // on the button's screen height.
        layout_comment_num.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mUserType.equals(UserType.TEACHER.toString())) {
                    if (commentList != null && !commentList.isEmpty()) {
                        // 有评论
                        if (null != mOnItemBtnClickListener) {
                            mOnItemBtnClickListener.onDeleteComment(answerBean, 1);
                        }
                    } else {
                        if (null != mOnItemBtnClickListener) {
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            if (location[1] > (DisplayUtil.getScreenHeight(mContext) * 2 / 3)) {
                                ((WorkGuidanceDetailActivity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            } else {
                                ((WorkGuidanceDetailActivity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            }
                            mOnItemBtnClickListener.onCommentClicked(answerBean);
                        }
                    }
                }
            }
        });

        // Hands over mGuidanceAnswerList, not the answerlist parameter, so userIndex and
        // answerIndex can locate this file within all users' answers.
        layout_extra.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mOnItemBtnClickListener) {
                    mOnItemBtnClickListener.onExtraClicked(answerBean, mGuidanceAnswerList, userIndex, answerIndex);
                }
            }
        });

        // As in text sub-views, only the first annotation is rendered.
        if (commentList != null && !commentList.isEmpty()) {
            NewWorkGuidanceCommentBean subCommentBean = commentList.get(0);
            addCommentLayout(layout_comment, subCommentBean, answerBean);
        }

        setCommentLayoutVisible(layout_comment);

        // The last attachment of the user hides its right line; with 2 files, index 0 shows it and
        // index 1 hides it.
        if (answerIndex == answerlist.size() - 1) {
            view_right_line.setVisibility(View.GONE);
        } else {
            view_right_line.setVisibility(View.VISIBLE);
        }

        return itemSubLayout;
    }

    /**
     * Joins praiser names from last to first; for [A, B, C] the text becomes "C，B，A" and the count
     * "3". The view is added to the container only when names exist, but the count TextView is
     * returned either way, detached when the list is null or empty.
     */
    public TextView addPraiseLayout(LinearLayout container, List<NewWorkGuidancePraiseBean> praiseNameList) {
        View view = mLayoutInflater.inflate(R.layout.work_detail_submit_comment_praise_layout, null);
        TextView tv_praise = (TextView) view.findViewById(R.id.tv_praise_content);
        TextView tv_praise_num = (TextView) view.findViewById(R.id.tv_praise_num);

        if (praiseNameList != null && !praiseNameList.isEmpty()) {
            // The first pass through the loop (i = size - 1) replaces this empty start, so no
            // separator comes before the first name.
            String praiseStr = "";
            for (int i = praiseNameList.size() - 1; i >= 0; i--) {
                if (i == praiseNameList.size() - 1) {
                    praiseStr = praiseNameList.get(i).getUserName();
                } else {
                    praiseStr = praiseStr + "，" + praiseNameList.get(i).getUserName();
                }
            }
            tv_praise.setText(praiseStr);
            // Concatenating with "" turns the int size into the displayed string.
            tv_praise_num.setText(praiseNameList.size() + "");
            container.addView(view);
        }

        return tv_praise_num;
    }

    /**
     * Appends one annotation view whose text is the commenter's name plus a fixed teacher label,
     * followed by the content; the prefix is coloured green and the content dark.
     */
    private void addCommentLayout(LinearLayout container, NewWorkGuidanceCommentBean commentBean, final NewWorkGuidanceAnswerBean answerBean) {
        String comment_teacher_default = commentBean.getUsername() + "老师批注 ：";
        String commentStr = commentBean.getCommentcontent();
        String comment_content = comment_teacher_default + commentStr;
        View commentView = mLayoutInflater.inflate(R.layout.work_detail_submit_comment_layout, null);
        TextView tv_content = (TextView) commentView.findViewById(R.id.tv_content);
        // Teachers can tap the annotation to reach onDeleteComment with 2, telling the listener
        // the content was tapped rather than the button.
        if (mUserType.equals(UserType.TEACHER.toString())) {
            tv_content.setEnabled(true);
            tv_content.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (null != mOnItemBtnClickListener) {
                        mOnItemBtnClickListener.onDeleteComment(answerBean, 2);
                    }
                }
            });
        } else {
            // For other users the view is disabled and any listener left from earlier is removed.
            tv_content.setEnabled(false);
            tv_content.setOnClickListener(null);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(comment_content);
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#81be6b"));
        // The green span ends where the prefix ends; if the prefix is 8 characters, green covers 0
        // to 8 and the dark span covers 8 to the full length.
        builder.setSpan(greenSpan, 0, comment_teacher_default.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#353535"));
        builder.setSpan(blackSpan, comment_teacher_default.length(), comment_content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        tv_content.setText(builder);

        container.addView(commentView);
    }

    /**
     * Shows the container only when praise or annotation children were added, so an answer with
     * neither takes no space.
     */
    public void setCommentLayoutVisible(LinearLayout comment_layout) {
        if (comment_layout.getChildCount() > 0) {
            comment_layout.setVisibility(View.VISIBLE);
        } else {
            comment_layout.setVisibility(View.GONE);
        }
    }
}
