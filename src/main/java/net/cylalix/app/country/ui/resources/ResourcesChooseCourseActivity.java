/*
 * Lets the user pick a chapter in the current textbook as the new place for one resource, then
 * sends the move request. The chapter nodes and textbook come from ResourcesFragment.self, and the
 * screen closes at once when no nodes are available. Tapping a tree node only records it as
 * selected. The move button turns the selection into a path text, and an empty selection does
 * nothing. A successful move closes the screen and posts the same change Bundle as
 * MoveFileActivity.
 */
package net.cylalix.app.country.ui.resources;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.resources.adapter.ResourcesChooseCourseAdapter;
import net.cylalix.app.country.ui.resources.bean.ResourcesBean;
import net.cylalix.app.country.ui.resources.bean.ResourcesChapterNode;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.tree.Node;
import net.cylalix.app.country.widget.tree.TreeListViewAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesChooseCourseActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private ResourcesChooseCourseAdapter mAdapter;
    public List<ResourcesChapterNode> mNodeList;
    /**
     * Read from the "ResourcesBean" intent extra. It supplies the from type and the content id of
     * the resource being moved.
     */
    private ResourcesBean mResourcesBean;
    private String chapterId;
    private JyUser jyUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resources_choose_course_activity);

        //读取当前用户及当前教材的章节
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        // Relies on ResourcesFragment.self being set. A null node list ends the screen, and the
        // return keeps initView from running.
        mNodeList = ResourcesFragment.self.getCurBookNodes();
        if (mNodeList == null) {
            ToastUtil.showLongToast(this, "章节获取失败");
            finish();
            return;
        }

        mResourcesBean = (ResourcesBean) getIntent().getSerializableExtra("ResourcesBean");
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        findViewById(R.id.leftBtn).setOnClickListener(this);
        findViewById(R.id.btn_move).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listView);
        refreshCourseAdapter();
    }

    private void refreshCourseAdapter() {
        try {
            mAdapter = new ResourcesChooseCourseAdapter<ResourcesChapterNode>(mListView, this, mNodeList, 0);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

                @Override
                public void onClick(Node node, int position) {
                    // A click only marks the node; nothing is sent until the move button is
                    // pressed.
                    mAdapter.setSelectedNode(node);
                }
            });

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.btn_move:
                String text = mAdapter.getSelectedChapterPathText();
                // TextUtils.isEmpty covers both null and "", so with no usable selection the click
                // does nothing and gives no feedback.
                if (!TextUtils.isEmpty(text)) {
                    moveResource(text);
                }
                break;
        }
    }

    private void moveResource(String text) {
        BaseWebLoadManager loadDeckManager = new BaseWebLoadManager();
        loadDeckManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String result) {
                ToastUtil.showLongToast(ResourcesChooseCourseActivity.this, result);
                dismissdialog();
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String res = jsonObject.optString("result");
                        if (res.equals("000000")) {
                            ToastUtil.showLongToast(ResourcesChooseCourseActivity.this, "文件移动成功");
                            finish();
                            notifyResourcesChange(1);
                        } else {
                            ToastUtil.showLongToast(ResourcesChooseCourseActivity.this, "文件移动失败");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        ToastUtil.showLongToast(ResourcesChooseCourseActivity.this, "文件移动失败，请检查您的网络状况");
                    }
                }
            }
        });
        JSONObject jsonParams = new JSONObject();
        try {
            // A chapter move uses leftType "bookTree" with an empty moveToId. The destination is
            // given by the textbook and the chapter path built by getCurTextChapterList.
            jsonParams.put("leftType", "bookTree");
            jsonParams.put("userId", jyUser.getPersonid());
            jsonParams.put("from", mResourcesBean.getFromType());
            jsonParams.put("moveToId", "");
            jsonParams.put("selectedTextBook", ResourcesFragment.self.getCurTextbookList());
            jsonParams.put("selectedchapter", getCurTextChapterList(text));
            jsonParams.put("contentIds", mResourcesBean.contentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadDeckManager.startJsonLoad(HttpActions.RES_MOVE_FILES, jsonParams);
        showDialog("请稍候");
    }

    public String getCurTextChapterList(String text) {
        // Prefixes the chosen chapter path with the current textbook value. For example, "A" and
        // "B" give "A/B".
        return String.format("%s/%s", ResourcesFragment.self.getCurTextbookList(), text);
    }

    /**
     * Posts the same ResourcesChanged Bundle on the default EventBus as the folder move does, so
     * subscribers handle both kinds of move alike.
     */
    private void notifyResourcesChange(int type) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ResourcesChanged", true);
        bundle.putInt("ChangedType", type);
        EventBus.getDefault().post(bundle);
    }
}
