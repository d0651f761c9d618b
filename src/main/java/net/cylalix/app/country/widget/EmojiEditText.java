/*
 * Edit field that draws [emoji_N] tokens as inline images. Every setText call, including those
 * from setEmojiText, runs the text through replaceEmoji, and pasted clipboard text is converted
 * the same way before it replaces the selection. Token images come from ThemeManager, keyed by the
 * token without brackets and sized to 1.2 times the line height.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.country.utils.ClipboardHelp;
import net.cylalix.app.country.utils.ThemeManager;

public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 根据给定的匹配规则
	 * 
	 * @param text
	 */
	public void setEmojiText(CharSequence text) {
		// Empty text is ignored, so this cannot be used to clear the field.
		if (!TextUtils.isEmpty(text)) {
			setText(text);
		}
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		SpannableString spannableString = replaceEmoji(text);
		super.setText(spannableString, type);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			String content = ClipboardHelp.paste(getContext());
			if(!TextUtils.isEmpty(content)){
				// Min and max keep the range valid when the selection was made backwards.
				// Returning true skips the default paste.
				getText().replace(Math.min(getSelectionStart(), getSelectionEnd()), Math.max(getSelectionStart(), getSelectionEnd()), replaceEmoji(content));
				return true;
			}
		
		}
		return super.onTextContextMenuItem(id);
	}
	
	/**
	 * 插入emoji表情
	 * @param text
	 */
	public void setEmoji(String text){
		Pattern pattern = Pattern.compile("\\[emoji_(\\d+)\\]");
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			// The drawable key is the text between the first '[' and the first ']', and the span
			// covers the whole text, so the argument is expected to be a single token such as
			// [emoji_3]. Each match inserts it at the cursor.
			Drawable doctorDrawable = ThemeManager.getInstance().getDrawable(text.substring(text.indexOf("[")+1, text.indexOf("]")));
			int boundw = (int) (getLineHeight() * 1.2);
			doctorDrawable.setBounds(0, 0, boundw, boundw);
			ImageSpan span = new ImageSpan(doctorDrawable, ImageSpan.ALIGN_BOTTOM);
			ssb.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			getText().insert(getSelectionStart(), ssb);
		}
	}

	/**
	 * Returns null for null or empty text; otherwise it returns a SpannableString copy with image
	 * spans over the tokens. Any exception from dealPattern is swallowed, keeping the spans placed
	 * before it.
	 */
	private SpannableString replaceEmoji(CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		Pattern pattern = Pattern.compile("\\[emoji_(\\d+)\\]");

		SpannableString spannableString = new SpannableString(text);

		try {
			dealPattern(spannableString, pattern, 0, 0);

		} catch (Exception e) {

		}
		return spannableString;
	}

	/**
	 * Places one span per call, then recurses from the end of that span; each call rescans from
	 * the start and skips matches before start. For "ab[emoji_1]c[emoji_2]" (length 21) the first
	 * call spans 2 to 11 and recurses with start 11. That call skips the match at 2, spans 12 to
	 * 21 and stops, because 21 is not below the length.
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
