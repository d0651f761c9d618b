/*
 * Shows a searchable list of resources, filtering a list handed over in the launching intent by
 * title as the user types, and falling back to paged server queries when no such list was passed.
 * searchResultList is the shared state: its resList backs the adapter, and its curPageIndex,
 * totalPageCount and count drive paging for the server requests. A search action goes through
 * searchLocalList, which either filters locally or calls searchResList, which picks one of six
 * request methods from the fragment's current resource type. Each of those builds JSON parameters
 * from the fragment's catalog or textbook selection and fills resList from its callback. Tapping
 * an item opens the detail screen, first fetching its content URLs through getContentUrl when
 * downloadUrl is empty.
 */
package net.cylalix.app.country.ui.resources;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.resources.adapter.ResourcesAdapter;
import net.cylalix.app.country.ui.resources.bean.ResourcesBean;
import net.cylalix.app.country.ui.resources.bean.ResourcesList;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesSearchActivity extends BaseActivity
{

	// 搜索
	private ResourcesList searchResultList;
	/**
	 * Pull-to-refresh wrapper around the result list; the request callbacks call onRefreshComplete
	 * on it and hideLoadingView on its inner ArchivesAutoListView, so neither spinner stays up
	 * after a page arrives or fails.
	 */
	private ArchivesPullToRefreshAutoLoadListView mAutoLoadListView;
	/**
	 * The search text sent to the server and used for local title matching; it is updated on every
	 * non-empty edit by the text watcher as well as by the search action, and it keeps its last
	 * value when the field is emptied.
	 */
	private String keySearchWord;
	private ResourcesAdapter mAdapter;
	private JyUser mJyUser;
	ImageButton RightIcon;
	private TextView search_tip;
	RelativeLayout emptytip;
	/**
	 * The resources passed in under the "resource_list" intent extra; while it holds at least one
	 * item, searchLocalList filters it locally and never calls searchResList.
	 */
	private ArrayList<ResourcesBean> allResourceList;
	EditText mEditText;
	/**
	 * True while the field holds text; the right icon clears the field only in that state.
	 */
	boolean isClear;
	/**
	 * Read once in onCreate from the fragment's currType; 0 makes the requests send the file-tree
	 * catalog id, and any other value makes them send the textbook and chapter selections.
	 */
	private int catalogType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resources_search_activity);
		// The signed-in user is read before any request, since every request puts
		// mJyUser.getPersonid() into its parameters.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		// currType is captured here and not re-read, while curResType is read afresh on each
		// searchResList call.
		catalogType = ResourcesFragment.self.currType;
		if (getIntent() != null)
		{
			// searchResultList is created here, and initSearchUI hands its resList to the adapter,
			// so initSearchUI must run after this block.
			searchResultList = new ResourcesList();
			allResourceList = (ArrayList<ResourcesBean>) getIntent().getSerializableExtra("resource_list");
			if (allResourceList != null && allResourceList.size() > 0)
			{
				// Copying into resList makes the screen open showing every passed resource before
				// anything is typed; allResourceList itself is left as the source for later
				// filtering.
				searchResultList.resList.addAll(allResourceList);
			}
		}

		initSearchUI();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private void initSearchUI()
	{
		RightIcon = (ImageButton) findViewById(R.id.search_right_icon);
		emptytip = (RelativeLayout) findViewById(R.id.tv_null_tip);
		mEditText = (EditText) findViewById(R.id.search);
		search_tip = (TextView) findViewById(R.id.search_tip);

		findViewById(R.id.search_cacel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		RightIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (isClear)
				{
					mEditText.setText("");
				}
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the keyboard's search action is handled; returning false for other actions
				// or for an empty field leaves the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					String searchWord = mEditText.getText().toString();
					if (TextUtils.isEmpty(searchWord))
					{
						ToastUtil.showLongToast(ResourcesSearchActivity.this, "请输入关键字");
					}
					else
					{
						// The text watcher also stores each non-empty edit in keySearchWord, so
						// this compares against the latest typed text; when they differ, paging
						// and the shown list are reset and the count tip is hidden before the new
						// search.
						if (!searchWord.equals(keySearchWord))
						{
							keySearchWord = searchWord;
							searchResultList.curPageIndex = 1;
							searchResultList.totalPageCount = 0;
							searchResultList.count = 0;
							searchResultList.resList.clear();
							// The adapter is notified right after clearing, so the old results
							// disappear before the search runs.
							mAdapter.notifyDataSetChanged();
							search_tip.setVisibility(View.GONE);
						}
						else
						{
							// For the same word only the page index returns to 1, so a server
							// search re-fetches from the first page and the page-1 branch of the
							// callback clears and recounts.
							searchResultList.curPageIndex = 1;
						}

						// The keyboard is hidden before searching, and returning true marks the
						// action as consumed.
						hideSoftInput();
						searchLocalList();
						return true;
					}
				}
				return false;
			}
		});
		// filter the list as the search text changes
		mEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
				// Each edit filters locally. A non-empty field keeps only beans whose title
				// contains the text, matched case-sensitively by String.contains; for example,
				// typing "ab" keeps "Lab notes" but not "AB notes". Nothing is filtered when no
				// list was passed in.
				if (arg0.length() > 0)
				{
					isClear = true;
					RightIcon.setVisibility(View.VISIBLE);
					RightIcon.setBackgroundResource(R.drawable.search_clear);

					keySearchWord = arg0.toString();
					if (allResourceList != null && allResourceList.size() > 0)
					{
						searchResultList.resList.clear();
						for (ResourcesBean bean : allResourceList)
						{
							if (bean.getTitleString().contains(keySearchWord))
							{
								searchResultList.resList.add(bean);
							}
						}
						// Only the tip's text changes here, not its visibility; it is made visible
						// by searchLocalList or by a first-page server response.
						search_tip.setText("在资源中搜索到" + searchResultList.resList.size() + "条记录");
						mAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					// Emptying the field restores the full passed-in list and hides the clear
					// icon, while keySearchWord keeps its last value.
					isClear = false;
					RightIcon.setVisibility(View.GONE);
					if (allResourceList != null && allResourceList.size() > 0)
					{
						searchResultList.resList.clear();
						searchResultList.resList.addAll(allResourceList);
						search_tip.setText("在资源中搜索到" + searchResultList.resList.size() + "条记录");
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
			}
		});

		mAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
		mAutoLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				Log.d("ResourcesSearchActivity", "onItemClick:" + arg2);
				// The clicked position is reduced by one before indexing resList, so position 1
				// maps to resList index 0.
				final ResourcesBean bean = searchResultList.resList.get(arg2 - 1);
				// An item without a downloadUrl first has its URLs fetched by getContentUrl, which
				// opens the detail screen when that request ends, whether it succeeded or not.
				if (TextUtils.isEmpty(bean.downloadUrl))
				{
					getContentUrl(bean);
				}
				else
				{
					startDetailActivity(bean);
				}
			}
		});
		mAutoLoadListView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				hideSoftInput();
				// Returning false lets the list still scroll and receive the click after the
				// keyboard is hidden.
				return false;
			}
		});

		final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
		// The adapter is given resList itself. Every update in this class clears or adds to that
		// same list and then calls notifyDataSetChanged, rather than assigning a new list.
		mAdapter = new ResourcesAdapter(this, searchResultList.resList);
		listView.setAdapter(mAdapter);
		listView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore(int count)
			{
				Log.e("wang", "onLoadMore-----> count = " + count);
				// Load-more fetches the next page only while pages remain. With totalPageCount 2,
				// a call at page 1 moves to page 2 and requests it; the next call finds 2 < 2
				// false and just hides the spinners. The index is raised before the request, so
				// the error paths lower it again.
				if (searchResultList.curPageIndex < searchResultList.totalPageCount)
				{
					searchResultList.curPageIndex++;
					searchResList();
				}
				else
				{
					listView.hideLoadingView();
					mAutoLoadListView.onRefreshComplete();
				}

			}
		});
		mAutoLoadListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView)
			{
				// Pull-to-refresh restarts from page 1; a totalPageCount of 0 blocks load-more
				// until the page-1 response recomputes it.
				searchResultList.curPageIndex = 1;
				searchResultList.totalPageCount = 0;
				searchResList();
			}
		});
	}

	private void hideSoftInput()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	private void searchResList()
	{
		// The type is read from the fragment on each call, so it follows the fragment's current
		// tab; values outside 0 to 5 send no request.
		int type_index = ResourcesFragment.self.curResType;
		if (type_index == 0)
		{ // 全部资源
			searchAllResList();
		}
		else if (type_index == 1)
		{ // 我上传的资源
			searchUploadResources();
		}
		else if (type_index == 2)
		{ // 我购买的资源
			searchBuyResList();
		}
		else if (type_index == 3)
		{
			requestCollectedResList();
		}
		else if (type_index == 4)
		{// 上报
			requestReportedResList();
		}
		else if (type_index == 5)
		{
			requestPublishedResList();
		}
	}

	private void searchAllResources()
	{
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>()
		{
			@Override
			public void OnStart()
			{

			}

			@Override
			public void OnError(String result)
			{
				ToastUtil.showLongToast(ResourcesSearchActivity.this, result);
				mAutoLoadListView.onRefreshComplete();
				((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();

				if (searchResultList.curPageIndex <= 1)
					dismissdialog();
				if (searchResultList.curPageIndex > 1)
					searchResultList.curPageIndex--;
			}

			@Override
			public void OnEnd(String result)
			{
				if (searchResultList.curPageIndex <= 1)
					dismissdialog();
				mAutoLoadListView.onRefreshComplete();
				((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();

				if (result != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000"))
						{
							JSONObject dataObject = jsonObject.optJSONObject("data");
							JSONArray array = dataObject.optJSONArray("list");
							int count = dataObject.getInt("count");

							if (searchResultList.curPageIndex <= 1)
							{
								search_tip.setVisibility(View.VISIBLE);
								search_tip.setText("在资源中搜索到" + count + "条记录");
							}

							if (searchResultList.curPageIndex == 1)
							{
								searchResultList.resList.clear();
								searchResultList.count = count;
								if (count == 0)
								{
									searchResultList.totalPageCount = 0;
								}
								else
								{
									// Page count assumes the same page size of 1000 that every
									// request sends. For example, count 2500 gives (2500 + 999) / 1000
									// = 3 pages, so load-more keeps fetching while curPageIndex is
									// 1 or 2. Change both numbers together.
									searchResultList.totalPageCount = (count + 999) / 1000;
								}
							}
							if (array != null)
							{
								for (int i = 0; i < array.length(); i++)
								{
									JSONObject object = array.optJSONObject(i);
									ResourcesBean info = ResourcesBean.parseFromJson(object);
									if (info != null)
									{
										searchResultList.resList.add(info);
									}
								}
							}
							mAdapter.notifyDataSetChanged();
						}
						else
						{
							ToastUtil.showLongToast(ResourcesSearchActivity.this, "搜索资源失败");
						}
					}
					catch (JSONException e)
					{
						if (searchResultList.curPageIndex > 1)
							searchResultList.curPageIndex--;
						e.printStackTrace();
						ToastUtil.showLongToast(ResourcesSearchActivity.this, "搜索资源失败，请检查您的网络状况");
					}
				}
			}
		});
		String paramStr = String.format("%s/%s/%d/%d", mJyUser.getPersonid(), keySearchWord,
				searchResultList.curPageIndex, 1000);
		manager.startLoadGet(HttpActions.RES_SEARCH_RESOURCES + paramStr, null);
		if (searchResultList.curPageIndex <= 1)
			showDialog();
	}

	/**
	 * Type 0 query: sends searchVal, userId, the page number and a page size of 1000 with the
	 * catalog or textbook selection. It reads items under "allResourceList" and maps each one with
	 * Gson, without calling setFromType.
	 */
	private void searchAllResList()
	{
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>()
		{
			@Override
			public void OnStart()
			{

			}

			@Override
			public void OnError(String result)
			{
				ToastUtil.showLongToast(ResourcesSearchActivity.this, result);
				mAutoLoadListView.onRefreshComplete();
				((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();

				if (searchResultList.curPageIndex <= 1)
					dismissdialog();
				// Undoing the increment made by onLoadMore lets the next load-more retry the
				// failed page; page 1 is never lowered here, so the index stays at least 1.
				if (searchResultList.curPageIndex > 1)
					searchResultList.curPageIndex--;
			}

			@Override
			public void OnEnd(String result)
			{
				// The progress dialog belongs only to first-page loads, so it is dismissed only
				// then.
				if (searchResultList.curPageIndex <= 1)
					dismissdialog();
				mAutoLoadListView.onRefreshComplete();
				((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();

				if (result != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						// Only the result code checked here fills the list; any other code shows a
						// failure toast and leaves resList as it was.
						if (jsonObject.optString("result").equals("000000"))
						{
							JSONObject dataObject = jsonObject.optJSONObject("data");
							JSONArray array = dataObject.optJSONArray("allResourceList");
							// getInt throws JSONException when count is missing or not numeric,
							// which lands in the catch below and rolls back the page index.
							int count = dataObject.getInt("count");

							if (searchResultList.curPageIndex <= 1)
							{
								search_tip.setVisibility(View.VISIBLE);
								search_tip.setText("在资源中搜索到" + count + "条记录");
							}

							// A first-page response replaces the list and recomputes paging, while
							// later pages only append. The page count rounds up with the page size
							// of 1000: count 1000 gives 1999 / 1000 = 1 page, and count 1001 gives
							// 2000 / 1000 = 2.
							if (searchResultList.curPageIndex == 1)
							{
								searchResultList.resList.clear();
								searchResultList.count = count;
								if (count == 0)
								{
									searchResultList.totalPageCount = 0;
								}
								else
								{
									searchResultList.totalPageCount = (count + 999) / 1000;
								}
							}
							if (array != null)
							{
								// Gson maps each element's JSON text onto ResourcesBean fields by
								// name.
								Gson gson = new Gson();
								for (int i = 0; i < array.length(); i++)
								{
									JSONObject object = array.optJSONObject(i);
									ResourcesBean info = gson.fromJson((object.toString()), ResourcesBean.class);
									if (info != null)
									{
										searchResultList.resList.add(info);
									}
								}
							}
							mAdapter.notifyDataSetChanged();
						}
						else
						{
							ToastUtil.showLongToast(ResourcesSearchActivity.this, "搜索资源失败");
						}
					}
					catch (JSONException e)
					{
						// A malformed response on a later page rolls the index back, just as a
						// failed request does.
						if (searchResultList.curPageIndex > 1)
							searchResultList.curPageIndex--;
						e.printStackTrace();
						ToastUtil.showLongToast(ResourcesSearchActivity.this, "搜索资源失败，请检查您的网络状况");
					}
				}
			}
		});
		JSONObject jsonParams = new JSONObject();
		try
		{
			jsonParams.put("searchVal", keySearchWord);
			jsonParams.put("userId", mJyUser.getPersonid());
			jsonParams.put("pageNum", searchResultList.curPageIndex);
			jsonParams.put("pageSize", 1000);
			// catalogType 0 selects the file-tree filter with the fragment's current catalog id;
			// any other value sends the current textbook and chapter selections instead.
			if (catalogType == 0)
			{
				jsonParams.put("leftType", "fileTree");
				jsonParams.put("selectCustomFileId", ResourcesFragment.self.getCurCatalogId());
			}
			else
			{
				jsonParams.put("leftType", "bookTree");
				jsonParams.put("textBookQuery", ResourcesFragment.self.getCurTextbookList());
				jsonParams.put("chapterQuery", ResourcesFragment.self.getCurTextChapterList());
			}
		}
		catch (Exception e)
		{
			// A failed put is only printed, and the request is still sent with the keys added
			// before the failure.
			e.printStackTrace();
		}
		manager.startJsonLoad(HttpActions.RES_QUERY_ALL_RESOURCE, jsonParams);
	}

	/**
	 * Type 1 query: same paging and callback shape as type 0, but it reads "resList", parses with
	 * parseFromJson and tags each item with fromType "1". It also shows the progress dialog for
	 * first-page requests.
	 */
	private void searchUploadResources()
	{
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>()
		{
			@Override
			public void OnStart()
			{

			}

			@Override
			public void OnError(String result)
			{
				ToastUtil.showLongToast(ResourcesSearchActivity.this, result);
				mAutoLoadListView.onRefreshComplete();
				((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();

				if (searchResultList.curPageIndex <= 1)
					dismissdialog();
				if (searchResultList.curPageIndex > 1)
					searchResultList.curPageIndex--;
			}

			@Override
			public void OnEnd(String result)
			{
				if (searchResultList.curPageIndex <= 1)
					dismissdialog();
				mAutoLoadListView.onRefreshComplete();
				((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();
				if (result != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000"))
						{
							JSONObject dataObject = jsonObject.optJSONObject("data");
							JSONArray array = dataObject.optJSONArray("resList");
							int count = dataObject.getInt("count");

							if (searchResultList.curPageIndex <= 1)
							{
								search_tip.setVisibility(View.VISIBLE);
								search_tip.setText("在资源中搜索到" + count + "条记录");
							}

							if (searchResultList.curPageIndex == 1)
							{
								searchResultList.resList.clear();
								searchResultList.count = count;
								if (count == 0)
								{
									searchResultList.totalPageCount = 0;
								}
								else
								{
									searchResultList.totalPageCount = (count + 999) / 1000;
								}
							}
							if (array != null)
							{
								for (int i = 0; i < array.length(); i++)
								{
									JSONObject object = array.optJSONObject(i);
									ResourcesBean info = ResourcesBean.parseFromJson(object);
									if (info != null)
									{
										info.setFromType("1");
										searchResultList.resList.add(info);
									}
								}
							}
							mAdapter.notifyDataSetChanged();
						}
						else
						{
							ToastUtil.showLongToast(ResourcesSearchActivity.this, "搜索资源失败");
						}
					}
					catch (JSONException e)
					{
						if (searchResultList.curPageIndex > 1)
							searchResultList.curPageIndex--;
						e.printStackTrace();
						ToastUtil.showLongToast(ResourcesSearchActivity.this, "搜索资源失败，请检查您的网络状况");
					}
				}
			}
		});
		JSONObject jsonParams = new JSONObject();
		try
		{

			jsonParams.put("userId", mJyUser.getPersonid());
			if (catalogType == 0)
			{
				jsonParams.put("leftType", "fileTree");
				jsonParams.put("selectCustomFileId", ResourcesFragment.self.getCurCatalogId());
			}
			else
			{
				jsonParams.put("leftType", "bookTree");
				jsonParams.put("textBookQuery", ResourcesFragment.self.getCurTextbookList());
				jsonParams.put("chapterQuery", ResourcesFragment.self.getCurTextChapterList());
			}
			jsonParams.put("searchVal", keySearchWord);
			jsonParams.put("pageNum", searchResultList.curPageIndex);
			jsonParams.put("pageSize", 1000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		manager.startJsonLoad(HttpActions.RES_UPLOADED_RESOURCE, jsonParams);
		// The dialog appears after the request starts, and only for page 1, matching the page-1
		// dismissal in the callbacks.
		if (searchResultList.curPageIndex <= 1)
			showDialog();
	}

	/**
	 * Type 2 query: items come from "resList", are parsed with parseFromBuyedJson and are tagged
	 * "2". Its error callback resets the spinners and page index without showing a toast.
	 */
	private void searchBuyResList()
	{
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>()
		{
			@Override
			public void OnStart()
			{

			}

			@Override
			public void OnError(String result)
			{
				mAutoLoadListView.onRefreshComplete();
				((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();

				if (searchResultList.curPageIndex <= 1)
					dismissdialog();
				if (searchResultList.curPageIndex > 1)
					searchResultList.curPageIndex--;
			}

			@Override
			public void OnEnd(String result)
			{
				if (searchResultList.curPageIndex <= 1)
					dismissdialog();
				mAutoLoadListView.onRefreshComplete();
				((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();

				if (result != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000"))
						{
							JSONObject dataObject = jsonObject.optJSONObject("data");
							JSONArray array = dataObject.optJSONArray("resList");
							int count = dataObject.getInt("count");
							if (searchResultList.curPageIndex <= 1)
							{
								search_tip.setVisibility(View.VISIBLE);
								search_tip.setText("在资源中搜索到" + count + "条记录");
							}

							if (searchResultList.curPageIndex == 1)
							{
								searchResultList.resList.clear();
								searchResultList.count = count;
								if (count == 0)
								{
									searchResultList.totalPageCount = 0;
								}
								else
								{
									searchResultList.totalPageCount = (count + 999) / 1000;
								}
							}
							if (array != null)
							{
								Gson gson = new Gson();
								for (int i = 0; i < array.length(); i++)
								{
									JSONObject object = array.optJSONObject(i);
									ResourcesBean info = ResourcesBean.parseFromBuyedJson(object);
									if (info != null)
									{
										info.setFromType("2");
										searchResultList.resList.add(info);
									}
								}
							}
							mAdapter.notifyDataSetChanged();
						}
						else
						{
							ToastUtil.showLongToast(ResourcesSearchActivity.this, "搜索资源失败");
						}
					}
					catch (JSONException e)
					{
						if (searchResultList.curPageIndex > 1)
							searchResultList.curPageIndex--;
						e.printStackTrace();
						ToastUtil.showLongToast(ResourcesSearchActivity.this, "搜索资源失败，请检查您的网络状况");
					}
				}
			}
		});

		JSONObject jsonParams = new JSONObject();
		try
		{
			jsonParams.put("userId", mJyUser.getPersonid());
			if (catalogType == 0)
			{
				jsonParams.put("leftType", "fileTree");
				jsonParams.put("selectCustomFileId", ResourcesFragment.self.getCurCatalogId());
			}
			else
			{
				jsonParams.put("leftType", "bookTree");
				jsonParams.put("textBookQuery", ResourcesFragment.self.getCurTextbookList());
				jsonParams.put("chapterQuery", ResourcesFragment.self.getCurTextChapterList());
			}
			jsonParams.put("searchVal", keySearchWord);
			jsonParams.put("pageNum", searchResultList.curPageIndex);
			jsonParams.put("pageSize", 1000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		manager.startJsonLoad(HttpActions.RES_PURCHASEDD_RESOURCE, jsonParams);
	}

	/**
	 * 获取收藏资源列表
	 */
	private void requestCollectedResList()
	{
		// Type 3 query: parsed with parseFromCollectJson and tagged "3". Unlike the other types,
		// it sends both selection styles and fills the unused one with an empty string.
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>()
		{

			@Override
			public void OnStart()
			{
			}

			@Override
			public void OnError(String result)
			{
				mAutoLoadListView.onRefreshComplete();
				((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();

				if (searchResultList.curPageIndex <= 1)
					dismissdialog();
				if (searchResultList.curPageIndex > 1)
					searchResultList.curPageIndex--;
			}

			@Override
			public void OnEnd(String result)
			{
				if (searchResultList.curPageIndex <= 1)
					dismissdialog();
				mAutoLoadListView.onRefreshComplete();
				((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();

				if (result != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000"))
						{
							JSONObject dataObject = jsonObject.optJSONObject("data");
							JSONArray array = dataObject.optJSONArray("resList");
							int count = dataObject.getInt("count");
							if (searchResultList.curPageIndex <= 1)
							{
								search_tip.setVisibility(View.VISIBLE);
								search_tip.setText("在资源中搜索到" + count + "条记录");
							}
							if (searchResultList.curPageIndex == 1)
							{
								searchResultList.resList.clear();
								searchResultList.count = count;
								if (count == 0)
								{
									searchResultList.totalPageCount = 0;
								}
								else
								{
									searchResultList.totalPageCount = (count + 999) / 1000;
								}
							}
							if (array != null)
							{
								for (int i = 0; i < array.length(); i++)
								{
									JSONObject object = array.optJSONObject(i);
									ResourcesBean info = ResourcesBean.parseFromCollectJson(object);

									if (info != null)
									{
										info.setFromType("3");
										searchResultList.resList.add(info);
									}
								}
							}
							mAdapter.notifyDataSetChanged();
						}
						else
						{
							ToastUtil.showLongToast(ResourcesSearchActivity.this, "搜索资源失败");
						}
					}
					catch (JSONException e)
					{
						if (searchResultList.curPageIndex > 1)
							searchResultList.curPageIndex--;
						e.printStackTrace();
						ToastUtil.showLongToast(ResourcesSearchActivity.this, "搜索资源失败，请检查您的网络状况");
					}
				}
			}
		});

		JSONObject jsonParams = new JSONObject();
		try
		{
			jsonParams.put("userId", mJyUser.getPersonid());
			if (catalogType == 0)
			{
				jsonParams.put("leftType", "fileTree");
				jsonParams.put("selectCustomFileId", ResourcesFragment.self.getCurCatalogId());
				// The textbook keys are sent empty rather than omitted in the file-tree case, and
				// the catalog id is sent empty in the textbook case below.
				jsonParams.put("textBookQuery", "");
				jsonParams.put("chapterQuery", "");
			}
			else
			{
				jsonParams.put("leftType", "bookTree");
				jsonParams.put("textBookQuery", ResourcesFragment.self.getCurTextbookList());
				jsonParams.put("chapterQuery", ResourcesFragment.self.getCurTextChapterList());
				jsonParams.put("selectCustomFileId", "");
			}
			jsonParams.put("searchVal", keySearchWord);
			jsonParams.put("pageNum", searchResultList.curPageIndex);
			jsonParams.put("pageSize", 1000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		manager.startJsonLoad(HttpActions.RES_COLLECTED_RESOURCE, jsonParams);

	}

	/**
	 * 获取上报列表
	 */
	private void requestReportedResList()
	{
		// Type 4 query: the search word goes under "productName" instead of "searchVal", and items
		// are mapped with Gson and tagged "4".
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>()
		{
			@Override
			public void OnStart()
			{
			}

			@Override
			public void OnError(String result)
			{
				mAutoLoadListView.onRefreshComplete();
				((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();

				if (searchResultList.curPageIndex <= 1)
					dismissdialog();
				if (searchResultList.curPageIndex > 1)
					searchResultList.curPageIndex--;
			}

			@Override
			public void OnEnd(String result)
			{
				if (searchResultList.curPageIndex <= 1)
					dismissdialog();
				mAutoLoadListView.onRefreshComplete();
				((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();

				if (result != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000"))
						{
							JSONObject dataObject = jsonObject.optJSONObject("data");
							JSONArray array = dataObject.optJSONArray("resList");
							int count = dataObject.getInt("count");

							if (searchResultList.curPageIndex <= 1)
							{
								search_tip.setVisibility(View.VISIBLE);
								search_tip.setText("在资源中搜索到" + count + "条记录");
							}
							if (searchResultList.curPageIndex == 1)
							{
								searchResultList.resList.clear();
								searchResultList.count = count;
								if (count == 0)
								{
									searchResultList.totalPageCount = 0;
								}
								else
								{
									searchResultList.totalPageCount = (count + 999) / 1000;
								}
							}
							if (array != null)
							{
								Gson gson = new Gson();
								for (int i = 0; i < array.length(); i++)
								{
									JSONObject object = array.optJSONObject(i);
									ResourcesBean info = gson.fromJson((object.toString()), ResourcesBean.class);
									if (info != null)
									{
										info.setFromType("4");
										searchResultList.resList.add(info);
									}
								}
							}
							mAdapter.notifyDataSetChanged();
						}
						else
						{
							ToastUtil.showLongToast(ResourcesSearchActivity.this, "搜索资源失败");
						}
					}
					catch (JSONException e)
					{
						if (searchResultList.curPageIndex > 1)
							searchResultList.curPageIndex--;
						e.printStackTrace();
						ToastUtil.showLongToast(ResourcesSearchActivity.this, "搜索资源失败，请检查您的网络状况");
					}
				}
			}
		});

		JSONObject jsonParams = new JSONObject();
		try
		{
			jsonParams.put("userId", mJyUser.getPersonid());
			if (catalogType == 0)
			{
				jsonParams.put("leftType", "fileTree");
				jsonParams.put("selectCustomFileId", ResourcesFragment.self.getCurCatalogId());
			}
			else
			{
				jsonParams.put("leftType", "bookTree");
				jsonParams.put("textBookQuery", ResourcesFragment.self.getCurTextbookList());
				jsonParams.put("chapterQuery", ResourcesFragment.self.getCurTextChapterList());
			}
			jsonParams.put("productName", keySearchWord);
			jsonParams.put("pageNum", searchResultList.curPageIndex);
			jsonParams.put("pageSize", 1000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		manager.startJsonLoad(HttpActions.RES_PERSONAL_REPORTED, jsonParams);
	}

	/**
	 * 获取发布资源列表
	 */
	private void requestPublishedResList()
	{
		// Type 5 query: also sends the word as "productName", reads "customFileResultList", parses
		// with parseFromReleasedJson and tags items "5".
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>()
		{
			@Override
			public void OnStart()
			{
			}

			@Override
			public void OnError(String result)
			{
				mAutoLoadListView.onRefreshComplete();
				((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();

				if (searchResultList.curPageIndex <= 1)
					dismissdialog();
				if (searchResultList.curPageIndex > 1)
					searchResultList.curPageIndex--;
			}

			@Override
			public void OnEnd(String result)
			{
				if (searchResultList.curPageIndex <= 1)
					dismissdialog();
				mAutoLoadListView.onRefreshComplete();
				((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();

				if (result != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000"))
						{
							JSONObject dataObject = jsonObject.optJSONObject("data");
							JSONArray array = dataObject.optJSONArray("customFileResultList");
							int count = dataObject.getInt("count");
							if (searchResultList.curPageIndex <= 1)
							{
								search_tip.setVisibility(View.VISIBLE);
								search_tip.setText("在资源中搜索到" + count + "条记录");
							}

							if (searchResultList.curPageIndex == 1)
							{
								searchResultList.resList.clear();
								searchResultList.count = count;
								if (count == 0)
								{
									searchResultList.totalPageCount = 0;
								}
								else
								{
									searchResultList.totalPageCount = (count + 999) / 1000;
								}
							}
							if (array != null)
							{
								Gson gson = new Gson();
								for (int i = 0; i < array.length(); i++)
								{
									JSONObject object = array.optJSONObject(i);
									ResourcesBean info = ResourcesBean.parseFromReleasedJson(object);
									if (info != null)
									{
										info.setFromType("5");
										searchResultList.resList.add(info);
									}
								}
							}
							mAdapter.notifyDataSetChanged();
						}
						else
						{
							ToastUtil.showLongToast(ResourcesSearchActivity.this, "搜索资源失败");
						}
					}
					catch (JSONException e)
					{
						if (searchResultList.curPageIndex > 1)
							searchResultList.curPageIndex--;
						e.printStackTrace();
						ToastUtil.showLongToast(ResourcesSearchActivity.this, "搜索资源失败，请检查您的网络状况");
					}
				}
			}
		});

		JSONObject jsonParams = new JSONObject();
		try
		{
			jsonParams.put("userId", mJyUser.getPersonid());
			if (catalogType == 0)
			{
				jsonParams.put("leftType", "fileTree");
				jsonParams.put("selectCustomFileId", ResourcesFragment.self.getCurCatalogId());
			}
			else
			{
				jsonParams.put("leftType", "bookTree");
				jsonParams.put("textBookQuery", ResourcesFragment.self.getCurTextbookList());
				jsonParams.put("chapterQuery", ResourcesFragment.self.getCurTextChapterList());
			}
			jsonParams.put("productName", keySearchWord);
			jsonParams.put("pageNum", searchResultList.curPageIndex);
			jsonParams.put("pageSize", 1000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		manager.startJsonLoad(HttpActions.RES_RELEASED_RESOURCE, jsonParams);
	}

	/**
	 * Fetches the download and live URLs for one item, then opens its detail screen in every
	 * outcome. The bean is the object held in resList, so a successful fetch writes the URLs into
	 * that list item, and a later tap on it goes straight to the detail screen once downloadUrl is
	 * non-empty.
	 */
	private void getContentUrl(final ResourcesBean bean)
	{
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>()
		{
			@Override
			public void OnStart()
			{

			}

			@Override
			public void OnError(String result)
			{
				dismissdialog();
				// On a failed request the detail screen opens with the bean unchanged.
				startDetailActivity(bean);
			}

			@Override
			public void OnEnd(String result)
			{
				dismissdialog();
				if (result != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						String resultCode = jsonObject.optString("result");
						// A JSON error or a different result code also falls through to the detail
						// screen; if getString throws for liveUrl, downloadUrl has already been
						// set.
						if (resultCode != null && resultCode.equals("000000"))
						{
							JSONObject dataObject = jsonObject.getJSONObject("data");
							bean.downloadUrl = dataObject.getString("downloadUrl");
							bean.liveUrl = dataObject.getString("liveUrl");
						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				startDetailActivity(bean);
			}
		});
		// The URL is the base action plus the bean's content id; the waiting dialog is shown after
		// the request starts and is dismissed in both callbacks.
		manager.startLoadGet(HttpActions.RES_GET_RESOURCES_URL + bean.getUrlContentId(), null);
		showDialog("请稍候");
	}

	private void startDetailActivity(ResourcesBean bean)
	{
		// The detail screen gets the fragment's currType as read at tap time, not the catalogType
		// captured in onCreate.
		ResourcesDetailDefaultActivity.launchActivity(this, ResourcesFragment.self.currType, bean);
	}

	/**
	 * Runs the search action. With a passed-in list it filters titles locally and shows the match
	 * count; for example, 3 of 10 titles containing the word give a count of 3. With no list it
	 * goes to the server through searchResList, using the paging state set by the action handler.
	 */
	private void searchLocalList()
	{
		if (allResourceList != null && allResourceList.size() > 0)
		{
			searchResultList.resList.clear();
			for (ResourcesBean bean : allResourceList)
			{
				if (bean.getTitleString().contains(keySearchWord))
				{
					searchResultList.resList.add(bean);
				}
			}
			search_tip.setVisibility(View.VISIBLE);
			search_tip.setText("在资源中搜索到" + searchResultList.resList.size() + "条记录");
			mAdapter.notifyDataSetChanged();
		}
		else
			searchResList();
	}
}
