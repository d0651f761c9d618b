/*
 * Loads one check paper by its PaperId through the EXAM_DETAIL request. The reply fills the title
 * and info lines and a list of members. Members are split into a submitted list (status 1) and an
 * unsubmitted list. The submitted list and its index go to the per-student analysis screen. The
 * questions are passed as a Gson string to the question analysis. The unsubmitted list is handed
 * to the reminder screen. All three lists are rebuilt in place by showDetail, which keeps the
 * adapter in step.
 */
package net.cylalix.app.country.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ExamMemberBean;
import net.cylalix.app.country.entity.ExamPaperBean;
import net.cylalix.app.country.entity.ExamQuestionBean;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Teacher view of one online check (extra PaperId): who has submitted (a submitted student opens
 * his paper in ExamAnalyzeDetailTeacherActivity), the analysis of each question
 * (ExamAnalyzeQuestionActivity) and a reminder to those who have not (WorkUncommittedActivity).
 */
public class ExamDetailTeacherActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private String mPaperId;
	private String mClassId;
	private ExamPaperBean mPaper;
	/**
	 * Empty until a reply arrives, so the analysis button does nothing before loading. showDetail
	 * replaces it with the parsed list.
	 */
	private List<ExamQuestionBean> mQuestionList = new ArrayList<ExamQuestionBean>();
	/**
	 * The adapter holds this exact list. It is final and only cleared and refilled, never
	 * replaced.
	 */
	private final List<ExamMemberBean> mMemberList = new ArrayList<ExamMemberBean>();
	private final ArrayList<ExamMemberBean> mSubmittedList = new ArrayList<ExamMemberBean>();
	private final ArrayList<ExamMemberBean> mUnsubmittedList = new ArrayList<ExamMemberBean>();
	private ArrayAdapter<ExamMemberBean> mAdapter;
	private TextView mPaperTitleTv;
	private TextView mPaperInfoTv;
	private TextView mSubmitNumTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_detail_teacher_activity);
		mPaperId = getIntent().getStringExtra("PaperId");
		((TextView) findViewById(R.id.title)).setText("检测详情");
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(this);
		mPaperTitleTv = (TextView) findViewById(R.id.tv_exam_title);
		mPaperInfoTv = (TextView) findViewById(R.id.tv_exam_info);
		mSubmitNumTv = (TextView) findViewById(R.id.tv_submit_num);
		((Button) findViewById(R.id.btn_question_analyze)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_remind)).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listView);
		// The default layout gives one TextView per row. getView keeps that view and only rewrites
		// its text.
		mAdapter = new ArrayAdapter<ExamMemberBean>(this, android.R.layout.simple_list_item_1, mMemberList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				ExamMemberBean bean = getItem(position);
				// A submitted member shows the name plus "正确" and the number of right answers, for
				// example name + "    正确5题". Anyone else shows "未提交".
				tv.setText(bean.getUserName() + (bean.getStatus() == 1 ? "    正确" + bean.getRightNum() + "题" : "    未提交"));
				return tv;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		requestDetail();
	}

	private void requestDetail() {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				if (!TextUtils.isEmpty(error) && !isFinishing()) {
					Toast.makeText(ExamDetailTeacherActivity.this, error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				showDetail(result);
			}
		});
		JSONObject params = new JSONObject();
		try {
			// The paper is requested for the signed-in person. The reply is handled in OnEnd
			// through showDetail.
			params.put("userId", EyuPreference.I().getPersonId());
			params.put("paperId", mPaperId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.EXAM_DETAIL, params);
	}

	/** data: {paper, classId, memberList[], questionList[]}. */
	private void showDetail(String result) {
		JSONObject data = null;
		try {
			JSONObject json = new JSONObject(result);
			// data is taken only when the result field equals "000000". Otherwise it stays null,
			// as it does on a parse error.
			if ("000000".equals(json.optString("result"))) {
				data = json.optJSONObject("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing data block leaves the earlier lists and texts untouched and only shows the
		// deleted-check toast.
		if (data == null) {
			Toast.makeText(this, "该检测已经被删除", Toast.LENGTH_SHORT).show();
			return;
		}
		mPaper = ExamPaperBean.paserBean(data.optJSONObject("paper"));
		mClassId = data.optString("classId");
		mQuestionList = ExamQuestionBean.paserList(data.optJSONArray("questionList"));
		// All three lists are cleared together, so a reload never doubles the members or mixes old
		// and new splits.
		mMemberList.clear();
		mSubmittedList.clear();
		mUnsubmittedList.clear();
		JSONArray members = data.optJSONArray("memberList");
		// A missing memberList gives zero members. Entries that are not objects are skipped.
		for (int i = 0; members != null && i < members.length(); i++) {
			JSONObject obj = members.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			ExamMemberBean bean = new ExamMemberBean();
			bean.setUserId(obj.optString("userId"));
			bean.setUserName(obj.optString("userName"));
			bean.setStatus(obj.optInt("status"));
			bean.setRightNum(obj.optInt("rightNum"));
			mMemberList.add(bean);
			// Each member goes into exactly one of the two lists. Only status 1 counts as
			// submitted.
			if (bean.getStatus() == 1) {
				mSubmittedList.add(bean);
			} else {
				mUnsubmittedList.add(bean);
			}
		}
		mAdapter.notifyDataSetChanged();
		mPaperTitleTv.setText(mPaper.getTitle());
		mPaperInfoTv.setText(mPaper.getSubjectName() + "  " + mPaper.getCreaterName() + "  " + mPaper.getCreateTime());
		// For example, statuses 1, 0, 1 give "已提交2人，共3人".
		mSubmitNumTv.setText("已提交" + mSubmittedList.size() + "人，共" + mMemberList.size() + "人");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The ListView has no header, so the row position indexes mMemberList directly.
		ExamMemberBean bean = mMemberList.get(position);
		if (bean.getStatus() != 1) {
			Toast.makeText(this, bean.getUserName() + "还未提交", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, ExamAnalyzeDetailTeacherActivity.class);
		// The same bean object sits in both lists, so indexOf finds its place among the submitted
		// ones. For example, row 2 with row 1 unsubmitted gives index 1.
		intent.putExtra("Index", mSubmittedList.indexOf(bean));
		intent.putExtra("PaperId", mPaperId);
		intent.putExtra("MemberList", (Serializable) mSubmittedList);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.btn_question_analyze:
			// Without questions, which is the case before the reply or with none in it, the
			// analysis screen is not opened.
			if (mQuestionList.isEmpty()) {
				return;
			}
			Intent intent = new Intent(this, ExamAnalyzeQuestionActivity.class);
			// The questions travel as one JSON string. The viewer starts at the first question and
			// receives the submitted count as its number of students.
			intent.putExtra("QuestionListStr", new Gson().toJson(mQuestionList));
			intent.putExtra("PagerIndex", 0);
			intent.putExtra("Title", mPaper == null ? "" : mPaper.getTitle());
			intent.putExtra("StudentNum", mSubmittedList.size());
			startActivity(intent);
			break;
		case R.id.btn_remind:
			// With no one left to remind, only a toast is shown.
			if (mUnsubmittedList.isEmpty()) {
				Toast.makeText(this, "全部学生都已提交", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent remind = new Intent(this, WorkUncommittedActivity.class);
			Bundle bundle = new Bundle();
			// The reminder screen is given the paper id as hwId, with type "exam" and the
			// unsubmitted members.
			bundle.putString("hwId", mPaperId);
			bundle.putString("cid", mClassId);
			bundle.putString("hwType", "exam");
			bundle.putString("hwContent", mPaper == null ? "" : mPaper.getTitle());
			bundle.putString("courseName", mPaper == null ? "" : mPaper.getSubjectName());
			bundle.putInt(WorkUncommittedActivity.IS_GUIDANCE, WorkUncommittedActivity.TIPS_TYPE_FOR_EXAM);
			bundle.putSerializable(WorkUncommittedActivity.EXAM_UNCOMMITED_LIST, mUnsubmittedList);
			remind.putExtras(bundle);
			startActivity(remind);
			break;
		default:
			break;
		}
	}
}
