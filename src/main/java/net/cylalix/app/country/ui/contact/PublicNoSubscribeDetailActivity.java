/*
 * Shows one article type from the "articleType" extra, with its image, name and digest, and lets
 * the user subscribe to it or unsubscribe. The subscribe button chooses the request from the
 * type's current isSubscribe flag. A reply with resultCode "000000" updates the flag in the
 * ArticleType table, then setSubcribe relabels the button and posts the type as a sticky EventBus
 * event. After a subscribe, it also opens MainActivity on tab 0 and closes this screen.
 */
package net.cylalix.app.country.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.ArticleTypeDao;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.entity.ArticleType;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.app.AppTeachPushActivity;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 未订阅公众号详情
 */

public class PublicNoSubscribeDetailActivity extends BaseActivity {

	ImageView public_icon;

	private Button sub_btn;
	private ArticleType mArticleType;

	private TextView public_num_decription, public_name;
	private DaoSession daoSession;
	private ArticleTypeDao mArticleTypeDao;
	private TextView title;
	private ImageButton leftBtn;
	private Button rightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_nosubscribe_detailactivity);
		// When the extra holds null, initUI binds nothing and no buttons get listeners.
		mArticleType = (ArticleType) getIntent().getExtras().get("articleType");
		daoSession = EyuApplication.I.getDaoSession();
		mArticleTypeDao = daoSession.getArticleTypeDao();
		initUI();
	}

	private void initUI() {
		if (mArticleType != null) {
			public_icon = (ImageView) findViewById(R.id.public_icon);
			sub_btn = (Button) findViewById(R.id.sub_btn);
			public_num_decription = (TextView) findViewById(R.id.public_num_decription);
			title = (TextView) findViewById(R.id.title);
			public_name=(TextView)findViewById(R.id.public_name);
			title.setText(mArticleType.getArticleTypeName());

			
			public_name.setText( mArticleType.getArticleTypeName());
			ImageLoader.getInstance()
					.displayImage(mArticleType.getArticleSubImage(),
							public_icon);
			leftBtn = (ImageButton) findViewById(R.id.leftBtn);
			leftBtn.setVisibility(View.VISIBLE);
			leftBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PublicNoSubscribeDetailActivity.this.finish();
				}
			});
			rightBtn = (Button) findViewById(R.id.rightBtn2);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});

			// 查看历史消息
			findViewById(R.id.check_history_message).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the history screen for this type, passing its id as subType
							// and its name as subTypeName.
							Intent itent = new Intent(
									PublicNoSubscribeDetailActivity.this,
									AppTeachPushActivity.class);
							itent.putExtra("subType",
									mArticleType.getArticleTypeId());
							itent.putExtra("subTypeName",
									mArticleType.getArticleTypeName());
							startActivity(itent);
						}
					});
			
			//订阅
			findViewById(R.id.sub_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mArticleType.getIsSubscribe()) {
						unSubscribe(mArticleType);
					} else {// 订阅
						 subscribe(mArticleType);
					}
				}
			});

			// An empty or null digest shows the no-introduction placeholder instead.
			if (!TextUtils.isEmpty(mArticleType.getArticleTypeDigest())) {
				public_num_decription.setText(mArticleType
						.getArticleTypeDigest());
			} else {
				public_num_decription.setText("暂无简介");
			}

		}
	}

	/**
	 * Reads isSubscribe after a request has already changed it. The Bundle carries "subcribe" as
	 * "1" or "0" plus the type. postSticky keeps the last Bundle so subscribers that register
	 * later still get it, and in the subscribed case it is posted after finish() has been called.
	 */
	void setSubcribe() {
		Bundle mbBundle = new Bundle();
		if (mArticleType.getIsSubscribe()) {
			sub_btn.setText("取消订阅");

			mbBundle.putString("subcribe", "1");// 订阅

			// 订阅成功后，跳转订阅界面
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tabIndex", 0);
			this.startActivity(intent);
			this.finish();

		} else {
			sub_btn.setText("我要订阅");

			mbBundle.putString("subcribe", "0");// 取消订阅
		}
		mbBundle.putSerializable("articleType", mArticleType);
		EventBus.getDefault().postSticky(mbBundle);

	}

	/**
	 * Posts the user's id and real type with the type's id and name; the dialog spans the request.
	 */
	private void subscribe(final ArticleType articleType) {
		// 订阅

		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("userId", EyuPreference.I().getPersonId());
		params.put("userType", EyuPreference.I().getRealType());
		params.put("articleTypeId", articleType.getArticleTypeId());
		params.put("articleTypeName", articleType.getArticleTypeName());
		// Requests time out after 5 seconds; a network failure only closes the dialog, with no
		// toast.
		http.configTimeout(5 * 1000);/* 5s超时 */
		http.post("http://api.service.example/edu_messenger/articleManage/subscribeArticle", params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						showDialog();
					}

					@Override
					public void onSuccess(String t) {
						dismissdialog();
						Log.d(t);
						// resultCode stays empty when the body is empty or is not JSON, so both
						// cases show the failure toast.
						String resultCode = "";

						if (!TextUtils.isEmpty(t)) {
							try {
								JSONObject j = new JSONObject(t);
								resultCode = j.optString("resultCode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (!TextUtils.isEmpty(resultCode)
								&& "000000".equals(resultCode)) {
							// The preference flag is keyed by the article title of the screen's
							// type. The same object is then marked subscribed, timestamped and
							// saved before setSubcribe reads its new state.
							EyuPreference
									.I()
									.putBoolean(
											mArticleType.getArticleTitle(),
											true);
							articleType.setIsSubscribe(true);// 修改订阅状态
							articleType.setSubcribeTime(System
									.currentTimeMillis());// 修改订阅时间
							mArticleTypeDao.update(articleType);
                            
							setSubcribe();
							Toast.makeText(PublicNoSubscribeDetailActivity.this,
									R.string.app_teach_sub_successed,
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(PublicNoSubscribeDetailActivity.this,
									R.string.app_teach_sub_fail,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dismissdialog();
					}

				});

	}

	private void unSubscribe(final ArticleType articleType) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("userId", EyuPreference.I().getPersonId());
		params.put("userType", EyuPreference.I().getRealType());
		params.put("articleTypeId", articleType.getArticleTypeId());
		params.put("articleTypeName", articleType.getArticleTypeName());
		http.configTimeout(5 * 1000);/* 5s超时 */
		http.post("http://api.service.example/edu_messenger/articleManage/unsubscribeArticle", params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						showDialog();
					}

					@Override
					public void onSuccess(String t) {
						dismissdialog();
						Log.d(t);
						String resultCode = "";

						if (!TextUtils.isEmpty(t)) {
							try {
								JSONObject j = new JSONObject(t);
								resultCode = j.optString("resultCode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (!TextUtils.isEmpty(resultCode)
								&& "000000".equals(resultCode)) {
							// The flag is cleared and saved before setSubcribe, so the button
							// shows the subscribe label and "0" is posted; the screen stays open.
							articleType.setIsSubscribe(false);
							mArticleTypeDao.update(articleType);// 更新状态
							setSubcribe();
							Toast.makeText(PublicNoSubscribeDetailActivity.this,
									R.string.app_teach_unsub_successed,
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(PublicNoSubscribeDetailActivity.this,
									R.string.app_teach_unsub_fail,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dismissdialog();
					}

				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
