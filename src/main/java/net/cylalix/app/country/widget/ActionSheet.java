/*
 * Builds bottom-anchored choice dialogs in code. The public methods pick the labels and the value
 * each row returns, and showSheet lays the rows out as a white group with divider lines above a
 * separate cancel button. Picking a row dismisses the dialog before passing on its value. Cancel
 * and outside taps cancel the dialog, which reaches the cancel listener when one is given.
 */
package net.cylalix.app.country.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.country.R;

/**
 * 从屏幕底部弹出的选择菜单：几项选择加一个“取消”。点某一项关闭菜单，并把该项的编号交给
 * OnActionSheetSelected；点“取消”或菜单外只关闭菜单（有 cancelListener 时通知它）。
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	/** 选附件：type 3 为视频（0 录像、1 本地视频），其余为图片（0 拍照、1 相册）。 */
	public static Dialog showSheetByWork(int type, Context context, OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		// Only type 3 gets the video labels; every other type, including unknown ones, gets the
		// picture labels.
		String[] items = type == 3 ? new String[] { "录像", "从本地选择视频" } : new String[] { "拍照", "从相册选择" };
		// The values follow row positions, so the caller gets 0 for the first row whatever its
		// label.
		int[] values = { 0, 1 };
		return showSheet(context, items, values, actionSheetSelected, cancelListener);
	}

	/** 选性别：男为 1，女为 0（与 JyUser 的 gender 一致）。 */
	public static Dialog showSheetBySettingSexTips(Context context, OnActionSheetSelected actionSheetSelected) {
		return showSheet(context, new String[] { "男", "女" }, new int[] { 1, 0 }, actionSheetSelected, null);
	}

	/**
	 * 分享菜单：0 转发给好友，1 分享到班级圈，2 收藏。学生账号没有“分享到班级圈”，
	 * isDisplayCollect 为 false 时没有“收藏”。
	 */
	public static Dialog showSheetByShare(Context context, OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener, boolean isDisplayCollect, boolean isStudent) {
		// The arrays are sized to the rows actually shown. For example, a student with collect
		// gets 2 rows with values 0 and 2, so the value, not the position, tells which row was
		// chosen.
		int count = 1 + (isStudent ? 0 : 1) + (isDisplayCollect ? 1 : 0);
		String[] items = new String[count];
		int[] values = new int[count];
		int i = 0;
		items[i] = "转发给好友";
		values[i++] = 0;
		if (!isStudent) {
			items[i] = "分享到班级圈";
			values[i++] = 1;
		}
		if (isDisplayCollect) {
			items[i] = "收藏";
			// This is the last possible row, so i needs no further increment.
			values[i] = 2;
		}
		return showSheet(context, items, values, actionSheetSelected, cancelListener);
	}

	private static Dialog showSheet(Context context, String[] items, int[] values,
			final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.ActionSheet);
		float density = context.getResources().getDisplayMetrics().density;
		// 10 dp converted to pixels, used for the outer padding and the gap above cancel; at
		// density 3 this is 30 px.
		int margin = (int) (10 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(margin, margin, margin, margin);
		// A minimum width far beyond any screen makes the content ask for the full width the
		// window allows.
		layout.setMinimumWidth(10000);

		LinearLayout group = new LinearLayout(context);
		group.setOrientation(LinearLayout.VERTICAL);
		group.setBackgroundColor(0xffffffff);
		for (int i = 0; i < items.length; i++) {
			// Copied into a final local so that each click listener keeps its own value.
			final int value = values[i];
			// Divider lines go only between rows, never above the first.
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(0xffdddddd);
				group.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
			TextView item = createItem(context, items[i], 0xff353535);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This uses dismiss rather than cancel, so choosing a row never reaches the
					// cancel listener.
					dlg.dismiss();
					actionSheetSelected.onClick(value);
				}
			});
			group.addView(item);
		}
		layout.addView(group);

		TextView cancel = createItem(context, "取消", 0xff45c018);
		cancel.setBackgroundColor(0xffffffff);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() goes through the cancel listener, just as an outside tap does.
				dlg.cancel();
			}
		});
		LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		cancelLp.topMargin = margin;
		layout.addView(cancel, cancelLp);

		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		// Without a listener the dialog still closes on cancel; only the notification is skipped.
		if (cancelListener != null) {
			dlg.setOnCancelListener(cancelListener);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	private static TextView createItem(Context context, String text, int color) {
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextColor(color);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		item.setGravity(Gravity.CENTER);
		// 14 dp converted to pixels; at density 2 this gives 28 px above and below the text.
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		item.setPadding(0, pad, 0, pad);
		return item;
	}
}
