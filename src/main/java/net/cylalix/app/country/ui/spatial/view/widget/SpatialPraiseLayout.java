/*
 * Shows a single line listing who liked an item: an icon followed by names separated by full-width
 * commas. Each name is a tappable span that opens that person's friend page. addPraiseName appends
 * a name and removeAllName clears the list, and both rebuild the whole text through refreshView.
 * The current user, read once in init, is used to skip navigation when someone taps their own
 * name.
 */
package net.cylalix.app.country.ui.spatial.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.ui.spatial.SpatialFriendsActivity;
import net.cylalix.app.country.ui.spatial.bean.SpatialPraiseBean;

public class SpatialPraiseLayout extends RelativeLayout {

	private TextView mPraiseNamesTv;
	private Context mContext = null;
	private ArrayList<SpatialPraiseBean> mList = new ArrayList<SpatialPraiseBean>();
	private JyUser jyUser;
	
	public SpatialPraiseLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SpatialPraiseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public SpatialPraiseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.spatial_praise_layout, this);
		mPraiseNamesTv = (TextView) findViewById(R.id.tv_praise_names);
		// Read from the application's stored objects once at construction; later clicks compare
		// user ids against this object.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
	}

	public void addPraiseName(SpatialPraiseBean spBean) {
		mList.add(spBean);
		refreshView();
	}

	public void removeAllName() {
		mList.clear();
		refreshView();
	}

	private void refreshView() {
		
		if(!mList.isEmpty()) {
				// The first loop builds the visible text, and the second loop rebuilds the same
				// string in sb2 only to track where each name ends, so both loops must join names
				// the same way.
				StringBuilder sb = new StringBuilder("[icon] ");
				for(int i = 0; i < mList.size(); i++) {
					String name = mList.get(i).userName;
					if( i == mList.size() - 1) {
						sb.append(name);
					}else {
						sb.append(name).append("，");
					}
				}
				
				SpannableStringBuilder builder = new SpannableStringBuilder(sb);	
				StringBuilder sb2 = new StringBuilder("[icon] ");
				
				// Offset just past the six-character "[icon]" placeholder and its trailing space,
				// where the first name begins.
				int startPositon = 7;
				
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_spatial_praise);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
				// The image replaces only the placeholder characters 0 to 6, leaving the space
				// visible.
				builder.setSpan(imageSpan, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				
				for(int i = 0; i < mList.size(); i++) {
					
					final String name = mList.get(i).userName;
					final String userId = mList.get(i).userId;
					
					if( i == mList.size() - 1) {
						sb2.append(name);
					}else {
						sb2.append(name).append("，");
					}
					
					// Each span covers a name plus its trailing comma: with names "A" and "Bob",
					// the spans are 7 to 9 and 9 to 12.
					builder.setSpan(new ClickableSpan() {
						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(Color.parseColor("#5b6a92"));
							ds.setUnderlineText(false);
						}
						
						@Override
						public void onClick(View widget) {
							// Tapping your own name does nothing; other names open that user's
							// friend page.
							if(!jyUser.getPersonid().equals(userId)){
								SpatialFriendsActivity.launch(mContext, userId, name);
							}
						}
					}, startPositon, sb2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					startPositon = sb2.length();
				}
				// Without LinkMovementMethod the TextView would not pass taps to the
				// ClickableSpans.
				mPraiseNamesTv.setMovementMethod(LinkMovementMethod.getInstance()); 
				mPraiseNamesTv.setText(builder);
			} else {
				mPraiseNamesTv.setText("");
			}
	}
}
