/*
 * Shows one show with its content, pictures and comments, and lets the user post a comment.
 * onCreate reads the ArchivesShow from the extra keyed by its simple class name. It builds a list
 * header with name, date, text and a picture grid, and binds ArchivesCommentAdapter to the
 * comments list before loadComments fills it. sendComment posts through BaseWebLoadManager and
 * reloads on acceptance. deleteCommentSucuss removes one entry by id. Every update changes that
 * same list instance in place and then calls notifyDataSetChanged, which relies on the adapter
 * having been built over it.
 */
package net.cylalix.app.country.ui.archives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.ArchivesComment;
import net.cylalix.app.country.db.ArchivesShow;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.ui.archives.adapter.ArchivesCommentAdapter;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.JSONUtils;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/** 一条班级秀：内容、图片和评论；可以发评论，删自己的评论 */
public class ArchivesDetailActivity extends SwipeBackActivity {
    private ArchivesShow archivesShow;
    private String showId;
    /**
     * Final and never reassigned, because the adapter holds this instance. Loading and deleting
     * only change its contents.
     */
    private final List<ArchivesComment> comments = new ArrayList<ArchivesComment>();
    private ArchivesCommentAdapter commentAdapter;
    private EditText etComment;

    /**
     * The extra key is ArchivesShow's simple class name, which onCreate reads back with
     * getSerializableExtra. The show therefore travels as a Serializable.
     */
    public static void launch(Context context, ArchivesShow archivesShow) {
        Intent intent = new Intent(context, ArchivesDetailActivity.class);
        intent.putExtra(ArchivesShow.class.getSimpleName(), archivesShow);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_detail);
        archivesShow = (ArchivesShow) getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName());
        // showId is kept because both the load and the post identify the show by it under
        // groupUpShowId.
        showId = archivesShow.getId();
        ((TextView) findViewById(R.id.title)).setText("详情");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.listView);
        // The header is added before setAdapter. On older Android releases, calling addHeaderView
        // after setAdapter throws.
        listView.addHeaderView(createHeader(listView));
        commentAdapter = new ArchivesCommentAdapter(this, comments, false);
        listView.setAdapter(commentAdapter);
        etComment = (EditText) findViewById(R.id.et_comment);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        loadComments();
    }

    private View createHeader(ListView listView) {
        View header = LayoutInflater.from(this).inflate(R.layout.archives_detail_header, listView, false);
        ((TextView) header.findViewById(R.id.tv_name)).setText(ArchivesGroupUpActivity.firstOf(archivesShow.getPublisherName()));
        ((TextView) header.findViewById(R.id.tv_date)).setText(
                DateUtil.getArchivesDateStr(this, archivesShow.getPublishDate()));
        ((TextView) header.findViewById(R.id.tv_content)).setText(archivesShow.getPublishContent());
        // The tapped grid position is sent as "index" together with the whole show, so the index
        // refers to the order of this picUrls list.
        final List<String> pics = ArchivesImagePraiseActivity.picUrls(archivesShow);
        MGridView grid = (MGridView) header.findViewById(R.id.grid);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, pics) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when given, otherwise inflates archives_detail_pic_item. The
                // cast means that layout's root must be an ImageView.
                ImageView iv = (ImageView) (convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.archives_detail_pic_item, parent, false));
                ImageLoader.getInstance().displayImage(getItem(position), iv, EyuApplication.displayOptions(true, true));
                return iv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ArchivesDetailActivity.this, ArchivesImageActivity.class);
                intent.putExtra("index", position);
                intent.putExtra(ArchivesShow.class.getSimpleName(), archivesShow);
                startActivity(intent);
            }
        });
        return header;
    }

    /** 评论：{"comments":[ArchivesComment...]} */
    private void loadComments() {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(String result) {
                JSONObject object = JSONUtils.stringToJsonObject(result);
                // A reply that does not parse as a JSON object, or lacks "comments", leaves the
                // comment list empty instead of raising an error.
                JSONArray array = object == null ? null : object.optJSONArray("comments");
                // Clearing before adding replaces the whole list on each load, so reloading after
                // a post does not duplicate comments.
                comments.clear();
                if (array != null) {
                    List<ArchivesComment> list = new Gson().fromJson(array.toString(),
                            new TypeToken<List<ArchivesComment>>() {
                            }.getType());
                    comments.addAll(list);
                }
                commentAdapter.notifyDataSetChanged();
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupUpShowId", showId);
        manager.startLoadGet(HttpActions.ARCHIVES_COMMENTS, params);
    }

    /** 发评论，result 为 "1111" 时重新加载评论 */
    private void sendComment() {
        // The text is trimmed first, so input of only spaces counts as empty and gets the prompt
        // toast.
        String content = etComment.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getBaseContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
            return;
        }
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
                Toast.makeText(getBaseContext(), "评论失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                JSONObject object = JSONUtils.stringToJsonObject(result);
                // Any other reply, including text that is not a JSON object or one whose result is
                // not "1111", is reported as a failure.
                if (object != null && "1111".equals(object.optString("result"))) {
                    // The input is cleared only on this branch, so after a failed post the typed
                    // text remains for another try.
                    etComment.setText("");
                    loadComments();
                } else {
                    Toast.makeText(getBaseContext(), "评论失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupUpShowId", showId);
        params.put("content", content);
        // The poster's identity comes from EyuPreference and travels with the show id and the
        // trimmed content.
        params.put("personId", EyuPreference.I().getPersonId());
        params.put("realName", EyuPreference.I().getRealName());
        params.put("userType", EyuPreference.I().getUserType());
        // The post is sent with startJsonLoad, whereas loadComments fetches with startLoadGet.
        manager.startJsonLoad(HttpActions.ARCHIVES_ADDNEWCOMMENTS, params);
    }

    /** 评论删除成功后由 ArchivesCommentAdapter 调用 */
    public void deleteCommentSucuss(String id) {
        // Stops at the first comment whose id matches. TextUtils.equals also counts two null ids
        // as equal.
        for (int i = 0; i < comments.size(); i++) {
            if (TextUtils.equals(comments.get(i).getId(), id)) {
                comments.remove(i);
                break;
            }
        }
        // Runs even when no id matched, which simply redraws the unchanged list.
        commentAdapter.notifyDataSetChanged();
    }
}
