/*
 * Supplies the rows of a small pop-up menu. A user whose type equals UserType.TEACHER and whose
 * class id is non-empty gets three entries: start chat, send notification and scan. Anyone else
 * gets two entries: start chat and scan. The user is read once in the constructor, and getCount,
 * getItem and getView each repeat the same test to pick the arrays.
 */
package net.cylalix.app.country.ui.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.ui.UserType;

public class PopAdapter extends BaseAdapter {
	
	/**
	 * Icon and name arrays are parallel: entry i of teach_icon is drawn beside entry i of
	 * teach_name, so both must change together. The student pair follows the same rule.
	 */
	int[] teach_icon = { R.drawable.pop_chat, R.drawable.menu_notify, R.drawable.pop_qrcode };
	String[] teach_name = { "发起聊天", "发通知", "扫一扫" };
	
	int[] student_icon = { R.drawable.pop_chat, R.drawable.pop_qrcode };
	String[] student_name = { "发起聊天", "扫一扫"  };
	
	private Context mContext;
	JyUser mJyUser;

	public PopAdapter(Context context) {
		mContext = context;
		// Read only here, so a later change to the stored user is not seen until a new adapter is
		// built.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
	}

	@Override
	public int getCount() {
		// The teacher test decides the row count, 3 or 2. getItem and getView must use the same
		// test, or a position could pass the end of the shorter arrays.
		return mJyUser.getUsertype().equals(UserType.TEACHER.toString())
				&& !TextUtils.isEmpty(mJyUser.getClassid()) ? teach_name.length
				: student_name.length;
	}

	@Override
	public Object getItem(int position) {
		return mJyUser.getUsertype().equals(UserType.TEACHER.toString())
				&& !TextUtils.isEmpty(mJyUser.getClassid()) ? teach_name[position]
				: student_name[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// A new row inflates the layout once and keeps its two child views in a tag holder, so
			// a recycled row skips the findViewById lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_adapter, null);
			holder.photoView = (ImageView) convertView.findViewById(R.id.btnchat);
			holder.senderuser = (TextView) convertView.findViewById(R.id.btnname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Same test as getCount, so the position always falls within the arrays that set the
		// count. For example, a student at position 1 gets the scan entry.
		if(mJyUser.getUsertype().equals(UserType.TEACHER.toString())
				&& !TextUtils.isEmpty(mJyUser.getClassid())){
			holder.photoView.setImageResource(teach_icon[position]);
			holder.senderuser.setText(teach_name[position]);
		}else{
			holder.photoView.setImageResource(student_icon[position]);
			holder.senderuser.setText(student_name[position]);
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView photoView;
		public TextView senderuser;
	}
}
