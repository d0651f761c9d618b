/*
 * Binds each student's submission into a list row: avatar, name, an optional continue-upload
 * button, and a column of answer sub-views that is rebuilt on every bind. Each answer view shows
 * the first attached file's type icon and size, the answer time, the praise state and praiser
 * names, and at most one comment. What is visible and clickable depends on mUserType and on
 * whether a sid matches mUserId. Every tap is forwarded to the OnItemBtnClickListener, which does
 * the actual praise, comment, delete and upload work. Before a teacher's comment tap is forwarded,
 * the adapter switches the soft-input mode of the hosting WorkDetailActivity.
 */
package net.cylalix.app.country.ui.work.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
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
import net.cylalix.app.country.entity.NewWorkStudentSubmitAnswerBean;
import net.cylalix.app.country.entity.NewWorkStudentSubmitBean;
import net.cylalix.app.country.entity.NewWorkStudentSubmitCommentBean;
import net.cylalix.app.country.pick.VideoUtils;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.country.ui.work.WorkDetailActivity;
import net.cylalix.app.country.ui.work.WorkExtraUtil;
import net.cylalix.app.country.ui.work.WorkUtil;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.widget.RoundedImageView;

public class WorkSubmitAdapter extends ArchivesAutoLoadAdapter<NewWorkStudentSubmitBean>{
	
	private Context mContext;
	private String mUserType;
	private String mUserId;
	private LayoutInflater mLayoutInflater;
	private List<NewWorkStudentSubmitBean> mWorkSubmitList;
	private OnItemBtnClickListener mOnItemBtnClickListener;
	
	public interface OnItemBtnClickListener {
		/**
		 * Passes the praise icon, the count view and the comment container, so the handler can
		 * update that answer's praise display in place.
		 */
		void onPraiseClicked(ImageView praiseIcon, TextView tv_praise_num,
				LinearLayout layout_comment, NewWorkStudentSubmitAnswerBean answerBean);
		
		void onCommentClicked(NewWorkStudentSubmitAnswerBean answerBean);
		
		/**
		 * leftPosition is the student row index; rightPosition is the answer's index within that
		 * student's answers.
		 */
		void onExtraClicked(NewWorkStudentSubmitAnswerBean answerBean, 
				List<NewWorkStudentSubmitBean> workSubmitList, int leftPosition, int rightPosition);
		
		void onDeleteAnswer(NewWorkStudentSubmitAnswerBean answerBean, List<NewWorkStudentSubmitAnswerBean> answerList, NewWorkStudentSubmitBean workSubmitBean);
		
		/**
		 * 老师：点击删除评论内容
		 * @param answerBean
		 * @param flag 1：删除评论内容父布局； 2：删除子布局评论内容
		 */
		void onDeleteComment(NewWorkStudentSubmitAnswerBean answerBean, int flag);
		
		void onUploadClicked();
	}
	
	/**
	 * mUserType is compared with UserType strings and mUserId with sids via equals, so both must
	 * be non-null.
	 */
	public WorkSubmitAdapter(Context mContext, List<NewWorkStudentSubmitBean> mWorkSubmitList, String userType, String userId, OnItemBtnClickListener mOnItemBtnClickListener) {
		super(mContext, mWorkSubmitList);
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mWorkSubmitList = mWorkSubmitList;
		this.mContext = mContext;
		this.mUserType = userType;
		this.mUserId = userId;
		this.mOnItemBtnClickListener = mOnItemBtnClickListener;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return mWorkSubmitList == null ? 0 : mWorkSubmitList.size();
	}
	
