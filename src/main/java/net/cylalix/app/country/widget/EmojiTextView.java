/*
 * Text view that shows [emoji_N] tokens as inline images through setEmojiText, using the same
 * recursive span placement as EmojiEditText; plain setText is not converted.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.country.utils.ThemeManager;

public class EmojiTextView extends TextView {

	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 根据给定的匹配规则
	 * 
	 * @param text
	 */
	public void setEmojiText(CharSequence text) {
		// replaceEmoji gives null for null or empty text, in which case the original text is set
		// as is.
		SpannableString spannableString = replaceEmoji(text);
		if (!TextUtils.isEmpty(spannableString)) {
			setText(spannableString);
		} else {
			setText(text);
		}
	}

	private SpannableString replaceEmoji(CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		Pattern pattern = Pattern.compile("\\[emoji_(\\d+)\\]");

		SpannableString spannableString = new SpannableString(text);

		// Any exception stops conversion; spans set before it are kept in the returned string.
		try {
			dealPattern(spannableString, pattern, 0, 0);

		} catch (Exception e) {

		}
		return spannableString;
	}

	/**
	 * Finds the first match at or after start and covers it with an ImageSpan of a ThemeManager
	 * drawable sized 1.2 times the line height, 48 px for a 40 px line. It then recurses from the
	 * match end, and break limits each call to one span. Recursion stops when a match ends at the
	 * last character or no match remains.
	 */
	private void dealPattern(SpannableString spannableString, Pattern patten, int start, int cursor) throws Exception {
		Matcher matcher = patten.matcher(spannableString);

		while (matcher.find()) {
			String key = matcher.group();

			if (matcher.start() < start)
				continue;
			Drawable doctorDrawable = ThemeManager.getInstance().getDrawable(key.replace("[", "").replace("]", ""));

			int boundw = (int) (getLineHeight() * 1.2);
			doctorDrawable.setBounds(0, 0, boundw, boundw);
			ImageSpan span = new ImageSpan(doctorDrawable, ImageSpan.ALIGN_BOTTOM);

			int end = matcher.start() + key.length();
			spannableString.setSpan(span, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (end < spannableString.length()) {
				dealPattern(spannableString, patten, end, cursor + 1);
			}
			break;
		}
	}

}
