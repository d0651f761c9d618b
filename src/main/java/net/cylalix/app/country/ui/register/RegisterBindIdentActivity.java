/*
 * Lets the user pick a registration identity and forwards the RegisterBean received under the
 * "bean" extra to the next screen. onCreate reads the bean before initUI, because initUI uses its
 * edu_type to choose which identity rows are shown. onClick maps each row to a user-type string,
 * and startRegisterActivity stores it on the bean and opens RegisterStep1Activity when edu_type is
 * 0, otherwise RegisterCareerStepActivity.
 */
package net.cylalix.app.country.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.cylalix.app.country.ui.BaseActivity;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.RegisterBean;

/**
 * 注册绑定身份
 * */
public class RegisterBindIdentActivity extends BaseActivity implements View.OnClickListener 
{
	private RelativeLayout mTeacherLayout,mStudentLayout;
	private RelativeLayout mParentLayout,mExpertLayout;
	private LinearLayout mSocietyLayout,mOrganLayout;
	private ImageButton mLeftbtn;
	/**
	 * Passed in by the previous screen and handed on, with usertype set, to whichever activity
	 * comes next.
	 */
	private RegisterBean mRegisterBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_ident_activity);
		if(getIntent()!=null)
		{
			// Must be read before initUI, which reads edu_type from this bean.
			mRegisterBean = (RegisterBean)getIntent().getSerializableExtra("bean");
		}
		
		initUI();
		
	}
	
	
	
	@Override public void onBackPressed() {
		super.onBackPressed();
		finish();
		
		
	}


	private void initUI() {
		mTeacherLayout = (RelativeLayout)findViewById(R.id.teacher_layout);
		mStudentLayout = (RelativeLayout)findViewById(R.id.student_layout);
		mParentLayout = (RelativeLayout)findViewById(R.id.parent_layout);
		mExpertLayout = (RelativeLayout)findViewById(R.id.expert_layout);
		mSocietyLayout = (LinearLayout)findViewById(R.id.society_layout);
		mOrganLayout = (LinearLayout)findViewById(R.id.organization_layout);
		
		mTeacherLayout.setOnClickListener(this);
		mStudentLayout.setOnClickListener(this);
		mParentLayout.setOnClickListener(this);
		mExpertLayout.setOnClickListener(this);
		mSocietyLayout.setOnClickListener(this);
		mOrganLayout.setOnClickListener(this);
		
		// edu_type 0 shows the organization, parent and expert rows and hides the society row; any
		// other value does the opposite. Teacher and student rows stay visible in both cases.
		if(mRegisterBean.getEdu_type() == 0)
		{
			mOrganLayout.setVisibility(View.VISIBLE);
			mParentLayout.setVisibility(View.VISIBLE);
			mExpertLayout.setVisibility(View.VISIBLE);
			mSocietyLayout.setVisibility(View.GONE);
			
		}
		else
		{
			mOrganLayout.setVisibility(View.GONE);
			mParentLayout.setVisibility(View.GONE);
			mExpertLayout.setVisibility(View.GONE);
			mSocietyLayout.setVisibility(View.VISIBLE);
		}
		
		mLeftbtn = (ImageButton)findViewById(R.id.leftBtn);
		mLeftbtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Each row passes a fixed user-type string; for example, tapping the expert row sets
		// usertype to "8" on the bean before moving on.
		if(v.getId() == R.id.teacher_layout)//教师
		{
			startRegisterActivity("1");
			
		}
		else if(v.getId() == R.id.student_layout)//学生
		{
			startRegisterActivity("0");
		}
		else if(v.getId() == R.id.parent_layout)//家长
		{
			startRegisterActivity("2");
		}
		else if(v.getId() == R.id.expert_layout)//专家
		{
			startRegisterActivity("8");
		}
		else if(v.getId() == R.id.society_layout)//社会人员
		{
			startRegisterActivity("7");
		}
		else if(v.getId() == R.id.organization_layout)//机构
		{
			startRegisterActivity("6");
		}
		else if(v.getId() == R.id.leftBtn)
		{
			finish();
		}
	}
	
	private void startRegisterActivity(String index)
	{
		
		// Written on the shared bean object, so tapping another row after coming back overwrites
		// the earlier choice.
		mRegisterBean.setUsertype(index);
		Intent mIntent;
		// Same edu_type test as in initUI, so the rows offered and the next screen are chosen by
		// one value.
		if(mRegisterBean.getEdu_type() == 0)
		{
			mIntent = new Intent(RegisterBindIdentActivity.this,RegisterStep1Activity.class);
		}
		else
		{
			mIntent = new Intent(RegisterBindIdentActivity.this,RegisterCareerStepActivity.class);
		}
		
		mIntent.putExtra("bean", mRegisterBean);
		startActivity(mIntent);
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