	@Override
	public NewWorkStudentSubmitBean getItem(int position) {
		return mWorkSubmitList == null ? null:mWorkSubmitList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.work_detail_submit_item, null);
			holder = new ViewHolder();
			holder.iv_user_logo = (RoundedImageView) convertView.findViewById(R.id.iv_user_logo);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.layout_sub_right = (LinearLayout) convertView.findViewById(R.id.layout_sub_right);
			holder.btn_continue_upload = (Button) convertView.findViewById(R.id.btn_continue_upload);
			holder.view_line = (View) convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the last row hides its divider; with 5 submissions, only position 4 shows no line.
		if(position == mWorkSubmitList.size()-1){
			holder.view_line.setVisibility(View.GONE);
		}else {
			holder.view_line.setVisibility(View.VISIBLE);
		}
		final NewWorkStudentSubmitBean workSubmitBean = getItem(position);
		setView(holder, workSubmitBean, position);
		return convertView;
	}
	
	private void setView(ViewHolder holder, final NewWorkStudentSubmitBean workSubmitBean, final int position){
		// ImageLoader loads the avatar asynchronously, keyed on the submitter's sid, using
		// WorkUtil's default options.
		ImageLoader.getInstance().displayImage("http://open.eduyun.cn/edu_messenger/usermanage/queryHeadSmall?diandino=" + workSubmitBean.getSid(), holder.iv_user_logo, WorkUtil.defaultOptions());
		holder.tv_user_name.setText(workSubmitBean.getsName());
		//只有学生和家长可以给自己的作业继续提交
		if(mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())){
			// For parents and students the button shows only on the row whose sid equals mUserId;
			// any other user type gets it hidden in the else branch.
			String sid = workSubmitBean.getSid();
			if(sid.equals(mUserId)){
				holder.btn_continue_upload.setVisibility(View.VISIBLE);
			}else{
				holder.btn_continue_upload.setVisibility(View.GONE);
			}
		}else{
			holder.btn_continue_upload.setVisibility(View.GONE);
		}
		// The listener is attached even when the button is hidden; a GONE view cannot be tapped.
		holder.btn_continue_upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemBtnClickListener != null){
					mOnItemBtnClickListener.onUploadClicked();
				}
			}
		});
		
		// A recycled row still holds the previous student's answer views, and answers below are
		// appended with addView.
		holder.layout_sub_right.removeAllViews();	//必须先做此操作，防止数据错乱
		List<NewWorkStudentSubmitAnswerBean> answerList = workSubmitBean.getAnswers();
		if(answerList != null){
			for(int i=0; i<answerList.size(); i++){
				NewWorkStudentSubmitAnswerBean answerBean = answerList.get(i);
				// i becomes rightPosition and the row position becomes leftPosition, so each
				// answer view carries both indexes for the file callback.
				View subRightView = this.createSubRightView(answerBean, answerList, workSubmitBean, i, position);
				if(subRightView != null){
					holder.layout_sub_right.addView(subRightView);
				}
			}
		}
	}
	
	/**
	 * 创建提交内容右半边布局
	 * @param answerBean
	 * @param answerList
	 * @param bean
	 * @param rightPosition
	 * @param leftPosition
	 * @return
	 */
	private View createSubRightView(final NewWorkStudentSubmitAnswerBean answerBean, final List<NewWorkStudentSubmitAnswerBean> answerList, final NewWorkStudentSubmitBean bean, int rightPosition, final int leftPosition){
		// A fresh sub-layout is inflated for each answer rather than recycled, because setView
		// clears and refills the container on every bind.
		View itemSubLayout = mLayoutInflater.inflate(R.layout.work_detail_submit_item_sub_layout, null);
		RelativeLayout layout_extra = (RelativeLayout) itemSubLayout.findViewById(R.id.layout_extra);
		ImageView iv_work_type = (ImageView) itemSubLayout.findViewById(R.id.iv_work_type);
		TextView tv_work_extra_size = (TextView) itemSubLayout.findViewById(R.id.tv_work_extra_size);
		TextView tv_submit_date = (TextView) itemSubLayout.findViewById(R.id.tv_submit_date);
		TextView tv_delete_answer = (TextView) itemSubLayout.findViewById(R.id.tv_delete_answer);
		LinearLayout layout_comment_num = (LinearLayout) itemSubLayout.findViewById(R.id.layout_comment_num);
		ImageView iv_comment = (ImageView) itemSubLayout.findViewById(R.id.iv_comment);
		LinearLayout layout_comment_praise = (LinearLayout) itemSubLayout.findViewById(R.id.layout_comment_praise);
		final ImageView iv_praise = (ImageView) itemSubLayout.findViewById(R.id.iv_praise);
		final LinearLayout layout_comment = (LinearLayout) itemSubLayout.findViewById(R.id.layout_comment);
		View view_right_line = (View) itemSubLayout.findViewById(R.id.view_right_line);

		NewWorkExtraBean workExtraBean = null;
		// Only the first file resource sets the type icon and size; an answer with no files keeps
		// the layout's default icon and size text.
		List<NewWorkExtraBean> extraList = answerBean.getFileResources();
		if(extraList != null && !extraList.isEmpty()){
			workExtraBean = extraList.get(0);
		}
		if(workExtraBean != null){
			String extraType = workExtraBean.getResourceExt();
			// Extensions are matched ignoring case: png or jpg get the picture icon, mp3 the audio
			// icon, anything VideoUtils accepts the video icon; other types keep the default icon
			// but still show their size.
			if("png".equalsIgnoreCase(extraType) || "jpg".equalsIgnoreCase(extraType)){
				iv_work_type.setImageResource(R.drawable.icon_work_detail_item_pic);
			}else if("mp3".equalsIgnoreCase(extraType)){
				iv_work_type.setImageResource(R.drawable.icon_work_detail_item_audio);
			}else if(VideoUtils.isSupportVideo(extraType)){
				iv_work_type.setImageResource(R.drawable.icon_work_detail_item_video);
			}
			long extraSize = workExtraBean.getResourceSize();
			tv_work_extra_size.setText(WorkExtraUtil.formetFileSize(extraSize));
		}
		tv_submit_date.setText(DateUtil.parserWorkDate(answerBean.getAnswerTime()));
		
		// Any value other than 0 shows the checked icon.
		int isPraised = answerBean.getIsPraised();
		if(isPraised == 0){//1：表示点赞过； 0：表示没有点赞过
			iv_praise.setImageResource(R.drawable.icon_work_detail_item_uncheck);
		}else{
			iv_praise.setImageResource(R.drawable.icon_work_detail_item_check);
		}
		
		final List<NewWorkStudentSubmitCommentBean> commentList = answerBean.getEvaluations();
		// Teachers always see the comment button, shown pressed when comments exist, and may
		// delete any answer; other users get no comment button and see delete only on answers
		// whose sid equals mUserId.
		if(mUserType.equals(UserType.TEACHER.toString())){//老师
			if(commentList != null && !commentList.isEmpty()){
				layout_comment_num.setVisibility(View.VISIBLE);
				iv_comment.setBackgroundResource(R.drawable.icon_work_detail_item_comment_press);
			}else{
				layout_comment_num.setVisibility(View.VISIBLE);
				iv_comment.setBackgroundResource(R.drawable.icon_work_detail_item_comment);
			}
			tv_delete_answer.setVisibility(View.VISIBLE);
		}else{
			layout_comment_num.setVisibility(View.GONE);
			//学生只能删除自己的答案
			if(mUserId.equals(answerBean.getSid())){
				tv_delete_answer.setVisibility(View.VISIBLE);
			}else{
				tv_delete_answer.setVisibility(View.GONE);
			}
		}
		
		//添加赞内容
		TextView tv_praise_num = addPraiseLayout(layout_comment, answerBean.getPraisedNames());

		// The praise layout was added to layout_comment before the comment further down, so praise
		// names sit above the comment; tv_praise_num is returned even when no praise layout was
		// attached.
		layout_comment_praise.setOnClickListener(new View.OnClickListener() {//点击赞图标
			
			@Override
			public void onClick(View v) {
				if(mOnItemBtnClickListener != null){
					mOnItemBtnClickListener.onPraiseClicked(iv_praise, tv_praise_num, layout_comment, answerBean);
				}
			}
		});
		tv_delete_answer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemBtnClickListener != null){
					mOnItemBtnClickListener.onDeleteAnswer(answerBean, answerList, bean);
				}
			}
		});
		layout_comment_num.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only teachers act on this tap, and only teachers can see this button.
				if(mUserType.equals(UserType.TEACHER.toString())){
					//如果有评论，点击删除评论；如果没有评论，可以去评论
					if(commentList != null && !commentList.isEmpty()){
						if(mOnItemBtnClickListener != null){
							mOnItemBtnClickListener.onDeleteComment(answerBean, 1);//1：删除评论内容父布局
						}
					}else{
						if(mOnItemBtnClickListener != null){
							// Example: on a 1920-pixel-high screen the threshold is 1280, so a
							// button whose top is at y=1500 selects adjust-pan and one at y=600
							// selects adjust-resize. The cast requires the adapter's context to be
							// a WorkDetailActivity.
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							if(location[1] > (DisplayUtil.getScreenHeight(mContext) * 2 / 3)){//底部的textView评论按钮往上弹时，adjustPan键盘往上弹，显示点击的这条评论
								((WorkDetailActivity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
							}else{
								((WorkDetailActivity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							}
							mOnItemBtnClickListener.onCommentClicked(answerBean);
						}
					}
				}
			}
		});
		// The whole file area forwards both indexes along with the full submission list.
		layout_extra.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemBtnClickListener != null){
					mOnItemBtnClickListener.onExtraClicked(answerBean, mWorkSubmitList, leftPosition, rightPosition);
				}
			}
		});
		
		// Only the first evaluation is rendered, even if there are several.
		if(commentList != null && !commentList.isEmpty()){
			NewWorkStudentSubmitCommentBean commentBean = commentList.get(0);
			this.addCommentLayout(layout_comment, commentBean, answerBean);
		}
		// Must run after the praise and comment views are added, so the container is hidden when
		// neither was added.
		this.setCommentLayoutVisible(layout_comment);
		// The divider under the last answer is hidden; with 3 answers, index 2 has none.
		if(rightPosition == (answerList.size()-1)){
			view_right_line.setVisibility(View.GONE);
		}else{
			view_right_line.setVisibility(View.VISIBLE);
		}
		return itemSubLayout;
	}
	
	/**
	 * 添加赞内容
	 * @param commentLayout
	 * @param praiseNameList	点赞的人的名字集合，最新的点赞放在第一个
	 */
	public TextView addPraiseLayout(LinearLayout commentLayout, List<String> praiseNameList){
		// The layout is attached only when there are names; for a null or empty list it is
		// dropped, but its count view is still returned.
		View praiseLayout  = mLayoutInflater.inflate(R.layout.work_detail_submit_comment_praise_layout, null);
		TextView tv_praise = (TextView) praiseLayout.findViewById(R.id.tv_praise_content);
		TextView tv_praise_num = (TextView) praiseLayout.findViewById(R.id.tv_praise_num);
		if(praiseNameList != null && !praiseNameList.isEmpty()){
			String praise = "";
			// Names are joined from the end of the list backward, so the earliest praise comes
			// first: for [C, B, A] the text is A，B，C and the count is 3.
			for(int i=praiseNameList.size()-1; i>=0; i--){
				if(i == (praiseNameList.size()-1)){//集合中的最后一个，也就是第一次点赞
					praise = praiseNameList.get(i);
				}else{
					praise += "，"+praiseNameList.get(i);
				}
			}
			tv_praise.setText(praise);
			tv_praise_num.setText(""+praiseNameList.size());
			commentLayout.addView(praiseLayout);
			return tv_praise_num;
		}
		return tv_praise_num;
	}
	
	/**
	 * 添加评论布局
	 * @param commentLayout
	 * @param commentBean
	 * @param answerBean
	 */
	private void addCommentLayout(LinearLayout commentLayout, NewWorkStudentSubmitCommentBean commentBean, final NewWorkStudentSubmitAnswerBean answerBean){
		// The text is the owner name with a teacher-annotation label, followed by the comment
		// content.
		String userName = (commentBean.getOwnerName()) + "老师批注 ：";
		String comment = commentBean.getEvaluationContent();
		final String str = userName + comment;
		
		View commentChildLayout = mLayoutInflater.inflate(R.layout.work_detail_submit_comment_layout, null);
		final TextView tv_content = (TextView) commentChildLayout.findViewById(R.id.tv_content);
		// Teachers can tap the comment text to delete it with flag 2; for other users the text is
		// disabled and has no click listener.
		if(this.mUserType.equals(UserType.TEACHER.toString())){
			tv_content.setEnabled(true);
			tv_content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mOnItemBtnClickListener != null){
						mOnItemBtnClickListener.onDeleteComment(answerBean, 2);//2：删除子布局评论内容
					}
				}
			});
		}else{
			tv_content.setEnabled(false);
			tv_content.setOnClickListener(null);
		}
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// The two spans split the string at userName.length(), so the label and the content each
		// get their own color without overlapping.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#81be6b")), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#353535")), userName.length(), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_content.setText(style);
		commentLayout.addView(commentChildLayout);
	}
	
	public void setCommentLayoutVisible(LinearLayout commentLayout){
		// The container shows only when praise or comment views were added to it, so an answer
		// with neither leaves no empty block.
		if(commentLayout.getChildCount() > 0){
			commentLayout.setVisibility(View.VISIBLE);
		}else{
			commentLayout.setVisibility(View.GONE);
		}
	}
	
	private static class ViewHolder {
		RoundedImageView iv_user_logo;
		TextView tv_user_name;
		LinearLayout layout_sub_right;
		View view_line;
		Button btn_continue_upload;
	}

	@Override
	public int getSwipeLayoutResourceId(int arg0) {
		return 0;
	}
}
