/*
 * Centered one-line TextView with a fallback caption.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 列表没有内容时显示的提示，居中一行“暂无数据”；布局里写了 android:text 就用布局的文字。
 */
public class CustomEmptyView extends TextView {

	public CustomEmptyView(Context context) {
		this(context, null);
	}

	public CustomEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// Checked after super, so text from layout attributes is already set; only empty text gets
		// the default.
		if (getText().length() == 0) {
			setText("暂无数据");
		}
	}
}
