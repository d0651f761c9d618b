/*
 * Lets the user pick a destination folder for one content item and move it there on the server.
 * Folders are browsed from a virtual root with id "0". Each folder's children are fetched on
 * demand and cached in that Catalog's own catalogList. selectedQueue holds the list positions
 * clicked from the root, and getCurFolder walks them to find the folder now shown, which is also
 * the move target. The user can also create a folder under the current one, which reloads its
 * list. A successful move closes the screen and posts a change Bundle on EventBus.
 */
package net.cylalix.app.country.ui.resources;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.resources.bean.Catalog;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.InputMethodUtil;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.SimpleViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveFileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id of the item being moved. It is hidden from every folder listing, so it cannot be picked
     * as its own destination, and it is sent as contentIds in the move request.
     */
    String contentId;
    /**
     * Id of the folder that already holds the item. The move button is disabled while this folder
     * is the current one.
     */
    String parentContentId;
    //来源类型，随移动请求的from参数上传
    int fromType;
    ImageButton leftBtn;
    TextView titleTv;
    TextView cancelTv;
    TextView moveTipTv;
    ListView listView;
    TextView btnAddDir;
    TextView btnMove;
    View nullTipView;
    private JyUser mJyUser;
    View moveTipLayout;

    /**
     * Path from the root as list positions. For example, [2, 0] means the third folder under the
     * root, then that folder's first child. Positions are resolved against the cached lists, so
     * they stay meaningful only while those lists keep their order.
     */
    public ArrayList<Integer> selectedQueue = new ArrayList<Integer>();

    /**
     * The id "0" is what the list, create and move requests send for the top level, and several
     * checks below compare against "0" to detect the root.
     */
    Catalog rootCatalog;//根目录，虚拟
    /**
     * Set only through getCurFolder, apart from its start value. It is both the folder whose
     * children are listed and the destination sent by requestMoveFile and requestCreateCatalog.
     */
    Catalog curSelectedCatalog;//当前选中的目录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resources_move_file_activity);

        contentId = getIntent().getStringExtra("contentId");
        parentContentId = getIntent().getStringExtra("parentContentId");
        fromType = getIntent().getIntExtra("from", 0);
        // The stored user supplies the userId sent with every request in this screen.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        // Both catalogs must exist before initViews, because the adapter binds to
        // curSelectedCatalog.catalogList and refreshMoveBtnEnable reads curSelectedCatalog.
        rootCatalog = new Catalog("0", "全部资源");
        curSelectedCatalog = rootCatalog;
        initViews();
        refreshMoveBtnEnable();
        getCatalogList(curSelectedCatalog);
    }

    private void initViews() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        titleTv = (TextView) findViewById(R.id.title);
        cancelTv = (TextView) findViewById(R.id.btn_cancel);
        moveTipTv = (TextView) findViewById(R.id.move_tip);
        moveTipLayout = findViewById(R.id.move_tip_layout);
        nullTipView = findViewById(R.id.tv_null_tip);
        btnAddDir = (TextView) findViewById(R.id.btn_add_dir);
        btnMove = (TextView) findViewById(R.id.btn_move);
        listView = (ListView) findViewById(R.id.listview);
        leftBtn.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        btnAddDir.setOnClickListener(this);
        btnMove.setOnClickListener(this);
        // The adapter holds the root's list object itself, not a copy. When getCatalogList fills
        // that list in place, a notify is enough to show it, with no setList call.
        mAdapter = new ListAdapter(curSelectedCatalog.catalogList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //记录进入的文件夹
                onFolderClick(position);//继续下级选择
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // leftBtn goes up one level through onBack, while the cancel button closes the screen from
        // any depth.
        switch (v.getId()) {
            case R.id.leftBtn:
                onBack();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_move:
                requestMoveFile();
                break;
            case R.id.btn_add_dir:
                showAddCatalogDialog();
                break;
        }
    }

    /**
     * Loads the direct children of curCatalog and refills its catalogList in place. A progress
     * dialog is shown after the request starts, and both OnError and OnEnd dismiss it. curCatalog
     * is captured, so a late response still fills the folder it was requested for, even if the
     * user has moved to another folder.
     */
    private void getCatalogList(final Catalog curCatalog) {
        BaseWebLoadManager loadDeckManager = new BaseWebLoadManager();
        loadDeckManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String result) {
                ToastUtil.showLongToast(MoveFileActivity.this, result);
                dismissdialog();
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                // A null result only dismisses the dialog; the list and tips stay as they were.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String res = jsonObject.optString("result");
                        // Only the code "000000" counts as success. Any other code, or a missing
                        // "result" (optString gives ""), shows the failure toast and leaves the
                        // cached list untouched.
                        if (res.equals("000000")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            // Clearing and re-adding on the same list keeps the adapter's
                            // reference valid. If getString throws partway through, the list keeps
                            // only the entries added before the exception.
                            curCatalog.catalogList.clear();//先清空原先数据
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject obj = jsonArray.getJSONObject(j);
                                String id = obj.getString("id");
                                String pId = obj.getString("pId");
                                String name = obj.getString("name");
                                Catalog catalog = new Catalog(id, name);
                                //不展示自己，不展示非自己子目录文件
                                if(contentId.equals(catalog.contentId)){
                                    continue;
                                }
                                // Keeps only direct children. For example, loading folder "12"
                                // keeps an entry with pId "12" and drops one with pId "0".
                                if(!pId.equals(curCatalog.contentId)){
                                    continue;
                                }
                                curCatalog.catalogList.add(catalog);
                            }
                            // At the root, the move tip bar follows whether any folders exist. In
                            // subfolders it keeps whatever refreshTitleName set.
                            if (curCatalog.catalogList.size() == 0) {
                                nullTipView.setVisibility(View.VISIBLE);
                                if(curCatalog.contentId.equals("0")){
                                    moveTipLayout.setVisibility(View.GONE);
                                }
                            } else {
                                nullTipView.setVisibility(View.GONE);
                                if(curCatalog.contentId.equals("0")){
                                    moveTipLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(MoveFileActivity.this, "获取目录列表失败");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        ToastUtil.showLongToast(MoveFileActivity.this, "获取目录列表失败，请检查您的网络状况");
                    }
                }
            }
        });
        // The request carries the user and the folder whose children are wanted ("0" for the
        // root).
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("selectCustomFile", curCatalog.contentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadDeckManager.startJsonLoad(HttpActions.RES_QUERY_CUSTOMFILE, jsonParams);
        showDialog();
    }

    /**
     * 获取当前选中操作目录
     */
    public Catalog getCurFolder() {
        // An empty queue returns the root. For example, the queue [1, 3] returns
        // root.catalogList.get(1).catalogList.get(3).
        Catalog folder = rootCatalog;
        for (int i = 0; i < selectedQueue.size(); i++) {
            folder = folder.catalogList.get(selectedQueue.get(i).intValue());
        }
        return folder;
    }

    /**
     * 点击文件夹，进入下级目录
     *
     * @param pos 点击位置
     */
    private void onFolderClick(int pos) {
        //记录选中路径
        selectedQueue.add(new Integer(pos));
        //有路径后左上角就会出现返回
        leftBtn.setVisibility(View.VISIBLE);
        //刷新页面
        changeCurDirectory();
    }

    //切换当前页面
    private void changeCurDirectory() {
        // Rebinds the adapter to the new folder's cached list. A request is made only when that
        // list is empty, so visited folders with children are not fetched again, but a folder with
        // no children is queried every time it is entered.
        curSelectedCatalog = getCurFolder();
        mAdapter.setList(curSelectedCatalog.catalogList);
        //刷新当前文件夹
        if (curSelectedCatalog.catalogList.size() == 0) {
            getCatalogList(curSelectedCatalog);
        }
        refreshTitleName();//刷新顶部文件夹名
        refreshMoveBtnEnable();
        // Hides the empty tip right away. The async response from getCatalogList shows it again if
        // the folder turns out to be empty.
        nullTipView.setVisibility(View.GONE);
    }

    //移动到按钮状态刷新
    private void refreshMoveBtnEnable() {
        // If the intent carried no parentContentId, equals is always false and the button stays
        // enabled in every folder.
        if (curSelectedCatalog.contentId.equals(parentContentId)) {
            btnMove.setEnabled(false);
            btnMove.setTextColor(0xff81be6b);
        } else {
            btnMove.setEnabled(true);
            btnMove.setTextColor(0xff45c018);
        }
    }

    //顶部文件夹名刷新
    private void refreshTitleName() {
        titleTv.setText(curSelectedCatalog.fileName);
        // The tip bar is always made visible here. At the root it shows a fixed label instead of
        // the folder name.
        moveTipLayout.setVisibility(View.VISIBLE);
        if (curSelectedCatalog.contentId.equals("0")) {
            moveTipTv.setText("（已选：资源）");
        } else {
            moveTipTv.setText("（已选：" + curSelectedCatalog.fileName + "）");
        }
    }


    /**
     * 返回上级：删除选中目录末尾路径并刷新页面，已在根目录时关闭页面
     */
    public void onBack() {
        // Going up pops the last position. Back at depth zero the back arrow is hidden again, and
        // pressing back at the root closes the screen.
        if (selectedQueue.size() > 0) {
            // This calls remove(int), which removes by index, not the Integer value, so the last
            // path step is dropped.
            selectedQueue.remove(selectedQueue.size() - 1);
            if (selectedQueue.size() == 0) {
                leftBtn.setVisibility(View.GONE);
            }
            changeCurDirectory();
            refreshTitleName();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key walks up the folder path in the same way as the arrow.
        onBack();
    }


    /**
     * Characters rejected in new folder names: ASCII path and wildcard symbols, several full-width
     * punctuation marks, the double quote, newline and tab.
     */
    final String digits = "/\\:*?<>|，。？！：《》\"\n\t";
    ListAdapter mAdapter;

    /**
     * Builds the new-folder dialog by setting a custom layout on the window after show(). Clearing
     * FLAG_ALT_FOCUSABLE_IM lets the EditText in this custom content bring up the soft keyboard.
     */
    private void showAddCatalogDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(MoveFileActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 设置窗口的内容页面
        window.setContentView(R.layout.resources_add_catalog_dialog);

        TextView tv_tip = (TextView) window.findViewById(R.id.tv_tip);
        final EditText editText = (EditText) window.findViewById(R.id.et_name);

        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //非根目录时提示所在目录
        if (!"0".equals(curSelectedCatalog.contentId)) {
            tv_tip.setText("于“" + curSelectedCatalog.fileName + "”下");
        }

        final Button okBtn = (Button) window.findViewById(R.id.btn_ok);

        if (editText.getText().toString().isEmpty()) {
            okBtn.setEnabled(false);
        } else {
            okBtn.setEnabled(true);
        }

        final ImageButton clearBtn = (ImageButton) window.findViewById(R.id.clear);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the OK button enabled and the clear button visible only while the field
                // has text.
                if (s != null && s.length() > 0) {
                    okBtn.setEnabled(true);
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    okBtn.setEnabled(false);
                    clearBtn.setVisibility(View.GONE);
                }
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String newName = editText.getText().toString();
                // Each character is checked against digits, and the first forbidden one stops with
                // a toast while the dialog stays open. For example, "a/b" is rejected at its
                // second character.
                if (!TextUtils.isEmpty(newName)) {
                    //不可输入特殊符号
                    for (int i = 0; i < newName.length(); i++) {
                        char c = newName.charAt(i);
                        if (digits.indexOf(c) >= 0) {
                            ToastUtil.showLongToast(MoveFileActivity.this, "名称中不能包含特殊字符");
                            return;
                        }
                    }
                    dialog.dismiss();
                    requestCreateCatalog(newName);
                } else {
                    ToastUtil.showLongToast(MoveFileActivity.this, "文件夹名不能为空，请重新输入");
                }
            }
        });

        // Setting the text fires the watcher added above, which disables OK and hides the clear
        // button, matching the empty start state.
        editText.setText("");
        editText.setSelection(editText.getText().length());
        // 设置窗口的宽度
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams layoutParams = dialog.getWindow()
                .getAttributes(); // 获取对话框当前的参值
        // The dialog takes 90% of the screen width. For example, 1080 px gives 972 px.
        layoutParams.width = (int) (d.getWidth() * 0.9);
        dialog.getWindow().setAttributes(layoutParams);
        InputMethodUtil.showInputMethod(this, editText, 200);
    }

    /**
     * 创建文件夹
     */
    private void requestCreateCatalog(final String catalogName) {
        // Creates a folder named catalogName under the folder that is current when the request is
        // sent ("0" at the root).
        BaseWebLoadManager loadManager = new BaseWebLoadManager();
        loadManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String result) {
                ToastUtil.showLongToast(MoveFileActivity.this, result);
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
                            ToastUtil.showLongToast(MoveFileActivity.this, "创建网盘资源目录成功");
                            //重新刷新列表状态
                            getCatalogList(curSelectedCatalog);
                        } else {
                            ToastUtil.showLongToast(MoveFileActivity.this, "创建网盘资源目录失败");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        ToastUtil.showLongToast(MoveFileActivity.this, "创建网盘资源目录失败，请检查您的网络状况");
                    }
                }
            }
        });
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("selectCustomFile", curSelectedCatalog.contentId);
            jsonParams.put("fileName", catalogName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadManager.startJsonLoad(HttpActions.RES_ADD_CUSTOMFILE, jsonParams);
        showDialog("请稍候");
    }

    /**
     * 移动文件夹操作
     */
    private void requestMoveFile() {
        // Moves contentId into curSelectedCatalog. On success the screen finishes and the change
        // event is posted; on failure it stays open so another folder can be chosen.
        BaseWebLoadManager loadManager = new BaseWebLoadManager();
        loadManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String result) {
                ToastUtil.showLongToast(MoveFileActivity.this, result);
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
                            ToastUtil.showLongToast(MoveFileActivity.this, "文件移动成功");
                            finish();
                            // finish() does not stop this method, so the event is still posted
                            // after the screen starts closing.
                            notifyResourcesChange(1);
                        } else {
                            ToastUtil.showLongToast(MoveFileActivity.this, "文件移动失败");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        ToastUtil.showLongToast(MoveFileActivity.this, "文件移动失败，请检查您的网络状况");
                    }
                }
            }
        });
        JSONObject jsonParams = new JSONObject();
        try {
            // A folder move uses leftType "fileTree" with moveToId set and empty textbook and
            // chapter fields. ResourcesChooseCourseActivity sends the same action with "bookTree"
            // and the opposite fields filled.
            jsonParams.put("leftType", "fileTree");
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("from", fromType);
            jsonParams.put("moveToId", curSelectedCatalog.contentId);//目录id,“0”代表根目录
            jsonParams.put("selectedTextBook", "");
            jsonParams.put("selectedchapter", "");
            jsonParams.put("contentIds", contentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadManager.startJsonLoad(HttpActions.RES_MOVE_FILES, jsonParams);
        showDialog("请稍候");
    }

    /**
     * 通知资源库数据变化
     *
     * @param type 操作类型
     */
    private void notifyResourcesChange(int type) {
        // Posts a Bundle on the default EventBus. Subscribers see ResourcesChanged set to true and
        // ChangedType set to the given type.
        Bundle bundle = new Bundle();
        bundle.putBoolean("ResourcesChanged", true);
        bundle.putInt("ChangedType", type);
        EventBus.getDefault().post(bundle);
    }

    /**
     * Shows the names of the current folder's children. It keeps a reference to the list, not a
     * copy, so in-place changes appear after notifyDataSetChanged.
     */
    class ListAdapter extends BaseAdapter {

        ArrayList<Catalog> catalogList;

        public ListAdapter(ArrayList<Catalog> catalogList) {
            this.catalogList = catalogList;
        }

        @Override
        public int getCount() {
            return catalogList.size();
        }

        @Override
        public Object getItem(int position) {
            return catalogList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Called when the current folder changes. It swaps the bound list and redraws at once.
         */
        public void setList(ArrayList<Catalog> catalogList) {
            this.catalogList = catalogList;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SimpleViewHolder viewHolder = SimpleViewHolder.get(MoveFileActivity.this, convertView, parent,
                    R.layout.resources_move_list_item);
            TextView title = viewHolder.getView(R.id.tv_title);
            title.setText(catalogList.get(position).fileName);
            return viewHolder.getConvertView();
        }
    }

}
