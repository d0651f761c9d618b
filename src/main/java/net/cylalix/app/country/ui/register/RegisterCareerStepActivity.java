/*
 * Collects gender, education phase and professional attribute for a RegisterBean received under
 * "bean", then passes the bean on to RegisterStep1Activity. Tapping a field's label or its arrow
 * opens a bottom PopupWindow holding a WheelView with two choices; confirming writes the chosen
 * text into the label and a code string into the bean. nextPage only checks the labels, since the
 * bean already holds what the popups stored, while the skip link bypasses all checks and sets
 * gender alone.
 */
package net.cylalix.app.country.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.RegisterBean;
import net.cylalix.app.country.widget.WheelView;

/**
 * 职业生涯注册填写个人信息
 * */
public class RegisterCareerStepActivity extends BaseActivity implements View.OnClickListener 
{
	private ImageButton mLeftbtn,mSex_r,mEdu_r,mZy_r;
	private Button mNextBtn;
	private TextView mSexName, mEduName, mZeName;
	private TextView mSkip;
	/**
	 * Shared with the popup confirm handlers, which write each coded choice into it as it is made;
	 * nextPage forwards it without copying anything further.
	 */
	private RegisterBean mRegisterBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_view_career);
		if(getIntent()!=null)
		{
			mRegisterBean = (RegisterBean)getIntent().getSerializableExtra("bean");
		}
		
		initUI();
		
	}
	
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}



	private void initUI() {
		mSex_r = (ImageButton)findViewById(R.id.sex_arrow_r);
		mEdu_r = (ImageButton)findViewById(R.id.edu_arrow_r);
		mZy_r = (ImageButton)findViewById(R.id.zhuanye_arrow_r);
		mNextBtn = (Button)findViewById(R.id.nextBtn);
		

		
		mSexName = (TextView)findViewById(R.id.sex_name);
		mEduName = (TextView)findViewById(R.id.edu_name);
		mZeName = (TextView)findViewById(R.id.zhuanye_name);
		
		mSkip = (TextView) findViewById(R.id.skip);
		// Shown here so the user can leave this screen without filling any field.
		mSkip.setVisibility(View.VISIBLE);
		
		mSex_r.setOnClickListener(this);
		mEdu_r.setOnClickListener(this);
		mZy_r.setOnClickListener(this);
		
		mSexName.setOnClickListener(this);
		mEduName.setOnClickListener(this);
		mZeName.setOnClickListener(this);
		
		mSkip.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mLeftbtn = (ImageButton)findViewById(R.id.leftBtn);
		// leftBtn gets its own listener rather than this activity, so it simply closes the screen.
		mLeftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) 
	{
		// Arrow button and label share one branch, so either opens the same picker.
		if(v.getId() == R.id.sex_arrow_r || v.getId() == R.id.sex_name)//选择性别
		{
			showSexPopup();
		}
		else if(v.getId() == R.id.edu_arrow_r || v.getId() == R.id.edu_name)//选择教育阶段
		{
			showEduPopup();
		}
		else if(v.getId() == R.id.zhuanye_arrow_r || v.getId() == R.id.zhuanye_name)//选择专业属性
		{
			showZyPopup();
		}
		else if(v.getId() ==  R.id.kec_arrow_r)//选择课程
		{
			
		}
		else if(v.getId() == R.id.skip)//跳过
		{
			// Skip goes straight on with gender "1", the same code the sex popup stores for its
			// first entry, and leaves education phase and professional attribute as they arrived.
			Intent mIntent = new Intent(RegisterCareerStepActivity.this,RegisterStep1Activity.class);
			mRegisterBean.setGender("1");
			mIntent.putExtra("bean", mRegisterBean);
			startActivity(mIntent);
		}
		else if(v.getId() == R.id.nextBtn)//下一步
		{
			nextPage();
		}
	}
	
	private void nextPage()
	{
		String sex = mSexName.getText().toString();
		String zy = mZeName.getText().toString();
		String edu = mEduName.getText().toString();
		
		// Labels are checked in the order gender, education phase, professional attribute; the
		// first one still empty or still showing the "请选择" placeholder gets a toast and stops the
		// step.
		if(TextUtils.isEmpty(sex) || sex.equals("请选择"))
		{
			Toast.makeText(RegisterCareerStepActivity.this, "请选择性别", Toast.LENGTH_SHORT).show();
			return;
		}
		else if(TextUtils.isEmpty(edu) || edu.equals("请选择"))
		{
			Toast.makeText(RegisterCareerStepActivity.this, "请选择教育阶段", Toast.LENGTH_SHORT).show();
			return;
		}
		else if(TextUtils.isEmpty(zy) || zy.equals("请选择"))
		{
			Toast.makeText(RegisterCareerStepActivity.this, "请选择专业属性", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// No field is copied here: each popup confirm has already stored its code in the bean.
		Intent mIntent = new Intent(RegisterCareerStepActivity.this,RegisterStep1Activity.class);
		mIntent.putExtra("bean", mRegisterBean);
		startActivity(mIntent);
	}
	
	/**
	 * Builds a new popup and wheel from popup_platform on every call; nothing is cached between
	 * openings.
	 */
	private void showZyPopup() 
	{
		// 公共课 sits at index 0 and 专业课 at index 1; the bean receives "0" or "1" by that index.
		final List<String> zyList = new ArrayList<String>();
		zyList.add("公共课");
		zyList.add("专业课");
		
		View layout = LayoutInflater.from(this).inflate(R.layout.popup_platform, null);
		final WheelView wheelview = (WheelView) layout.findViewById(R.id.wheelview);
		TextView tv = (TextView)layout.findViewById(R.id.pop_title);
		tv.setText("请选择专业属性");
		
		// Full width and content height, anchored to the bottom of the window by showAtLocation
		// below.
		final PopupWindow platformPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup receives key events, such as back, while it is shown.
		platformPopup.setFocusable(true);

		TextView btnCancel = (TextView) layout.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				platformPopup.dismiss();
			}
		});

		TextView btnConfirm = (TextView) layout.findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Read before dismiss; the one wheel index selects both the label text and the
				// code stored in the bean.
				String zy = zyList.get(wheelview.getSeletedIndex());
				platformPopup.dismiss();
				
				mZeName.setText(zy);
				// Index 0 maps to "0", any other index to "1".
				mRegisterBean.setProfessionpro(wheelview.getSeletedIndex() == 0 ? "0" : "1");

			}
		});

		wheelview.setItems(zyList);
		
		platformPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
	}
	
	private void showSexPopup() 
	{
		// 男 sits at index 0 and 女 at index 1.
		final List<String> sexList = new ArrayList<String>();
		sexList.add("男");
		sexList.add("女");
		
		View layout = LayoutInflater.from(this).inflate(R.layout.popup_platform, null);
		final WheelView wheelview = (WheelView) layout.findViewById(R.id.wheelview);
		TextView tv = (TextView)layout.findViewById(R.id.pop_title);
		tv.setText("请选择性别");
		
		final PopupWindow platformPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		platformPopup.setFocusable(true);

		TextView btnCancel = (TextView) layout.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				platformPopup.dismiss();
			}
		});

		TextView btnConfirm = (TextView) layout.findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String sex = sexList.get(wheelview.getSeletedIndex());
				platformPopup.dismiss();
				
				mSexName.setText(sex);
				// The stored code is the reverse of the index: index 0 stores "1" and index 1
				// stores "0".
				mRegisterBean.setGender(wheelview.getSeletedIndex() == 0 ? "1" : "0");

			}
		});

		wheelview.setItems(sexList);
		
		platformPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
	}
	
	private void showEduPopup() 
	{
		// 中职 at index 0 stores eduphase "0"; 高职 at index 1 stores "1".
		final List<String> eduList = new ArrayList<String>();
		eduList.add("中职");
		eduList.add("高职");
		
		View layout = LayoutInflater.from(this).inflate(R.layout.popup_platform, null);
		final WheelView wheelview = (WheelView) layout.findViewById(R.id.wheelview);
		TextView tv = (TextView)layout.findViewById(R.id.pop_title);
		tv.setText("请选择教育阶段");
		
		final PopupWindow platformPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		platformPopup.setFocusable(true);

		TextView btnCancel = (TextView) layout.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				platformPopup.dismiss();
			}
		});

		TextView btnConfirm = (TextView) layout.findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String edu = eduList.get(wheelview.getSeletedIndex());
				platformPopup.dismiss();
				
				mEduName.setText(edu);
				mRegisterBean.setEduphase(wheelview.getSeletedIndex() == 0 ? "0" : "1");

			}
		});

		wheelview.setItems(eduList);
		
		platformPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
