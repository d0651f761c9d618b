/*
 * Vertical layout that renders comments as text lines. addComment adds one TextView for the
 * comment and one for each reply. Each line is built by addLine, which colors the names through
 * appendName.
 */
package net.cylalix.app.country.ui.spatial.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.country.ui.spatial.bean.SpatialCommentBean;
import net.cylalix.app.country.ui.spatial.bean.SpatialCommentChildBean;

/**
 * One comment under a feed item, "name: content" or "name 回复 name: content", followed by its replies.
 */
public class SpatialCommentLayout extends LinearLayout {

	public SpatialCommentLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void addComment(SpatialCommentBean comment) {
		// Lines are only appended, never cleared, so each call to addComment adds below the lines
		// already shown.
		addLine(comment.userName, comment.pIdUserName, comment.content);
		if (comment.mChildList_list != null) {
			for (SpatialCommentChildBean child : comment.mChildList_list) {
				addLine(child.userName, child.pIdUserName, child.content);
			}
		}
	}

	private void addLine(String name, String replyTo, String content) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		appendName(builder, name);
		// The reply part appears only when replyTo is non-empty. For example, name A, replyTo B
		// and content hi give A 回复 B：hi; without replyTo the line is A：hi.
		if (!TextUtils.isEmpty(replyTo)) {
			builder.append(" 回复 ");
			appendName(builder, replyTo);
		}
		builder.append("：").append(content == null ? "" : content);
		TextView textView = new TextView(getContext());
		textView.setTextColor(Color.parseColor("#333333"));
		textView.setText(builder);
		addView(textView);
	}

	private static void appendName(SpannableStringBuilder builder, String name) {
		// The span covers only the text appended here, from the old length to the new one, so
		// earlier text keeps its own color.
		int start = builder.length();
		builder.append(name == null ? "" : name);
		builder.setSpan(new ForegroundColorSpan(Color.parseColor("#5b6a92")), start, builder.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
