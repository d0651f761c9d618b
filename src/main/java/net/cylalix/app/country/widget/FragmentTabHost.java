package net.cylalix.app.country.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页底部的标签栏：每个标签对应一个 Fragment，切换标签时在 setup 指定的容器里换上对应的 Fragment。
 * 用法同 support 库的 FragmentTabHost（setup、newTabSpec、addTab、setCurrentTab）。
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

	public FragmentTabHost(Context context) {
		super(context);
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
