/*
 * Binds archive comments to list rows, each showing the author's avatar, name, role icon, text and
 * time, plus a delete button on rows the current user wrote. Rows are inflated once and then
 * reused through a ViewHolder kept in the view's tag, so every bind must reset any view state that
 * differs between rows. Deleting runs through ArchivesDelCommentManager, whose listener shows
 * progress and result toasts. On success the listener casts the constructor's context to
 * ArchivesDetailActivity and calls deleteCommentSucuss with the comment id, so deletion only
 * completes when this adapter is hosted by that activity.
 */
package net.cylalix.app.country.ui.archives.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.ArchivesComment;
import net.cylalix.app.country.entity.ArchivesResponse;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ArchivesDelCommentManager;
import net.cylalix.app.country.ui.archives.ArchivesDetailActivity;
import net.cylalix.app.country.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.ToastUtil;

public class ArchivesCommentAdapter extends ArchivesAutoLoadAdapter<ArchivesComment> {

	/**
	 * Fixed by the constructor and read by the name click listener; when true, tapping a name does
	 * not open that person's growth page.
	 */
	private boolean isFromAGroupUp = false;

	private Context context;
	private LayoutInflater mLayoutInflater;
	/**
	 * The same list handed to the superclass; getItem and getCount read it directly, and a null
	 * list gives a count of 0.
	 */
	private List<ArchivesComment> comments;
	/**
	 * Pixel paddings computed once in the constructor, so getView does not convert units on every
	 * bind.
	 */
	private int mPaddingVertical, mPaddingHorizontal;

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public ArchivesComment getItem(int position) {
		return comments == null ? null : comments.get(position);
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	public ArchivesCommentAdapter(Context context, List<ArchivesComment> comments, boolean isFromAGroupUp) {
		super(context, comments);
		mLayoutInflater = LayoutInflater.from(context);
		this.comments = comments;
		this.context = context;
		this.isFromAGroupUp = isFromAGroupUp;
		mPaddingVertical = DisplayUtil.dip2px(context, 10);
		mPaddingHorizontal = DisplayUtil.dip2px(context, 14);
	}

	/**
	 * Every position reports resource id 0 to the base class's swipe-layout hook.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArchivesComment archivesComment = getItem(position);
		ViewHolder holder;
		// Only a freshly inflated view gets its child views looked up; a recycled view brings its
		// holder back from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.archives_item_comment, null);
			holder = new ViewHolder();
			holder.layout_root = (RelativeLayout) convertView.findViewById(R.id.layout_root);
			holder.view_space = convertView.findViewById(R.id.view_space);
			holder.iv_user_logo = (ImageView) convertView.findViewById(R.id.iv_user_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.profession_img = (ImageView) convertView.findViewById(R.id.profession);
			holder.btn_del = (LinearLayout) convertView.findViewById(R.id.btn_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set background, padding and spacer, since a recycled view may have been
		// the last row before. With 5 comments, position 4 gets the rounded bottom, full bottom
		// padding and a visible spacer, while positions 0 to 3 get a white background and no
		// bottom padding so they join into one block.
		if (position == getCount() - 1) {
			holder.layout_root.setBackgroundResource(R.drawable.archives_bg_down_round);
			holder.layout_root.setPadding(mPaddingHorizontal, mPaddingVertical, mPaddingHorizontal, mPaddingVertical);
			holder.view_space.setVisibility(View.VISIBLE);
		} else {
			holder.layout_root.setBackgroundColor(Color.parseColor("#ffffff"));
			holder.layout_root.setPadding(mPaddingHorizontal, mPaddingVertical, mPaddingHorizontal, 0);
			holder.view_space.setVisibility(View.GONE);
		}
		// The avatar address is built from the comment's person id and loaded through Universal
		// Image Loader with the options from defaultOptions, which show the default user icon
		// while loading or on failure.
		String url = "http://open.eduyun.cn/edu_messenger/usermanage/queryHead?diandino=" + archivesComment.getPersonId();
		ImageLoader.getInstance().displayImage(url, holder.iv_user_logo, defaultOptions());

		holder.tv_name.setText(archivesComment.getRealName());
		final String userType = archivesComment.getUserType();
		// Codes 1 and 3 show the teacher icon, 2 and 4 the parent icon, and 0 and 5 clear the
		// image. An empty or unlisted code leaves whatever icon the recycled view last showed.
		if (!TextUtils.isEmpty(userType)) {
			if (userType.equals("0")) {
				holder.profession_img.setImageBitmap(null);
			}
			if (userType.equals("1")) {// 老师
				holder.profession_img.setImageResource(R.drawable.ico_teacher);
			}
			if (userType.equals("2")) {// 家长
				holder.profession_img.setImageResource(R.drawable.ico_parent);
			}
			if (userType.equals("3")) {
				holder.profession_img.setImageResource(R.drawable.ico_teacher);
			}
			if (userType.equals("4")) {
				holder.profession_img.setImageResource(R.drawable.ico_parent);
			}
			if (userType.equals("5")) {
				holder.profession_img.setImageBitmap(null);
			}
		}
		holder.tv_comment.setText(archivesComment.getContent());
		holder.tv_time.setText(DateUtil.getDateStr(context, archivesComment.getCreateTime()));
		// A new listener is set on every bind so a recycled row never keeps the previous comment
		// captured in an old listener.
		holder.tv_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果是从动态中点击跻身该页面的，,不支持点击名字进入动态
				if (!isFromAGroupUp) {
					ArchivesGroupUpActivity.launch(context, archivesComment.getPersonId(), userType, archivesComment.getRealName());
				}
			}
		});
		// The delete button is shown only when the signed-in person id stored in preferences
		// equals the comment's author id.
		final String personId = EyuPreference.I().getPersonId();
		if (personId.equals(archivesComment.getPersonId())) {
			holder.btn_del.setVisibility(View.VISIBLE);
		} else {
			holder.btn_del.setVisibility(View.GONE);
		}
		holder.btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the comment id together with the id of the archive it belongs to.
				delComment(archivesComment.getId(), archivesComment.getArchives_id());
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		RelativeLayout layout_root;
		View view_space;
		public ImageView iv_user_logo;
		public TextView tv_name;
		public TextView tv_comment;
		public TextView tv_time;
		public ImageView profession_img;
		public LinearLayout btn_del;
	}

	/**
	 * An id that is null or longer than 32 characters sends no request and only shows a try-again
	 * toast. Otherwise the listener is registered before delComment is called, so the start, error
	 * and end callbacks all reach it.
	 */
	private void delComment(String id, String groupUpShowId) {

		if (id != null && id.length() <= 32) {
			ArchivesDelCommentManager manager = new ArchivesDelCommentManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>() {
				@Override
				public void OnStart() {
					ToastUtil.showToast(context, "正在删除！");
				}

				@Override
				public void OnError(String e) {
					// An empty error message shows no toast.
					if (!TextUtils.isEmpty(e))
						ToastUtil.showToast(context, "删除失败！");
				}

				@Override
				public void OnEnd(ArchivesResponse result) {
					if (result != null) {
						// Only a result string exactly equal to this literal counts as success;
						// any other result, or a null response, shows the failure toast and leaves
						// the list unchanged.
						if ("1111".equals(result.getResult())) {
							ToastUtil.showToast(context, "删除成功！");
							((ArchivesDetailActivity) context).deleteCommentSucuss(id);
						} else {
							ToastUtil.showToast(context, "删除失败！");
						}
					} else {
						ToastUtil.showToast(context, "删除失败！");
					}

				}
			});
			manager.delComment(id, groupUpShowId);
		} else {
			ToastUtil.showToast(context, "请稍后再试!");
		}
	}

	/**
	 * Builds a fresh options object on each call. RGB_565 stores 2 bytes per pixel instead of
	 * ARGB_8888's 4, so a 100 by 100 avatar takes 20,000 bytes rather than 40,000, at the cost of
	 * transparency.
	 */
	private DisplayImageOptions defaultOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.showImageOnLoading(R.drawable.ico_user_default);
		builder.showImageOnFail(R.drawable.ico_user_default);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}
}
