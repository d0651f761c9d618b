/*
 * Lists the comments of an interactive class: each row shows the author's avatar, name, formatted
 * time and text, and replies get a colored prefix naming the replied-to user. getView inflates or
 * reuses a row and hands it to setView, which binds the bean at that position and attaches tap and
 * long-press handlers. A tap on the user's own comment, matched by mUserId, opens a delete dialog,
 * a tap on anyone else's goes to onCommentClick, and a long press offers to copy the text.
 */
package net.cylalix.app.country.ui.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.InteractiveClassCommentBean;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.work.WorkUtil;
import net.cylalix.app.country.utils.DateUtil;

public class InteractiveclassCommentAdapter extends
		ArchivesAutoLoadAdapter<InteractiveClassCommentBean> {
	private Context mContext;
	private String mUserId;
	private List<InteractiveClassCommentBean> mList;
	private LayoutInflater mLayoutInflater;
	private OnCommentListener mOnCommentListener;

	/**
	 * The given list is kept as mList as well as passed to the superclass; getCount and setView
	 * read mList, so rows reflect the caller's list as it is when they are bound.
	 */
	public InteractiveclassCommentAdapter(Context context,
			List<InteractiveClassCommentBean> list, String mUserId) {
		super(context, list);
		this.mContext = context;
		this.mList = list;
		this.mUserId = mUserId;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setOnCommentListener(OnCommentListener onCommentListener) {
		mOnCommentListener = onCommentListener;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public InteractiveClassCommentBean getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.interactiveclass_comment_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_user_logo = (ImageView) convertView
					.findViewById(R.id.iv_user_logo);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.iv_profession = (ImageView) convertView
					.findViewById(R.id.iv_profession);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			viewHolder.view_line = (View) convertView
					.findViewById(R.id.view_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setView(viewHolder, position);
		return convertView;
	}

	private void setView(ViewHolder viewHolder, final int position) {
		final InteractiveClassCommentBean bean = mList.get(position);
		ImageLoader.getInstance().displayImage(
				"http://open.edu-platform.example/edu_messenger/usermanage/queryHeadSmall?diandino=" + bean.getUserId(),
				viewHolder.iv_user_logo, WorkUtil.defaultOptions());
		viewHolder.tv_name.setText(bean.getRealName());
		viewHolder.tv_time.setText(DateUtil.parserWorkDate(bean.getCreateTime()));
		// Only the last row hides its divider; the else branch restores it because a recycled row
		// may have hidden it.
		if (position == mList.size() - 1) {
			viewHolder.view_line.setVisibility(View.GONE);
		} else {
			viewHolder.view_line.setVisibility(View.VISIBLE);
		}
		// Type "2" is a reply: highlight the name of the replied-to user
		if (bean.getType().equals("2")) {
			// The spans cover the prefix, the replied-to name and the rest; with a three-character
			// name the prefix spans 0 to 2, the name 2 to 5, and " : " plus the content runs from
			// 5 to the end.
			String str = "回复";
			String content = str + bean.getReplyedRealName() + " : "
					+ bean.getContent();
			SpannableStringBuilder style = new SpannableStringBuilder(content);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#212121")),
					0, str.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#81be5b")),
					str.length(), (str + bean.getReplyedRealName()).length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#212121")),
					(str + bean.getReplyedRealName()).length(), content.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			viewHolder.tv_comment.setText(style);
		} else {
			viewHolder.tv_comment.setText(bean.getContent());
		}
		viewHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until setOnCommentListener is called, which also keeps the
				// delete dialog from opening with no listener to receive the delete.
				if (mOnCommentListener != null) {
					if (mUserId.equals(bean.getUserId())) {
						showDeleteDialog(bean, position);
					} else {
						mOnCommentListener.onCommentClick(bean);
					}
				}
			}
		});
		viewHolder.tv_comment.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only the raw content is copied, never the reply prefix; returning true consumes
				// the long press so the tap handler does not also run.
				showCopyDialog(bean.getContent());
				return true;
			}
		});
	}

	/**
	 * Shows a one-item dialog; tapping the item dismisses it and reports the bean and its position
	 * to onCommentDelete, leaving removal from the list to the listener.
	 */
	private void showDeleteDialog(final InteractiveClassCommentBean bean,
			final int position) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(mContext);
		View view = mLayoutInflater.inflate(
				R.layout.msg_savepic_dialog_view, null);
		TextView tv = (TextView) view.findViewById(R.id.savepic_tv);
		tv.setText("删除");
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				if (mOnCommentListener != null) {
					mOnCommentListener.onCommentDelete(bean, position);
				}
			}
		});
		dialogBuilder.setCustomView(view, mContext);
		dialogBuilder.withTitle(null).withMessage(null)
				.withDividerColor(null).show();
	}

	/**
	 * Same one-item dialog layout as the delete dialog; tapping the item dismisses it and puts the
	 * given text on the system clipboard.
	 */
	private void showCopyDialog(final String content) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(mContext);
		View view = mLayoutInflater.inflate(R.layout.msg_savepic_dialog_view,
				null);
		TextView tv = (TextView) view.findViewById(R.id.savepic_tv);
		tv.setText("复制");
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				ClipboardManager clip = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(content);
			}
		});
		dialogBuilder.setCustomView(view, mContext);
		dialogBuilder.withTitle(null).withMessage(null)
				.withDividerColor(null).show();
	}

	private static class ViewHolder {
		ImageView iv_user_logo;
		TextView tv_name;
		ImageView iv_profession;
		TextView tv_time;
		TextView tv_comment;
		View view_line;
	}

	/**
	 * Callbacks for comment taps: onCommentClick receives other users' comments, and
	 * onCommentDelete receives a confirmed delete of the user's own comment with its row position.
	 */
	public interface OnCommentListener {
		public void onCommentClick(InteractiveClassCommentBean commentBean);

		public void onCommentDelete(InteractiveClassCommentBean commentBean,
				int position);
	}
}
