/*
 * Turns one interactive class record into list rows, one per image URL, each showing the image
 * with a submitted answer checked against the expected one and a rate line. The constructor splits
 * the comma-separated big-image string once, and getCount, getItem, getView and the click handler
 * all index that array. getView chooses an answer object for the row, lets parseContent fill the
 * text views, then loads the image and sets a tap that opens the picture viewer at that row.
 */
package net.cylalix.app.country.ui.message.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.InteractiveClass;
import net.cylalix.app.country.entity.InteractiveClassCAnswer;
import net.cylalix.app.country.ui.work.WorkExtraUtil;

public class InteractiveclassAnswerAdapter extends BaseAdapter {
	private Activity context;
	InteractiveClass mInteractiveClass;
	private String[] list;
	private String[] contentList;

	public InteractiveclassAnswerAdapter(Activity context,
			InteractiveClass mInteractiveClass) {
		this.context = context;
		this.mInteractiveClass = mInteractiveClass;
		// A value such as "a.jpg,b.jpg" gives two rows, and an empty string gives one row holding
		// an empty URL.
		list = mInteractiveClass.getBigImage().split(",");
	}

	public int getCount() {
		return list == null ? 1 : list.length;
	}

	public Object getItem(int position) {
		return list == null ? mInteractiveClass : list[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public View getView(final int index, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_interactiveclass_answer, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView
					.findViewById(R.id.img_pic_board);
			holder.mRate = (TextView) convertView
					.findViewById(R.id.item_interactive_answer_rate);
			holder.mAnswer = (TextView) convertView
					.findViewById(R.id.item_interactive_answer);
			holder.item_interactive_child_answer = (TextView) convertView
					.findViewById(R.id.item_interactive_child_answer);
			holder.item_interactive_child_answer_rear = (TextView) convertView
					.findViewById(R.id.item_interactive_child_answer_rear);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Use the per-image answer when available, otherwise fall back to the JSON content
		if((mInteractiveClass.getContentList() != null) && index < (mInteractiveClass.getContentList()).size()){
			// With three images and a two-entry content list, rows 0 and 1 use their own entries
			// and row 2 uses the answer parsed from the JSON content.
			parseContent(holder,(InteractiveClassCAnswer) mInteractiveClass.getContentList().get(index));
		}else{
			parseContent(holder,new Gson().fromJson(mInteractiveClass.getContent(), InteractiveClassCAnswer.class));
		}
		ImageLoader.getInstance().displayImage(list[index], holder.pic,
				displayOptions(true, true));
		holder.pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String> images = new ArrayList<String>();
				ImagePackage imagePackage;
				for (String strImage : list) {
					images.add(strImage);
				}
				imagePackage = new ImagePackage();
				imagePackage.setUrls(images);
				imagePackage.setTitle(mInteractiveClass.getTitle());
				imagePackage.setObjectList(mInteractiveClass.getContentList());
				// The viewer gets every URL, the title and the whole content list, opens at the
				// tapped index, and receives INTERACTIVECA as its last argument.
				WorkExtraUtil.openPic(context, imagePackage, index,INTERACTIVECA);
			}
		});
		return convertView;
	}

	/**
	 * Same settings as displayOptions. This one is static, so it needs no
	 * adapter instance.
	 */
	public static DisplayImageOptions displayVideoOptions(boolean cacheInemory,
			boolean cacheOnDisc) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(cacheInemory);
		builder.cacheOnDisk(cacheOnDisc);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.resetViewBeforeLoading(true);
		DisplayImageOptions mOptions = builder.build();
		return mOptions;
	}

	/**
	 * Builds the options used for every row: caching follows the two flags, EXIF orientation is
	 * applied, RGB_565 stores two bytes per pixel instead of four, and resetViewBeforeLoading
	 * blanks a recycled ImageView so the previous row's picture does not show while the new one
	 * loads.
	 */
	public DisplayImageOptions displayOptions(boolean cacheInemory,
			boolean cacheOnDisc) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(cacheInemory);
		builder.cacheOnDisk(cacheOnDisc);
		builder.considerExifParams(true);
		builder.resetViewBeforeLoading(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions mOptions = builder.build();
		return mOptions;
	}

	private void parseContent(ViewHolder holder,InteractiveClassCAnswer mInteractiveClassCAnswer){
		// Cleared first because the holder is reused: when the submitted answer is empty neither
		// branch sets this text, so a previous row's answer would otherwise stay visible.
		holder.item_interactive_child_answer.setText("");
		// Equal submitted and expected answers, two empty strings included, get one color and a
		// fixed suffix label; otherwise the other color is used and the suffix shows the expected
		// answer in brackets, or a fixed placeholder when that is empty.
		if (mInteractiveClassCAnswer.getMetanswer().equals(
				mInteractiveClassCAnswer.getAnswerbingo())) {
			holder.item_interactive_child_answer.setTextColor(Color
					.parseColor("#2ac69e"));
			if (!TextUtils.isEmpty(mInteractiveClassCAnswer.getMetanswer())) {
				holder.item_interactive_child_answer
						.setText(mInteractiveClassCAnswer.getMetanswer());
			}
			holder.item_interactive_child_answer_rear
					.setText("（回答正确）");
		} else {
			holder.item_interactive_child_answer
					.setTextColor(Color.parseColor("#fd585c"));
			if (!TextUtils.isEmpty(mInteractiveClassCAnswer.getMetanswer())) {
				holder.item_interactive_child_answer
						.setText(mInteractiveClassCAnswer.getMetanswer());
			}
			if (!TextUtils.isEmpty(mInteractiveClassCAnswer
					.getAnswerbingo())) {
				holder.item_interactive_child_answer_rear
						.setText("（正确答案"
								+ mInteractiveClassCAnswer.getAnswerbingo()
								+ ")");
			} else {
				holder.item_interactive_child_answer_rear
						.setText("（正确答案无)");
			}
		}
		// The two rates are joined with a colon, so "40%" and "75%" show as "40%:75%".
		holder.mRate.setText(mInteractiveClassCAnswer
				.getMetaclassrate()
				+ ":"
				+ mInteractiveClassCAnswer.getClassbingorate());
	}
	
	static class ViewHolder {
		ImageView pic;
		TextView mRate, mAnswer, item_interactive_child_answer,item_interactive_child_answer_rear;
	}

	/**
	 * Passed as the last argument to WorkExtraUtil.openPic when an image in this adapter is
	 * tapped.
	 */
	public static final String INTERACTIVECA = "InteractiveclassAnswer";
}
