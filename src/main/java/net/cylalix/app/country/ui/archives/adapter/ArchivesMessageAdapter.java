/*
 * Renders archive notification messages as list rows backed by ArrayAdapter's list. Items flagged
 * as history become a fixed marker row with no data bound. Other items show the sender's avatar,
 * name and role icon, the comment and its time, and then either the post's picture or its text. A
 * "like" message swaps the comment text for a star image, while a "comment" message shows the
 * text. A new view is inflated on every call, so a recycled view of the other layout is never
 * reused and each row starts from its layout's defaults.
 */
package net.cylalix.app.country.ui.archives.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ArchivesMessage;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.ViewHolder;

public class ArchivesMessageAdapter extends ArrayAdapter<ArchivesMessage> {

	private LayoutInflater mInflater;

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArchivesMessage archivesMessage = getItem(position);
		// History items get the marker layout and skip all binding below.
		if (archivesMessage.isHistoryItem()) {
			convertView = mInflater.inflate(R.layout.archives_item_new_comment_msg, null);
		} else {
			convertView = mInflater.inflate(R.layout.archives_message_item, null);
			ImageView iv_user_logo = ViewHolder.get(convertView, R.id.iv_user_logo);
			TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
			TextView tv_comment = ViewHolder.get(convertView, R.id.tv_comment);
			TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
			ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
			TextView tv_text = ViewHolder.get(convertView, R.id.tx_text);
			ImageView profession_img = ViewHolder.get(convertView, R.id.profession);
			ImageView star_img = ViewHolder.get(convertView, R.id.iv_comment);
			String url = "http://open.eduyun.cn/edu_messenger/usermanage/queryHead?diandino=" + archivesMessage.getFromId();
			ImageLoader.getInstance().displayImage(url, iv_user_logo, EyuApplication.defaultOptions());
			tv_name.setText(archivesMessage.getFromName());
			final String userType = archivesMessage.getFromUserType();
			// Codes 1 and 3 show the teacher icon, 2 and 4 the parent icon, and 0 and 5 clear the
			// image. Any other code keeps the layout's default, since the view is newly inflated.
			if (!TextUtils.isEmpty(userType)) {
				if (userType.equals("0")) {
					profession_img.setImageBitmap(null);
				}
				if (userType.equals("1")) {// 老师
					profession_img.setImageResource(R.drawable.ico_teacher);
				}
				if (userType.equals("2")) {// 家长
					profession_img.setImageResource(R.drawable.ico_parent);
				}
				if (userType.equals("3")) {
					profession_img.setImageResource(R.drawable.ico_teacher);
				}
				if (userType.equals("4")) {
					profession_img.setImageResource(R.drawable.ico_parent);
				}
				if (userType.equals("5")) {
					profession_img.setImageBitmap(null);
				}
			}
			tv_comment.setText(archivesMessage.getContent());
			tv_time.setText(DateUtil.getDateStr(getContext(), archivesMessage.getCreateTime()));
			String type = archivesMessage.getType();
			String groupupPicurl = archivesMessage.getGroupupPicurl();
			// Types other than these two leave the star and comment visibility as the layout
			// declares them.
			if (type.equals("like")) {
				star_img.setVisibility(View.VISIBLE);
				tv_comment.setVisibility(View.GONE);
				tv_name.setText(archivesMessage.getFromName());
			} else if (type.equals("comment")) {
				star_img.setVisibility(View.GONE);
				tv_comment.setVisibility(View.VISIBLE);
			}

			// A non-empty picture address shows the post image and hides the text. Otherwise the
			// post's text is shown and the image is hidden.
			if (!TextUtils.isEmpty(groupupPicurl)) {
				iv_pic.setVisibility(View.VISIBLE);
				tv_text.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(groupupPicurl, iv_pic, EyuApplication.defaultOptions());
			} else {
				iv_pic.setVisibility(View.GONE);
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setText("" + archivesMessage.getGroupupContent());
			}
		}

		return convertView;
	}

	public ArchivesMessageAdapter(Context context, List<ArchivesMessage> cm) {
		super(context, 0, cm);
		mInflater = LayoutInflater.from(context);
	}

}
