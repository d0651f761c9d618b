/*
 * Lets the user pick where the chosen files are shared, then uploads them one at a time and
 * registers each one with the server. onCreate reads the user and the intent extras and builds the
 * scope rows: the personal resource centre first, then, for teachers only, their distinct classes.
 * The upload button starts a chain. upLoadFile sends the head of filePaths, UploadCallback passes
 * the server's reply to createContent, and createContent posts the content description whose
 * result UploadCloudListener checks. On success that listener drops the file from filePaths and
 * uploads the next one. The shared mLoading flag stops the chain, and onUploadFailed resets the
 * screen after any failed step.
 */
package net.cylalix.app.country.ui.resources;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ClassVo;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.TeacheSubject;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.manager.TeacheSubjectlistManager;
import net.cylalix.app.country.manager.UploadAttachmentFileManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.work.UploadDialog;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.SimpleBaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择上传范围
 */
public class ChooseUploadRegionActivity extends BaseActivity implements View.OnClickListener {

    private ListView listview;
    private TypeAdapter adapter;
    
    private JyUser jyUser;
    int resourcesType;
    private String contentType;
    private String textBookPath;
    private String chapterPath;
    /**
     * Queue of paths still to upload, whose head is the current file; a path leaves it only after
     * its server registration succeeds.
     */
    private List<String> filePaths;
    private Button btnUpload;
    /**
     * Row 0 is the personal resource centre and stays checked; the rows after it are classes whose
     * check flag the adapter writes and createContent reads.
     */
    private List<UploadScope> contentTypeList;
    /**
     * Holds the last tapped row; a change to it redraws the list.
     */
    private int selectedIndex = 0;
    private UploadDialog mUploadDialog;
    UploadAttachmentFileManager uploadAttachmentFileManager;
    /**
     * True while an upload chain runs; upLoadFile and createContent return early when it is false,
     * so a cancel or a failure stops the chain even if a network callback still arrives.
     */
    private boolean mLoading;
    /**
     * One-based number of the file now uploading, shown in the dialog next to the total.
     */
    private int mCurrentUploadCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resources_choose_region_activity);

        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        resourcesType = getIntent().getIntExtra("resType", 0);
        contentType = getIntent().getStringExtra("contentType");
        textBookPath = getIntent().getStringExtra("textbook");
        chapterPath = getIntent().getStringExtra("chapter");
        filePaths = getIntent().getStringArrayListExtra("fileList");
        
        List<ClassVo> tempClassSubjects = new ArrayList<ClassVo>();
        
        // Only teachers get class rows; any other user type sees just the personal resource
        // centre.
        if (UserType.TEACHER.toString().equals(jyUser.getUsertype())) {
            String teachesubjectlist = jyUser.getTeachesubjectlist();
            if(!TextUtils.isEmpty(teachesubjectlist)){
                List<TeacheSubject> teacheSubjects = TeacheSubjectlistManager.paserTeachesubjects(teachesubjectlist);
                        for(int i = 0; i<teacheSubjects.size(); i++){
                            TeacheSubject teacheSubject = teacheSubjects.get(i);
                            ClassVo classVo = new ClassVo();
                            classVo.setClassId(teacheSubject.getClassid());
                            classVo.setClassName(teacheSubject.getClassname());
                            // Each ClassVo here is a new object, so whether a class taught in
                            // several subjects is dropped depends on how ClassVo defines equality.
                            if(!tempClassSubjects.contains(classVo)){
                                tempClassSubjects.add(classVo);
                            };
                        }
            }
        }
        
        // Must run before initView, because the TypeAdapter constructor hands contentTypeList to
        // its base class.
        initListData(tempClassSubjects);

        initView();
    }

    /**
     * Builds the scope rows: the user's person id as the checked first row, then one unchecked row
     * per class, using the class id and name.
     */
    private void initListData(List<ClassVo> tempClassSubjects) {
        contentTypeList = new ArrayList<UploadScope>();
        contentTypeList.add(new UploadScope(jyUser.getPersonid(), "我的资源中心",true));
        for (ClassVo classinfo : tempClassSubjects) {
            contentTypeList.add(new UploadScope(classinfo.getClassId(),classinfo.getClassName(),false));
        }
    }

    private void initView() {
        btnUpload = (Button) findViewById(R.id.btn_upload);
        findViewById(R.id.leftBtn).setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listView);
        adapter = new TypeAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redraws only when a different row is tapped.
                if (position != selectedIndex) {
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.btn_upload:
            upLoadResources();
            break;
        default:
            break;
        }
    }

    /**
     * Removes the finished path and returns the new head, or "" once the queue is empty, which
     * UploadCloudListener reads as the end of the batch. Example: ["a","b"] with "a" gives "b";
     * then ["b"] with "b" gives "".
     */
    private String getNextFilePath(String prePath) {
        filePaths.remove(prePath);
        return filePaths.size() == 0 ? "" : filePaths.get(0);
    }

    private void upLoadResources() {
        int count = filePaths.size();
        // With nothing to send, the screen shows a notice and closes instead of opening the
        // dialog.
        if(count == 0){
            Toast.makeText(this, "请选择上传的资源图片", Toast.LENGTH_LONG).show();
            finish();
        }else {
            mUploadDialog = new UploadDialog(ChooseUploadRegionActivity.this, R.style.NewLoading);
            mUploadDialog.show();
            mCurrentUploadCount = 1;
            mUploadDialog.setCurrent(mCurrentUploadCount);
            mUploadDialog.setTotal(count);
            // Back dismisses the progress dialog and asks for confirmation; the transfer itself
            // keeps running until the user confirms.
            mUploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        showInterruptDialog();
                    }
                    return false;
                }
            });
            // The button is disabled so a second chain cannot start, and mLoading must be set
            // before upLoadFile, which returns at once while it is false.
            btnUpload.setEnabled(false);
            mLoading = true;
            upLoadFile(filePaths.get(0));
        }
    }

    private void showInterruptDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("当前任务正在上传中，您确定要放弃吗?");
        // Cancelling shows the progress dialog again over the upload, which has been running all
        // along.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mUploadDialog != null) {
                    mUploadDialog.show();
                }
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing mLoading makes any late callback return early, and cancel reaches the
                // transfer in progress because upLoadFile keeps its current manager in the field.
                mLoading = false;
                if (uploadAttachmentFileManager != null) {
                    uploadAttachmentFileManager.cancel();
                }
                finish();
            }
        });
        builder.show();
    }

    private void upLoadFile(String currentPath) {
        if (!mLoading) {
            return;
        }
        // An empty path ends the chain with an error notice and resets the button, the flag and
        // the dialog.
        if (TextUtils.isEmpty(currentPath)) {
            ToastUtil.showLongToast(this, "资源上传异常");
            btnUpload.setEnabled(true);
            mLoading = false;
            mUploadDialog.dismiss();
        } else {
            File file = new File(currentPath);
            // A new manager is made for each file, and the callback keeps the path so the queue
            // can later remove exactly that entry.
            uploadAttachmentFileManager = new UploadAttachmentFileManager();
            uploadAttachmentFileManager.upload(file, new UploadCallback(currentPath), textBookPath,
                    chapterPath);
        }

    }

    class UploadCallback extends RequestCallBack<String> {
        private String currentFilePath;

        public UploadCallback(String currentPath) {
            this.currentFilePath = currentPath;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            Log.e("wang", "upLoadFile onSuccess, msg =" + responseInfo.result);
            // The upload reply's JSON goes to createContent for registration; the event bundle is
            // posted for every file that finishes this first step, before its registration result
            // is known.
            createContent(currentFilePath, responseInfo.result);
            sendUploadResourceSuccessMsg();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Log.e("wang", "onFailure, msg =" + msg);
            onUploadFailed();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (isUploading && total > 0) {
                // The product and division are done in long arithmetic before the float
                // conversion, so the value is a whole percent: 512 of 2048 bytes gives 51200 /
                // 2048 = 25.
                float progress = current * 100 / total;
                Log.d("wang", " progress =" + progress);
                // A zero percent update is skipped.
                if (progress > 0) {
                    mUploadDialog.setProgress((int) progress);
                }
            }
        }
    }

    private void sendUploadResourceSuccessMsg() {
        Bundle bundle = new Bundle();
        bundle.putString("broadcast","upload_pic_success");
        EventBus.getDefault().post(bundle);
    }

    /**
     * Posted once, after the last file of the batch is registered.
     */
    private void notifyUploadSuccess() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("createContentSuccess", true);
        EventBus.getDefault().post(bundle);
    }

    private void createContent(String currentPath, String param) {
        if (!mLoading) {
            return;
        }

        String fidString = null;
        String titleString = null;
        String contentIdString = null;
        File file = new File(currentPath);
        try {
            // Each getString throws when its key is missing, and the keys after it keep their null
            // values; a reply without "size" leaves contentId null, so the file counts as failed.
            JSONObject jsonObject = new JSONObject(param);
            fidString = jsonObject.getString("fid");
            titleString = jsonObject.getString("title");
            jsonObject.getString("size");
            contentIdString = jsonObject.getString("contentId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Registration needs both server ids and the local file still on disk; otherwise the chain
        // stops as a failure.
        if (fidString != null && contentIdString != null && file.exists()) {
            JSONObject params = new JSONObject();
            try {

                // The fragment's current view chooses the tree: type 0 files the content under the
                // open catalog, and any other type files it under the fragment's current textbook
                // and chapter.
                if (ResourcesFragment.self.currType == 0) {
                    params.put("treeType", "fileTree");
                    params.put("selectCustomFileId", ResourcesFragment.self.getCurCatalogId());

                    JSONArray parentCatalogIdArray = new JSONArray();
                    JSONObject jj = new JSONObject();
                    jj.put("id", ResourcesFragment.self.getCurCatalogId());
                    jj.put("uid", jyUser.getPersonid());
                    parentCatalogIdArray.put(jj);
                    params.put("parentCatalogIdList", parentCatalogIdArray);

                    params.put("chapter", new JSONArray());

                    params.put("textbook_list", "");
                } else {
                    params.put("treeType", "book");
                    JSONArray chapterArray = new JSONArray();
                    chapterArray.put(ResourcesFragment.self.getCurTextChapterList());
                    params.put("chapter", chapterArray);

                    params.put("textbook_list", ResourcesFragment.self.getCurTextbookList());
                }
                params.put("contentId", contentIdString);
                params.put("fid", fidString);
                params.put("userId", jyUser.getPersonid());
                params.put("userName", jyUser.getName());
                params.put("title", titleString);
                params.put("isFolder", false);
                // The disk type is sent as a one-element array holding 0.
                JSONArray diskTypeArray = new JSONArray();
                diskTypeArray.put(0);
                params.put("diskType", diskTypeArray);
                params.put("contentType", contentType);

                // Row 0 is skipped because the personal centre is always the target; the checked
                // class ids are joined with commas. Example: rows 1 and 3 checked with ids c1 and
                // c3 give "c1,c3".
                StringBuilder uploadScopeSb = new StringBuilder("");
                int addSize = 0;
                for (int i = 1; i < contentTypeList.size(); i++) {
                    UploadScope uploadScope = contentTypeList.get(i);
                    if(uploadScope.check){
                        addSize++;
                        if(addSize > 1){
                            uploadScopeSb.append(",");
                        }
                        uploadScopeSb.append(uploadScope.id);
                    }
                }
                // The scope, the parent catalog and the file status are sent only when at least
                // one class is checked.
                if (addSize > 0) {
                    params.put("uploadScope", "" + uploadScopeSb.toString());
                    params.put("parentCatalogId", "0");
                    params.put("fileStatus", "0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            BaseWebLoadManager work = new BaseWebLoadManager();
            // The server's answer goes to UploadCloudListener, which decides whether to continue
            // with the next file.
            work.setOnWebLoadListener(new UploadCloudListener(currentPath));
            work.startJsonLoad(HttpActions.RES_UPDATE_CONTENT_UPLOAD, params);
        } else {
            onUploadFailed();
        }
    }

    /** Returns the file name's extension without the dot, or "" if there is none. */
    private String getFileExit(String filename) {
        int index = filename.lastIndexOf(".");
        // The last dot counts, so "a.b.png" gives "png", and "name." also gives "".
        return index >= 0 && index < filename.length() ? filename.substring(index + 1) : "";
    }

    class UploadCloudListener implements AbstractWebLoadManager.OnWebLoadListener<String> {
        private String currentFilePath;

        public UploadCloudListener(String currentPath) {
            this.currentFilePath = currentPath;
        }

        @Override
        public void OnStart() {
        }

        @Override
        public void OnError(String msg) {
            Log.e("wang", "OnError, msg =" + msg);
            onUploadFailed();
        }

        @Override
        public void OnEnd(String t) {
            // Success needs a non-null body whose "result" parses to 0; optString returns "" for a
            // missing key, and parseInt("") throws NumberFormatException, which counts as failure.
            boolean isSuccess = false;
            String result = "";
            if (t != null) {
                try {
                    JSONObject mainObject = null;
                    mainObject = new JSONObject(t);
                    result = mainObject.optString("result");
                    int isResourceUploadSuccess = Integer.parseInt(result);
                    if (isResourceUploadSuccess == 0) {
                        isSuccess = true;
                    }
                } catch (NumberFormatException e) {
                    isSuccess = false;
                } catch (JSONException e) {
                    isSuccess = false;
                }
            }

            if (isSuccess) {
                // Only now is the current path removed, so a failure at any earlier step leaves it
                // at the head of the queue.
                String nextPath = getNextFilePath(currentFilePath);
                if (TextUtils.isEmpty(nextPath)) {
                    mUploadDialog.dismiss();
                    btnUpload.setEnabled(true);
                    mLoading = false;
                    // The result is set before finish so the caller receives RESULT_OK; the event
                    // is still posted after the finish call, because finish does not end this
                    // method.
                    setResult(RESULT_OK);
                    finish();
                    notifyUploadSuccess();
                } else {
                    // Before the next file, the counter moves on and the progress bar returns to
                    // zero.
                    mCurrentUploadCount++;
                    mUploadDialog.setProgress(0.0F);
                    mUploadDialog.setCurrent(mCurrentUploadCount);
                    upLoadFile(nextPath);
                }
            } else {
                onUploadFailed();
            }
        }
    }

    /**
     * The remaining paths, including the failed one, stay in filePaths, so pressing upload again
     * restarts from the failed file with the remaining count as the total.
     */
    private void onUploadFailed() {
        ToastUtil.showLongToast(this, "资源上传失败");
        btnUpload.setEnabled(true);
        mLoading = false;
        mUploadDialog.dismiss();
    }

    private class TypeAdapter extends SimpleBaseAdapter<UploadScope> {

        public TypeAdapter(Context context) {
            super(context, contentTypeList);
        }

        @Override
        public int getItemResource() {
            return R.layout.resources_choose_range_list_item;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final UploadScope uloadScope = (UploadScope) data.get(position);
            TextView tv = (TextView) holder.getView(R.id.tv);
            final CheckBox cb = (CheckBox) holder.getView(R.id.cb_select);
            // The listener is cleared first because setChecked fires it, and a recycled view's old
            // listener would otherwise write this row's state into another row's UploadScope.
            cb.setOnCheckedChangeListener(null);
            // Row 0 is always shown checked and disabled, and its stored check flag is never
            // changed here.
            if (position == 0) {
                cb.setChecked(true);
                cb.setEnabled(false);
            } else {
                // A redraw shows the row's own choice, which stays in uploadScope.check.
                cb.setChecked(uloadScope.check);
                cb.setEnabled(true);
            }

            tv.setText(uloadScope.name);

            // Tapping the text toggles the checkbox on every row but the first, and the listener
            // below stores the new state.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != 0) {
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                        } else {
                            cb.setChecked(true);
                        }
                    }
                }
            });

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
                    // The state is kept in the model so redraws show it and createContent can read
                    // it when building the upload scope.
                    uloadScope.check = ischeck;
                }
            });

            return convertView;
        }
    }

    /**
     * One scope row: id is the user's person id for row 0 and a class id otherwise, and check
     * records whether the row is chosen.
     */
    class UploadScope {
        String id;
        String name;
        boolean check;
        
        public UploadScope(String id, String name, boolean check) {
            this.id = id;
            this.name = name;
            this.check = check;
        }
        
    }
}
