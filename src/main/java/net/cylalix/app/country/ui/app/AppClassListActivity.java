/*
 * Shows the signed-in person's class notices in a list and opens a detail screen when one is
 * tapped. The list is fetched once from the notice-list endpoint when the screen is created. The
 * activity owns a single notices list that the adapter wraps directly, so rows are refreshed by
 * editing that list and then calling notifyDataSetChanged. The activity is registered on the
 * default EventBus between onCreate and onDestroy. While registered, a Bundle event whose
 * "broadcast" key equals BROADCAST marks the matching notice as read, which hides its unread dot.
 */
package net.cylalix.app.country.ui.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppNotice;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.JSONUtils;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家长、学生收到的班级通知。看过的通知由详情页关闭时发出的 "AppClassList" 事件标为已读。
 */
public class AppClassListActivity extends SwipeBackActivity {
    /**
     * A posted Bundle must carry this value under its "broadcast" key for onEventMainThread to act
     * on it. Every other Bundle posted on the default bus is ignored.
     */
    public static final String BROADCAST = "net.cylalix.app.eyu.broadcast.AppClassList";

    /**
     * The activity and the adapter share this list, because the adapter is built on this same
     * instance. That is why it is cleared and refilled in place rather than replaced.
     */
    private final List<AppNotice> notices = new ArrayList<AppNotice>();
    private NoticeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_class_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.app_class_notify);
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView1);
        // tv_empty is shown whenever the list has no rows: before the first load finishes, after a
        // failed load, and when the server returns an empty array.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new NoticeAdapter(this, notices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the adapter, so the tapped position maps straight onto
                // the notices list.
                AppNotice notice = (AppNotice) parent.getAdapter().getItem(position);
                Intent intent = new Intent(AppClassListActivity.this, ClassNotifyDetailActivity.class);
                // The detail screen receives the list origin, the notice id and the whole notice
                // object.
                intent.putExtra(ClassNotifyDetailActivity.FROM_TYPE, ClassNotifyDetailActivity.FROM_NOTIFY_LIST);
                intent.putExtra("id", notice.getNoticeid());
                intent.putExtra("classNotifyItem", notice);
                startActivity(intent);
            }
        });
        // Registering here and unregistering in onDestroy keeps the bus from delivering events to
        // a finished activity.
        EventBus.getDefault().register(this);
        loadNotices();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** 详情页关闭：把那条通知标为已读 */
    public void onEventMainThread(Bundle bundle) {
        // Every Bundle posted on the default bus reaches this method, so events meant for other
        // screens are filtered out by their "broadcast" value.
        if (!BROADCAST.equals(bundle.getString("broadcast"))) {
            return;
        }
        AppNotice read = (AppNotice) bundle.getSerializable("notice_class");
        for (AppNotice notice : notices) {
            // Matching is by notice id, because the event carries a serialized copy rather than
            // the same object. If read is null, nothing is marked but the adapter still refreshes.
            if (read != null && TextUtils.equals(notice.getNoticeid(), read.getNoticeid())) {
                notice.setIsread(1);
            }
        }
        // Redraws the rows so the marked notice loses its unread dot.
        adapter.notifyDataSetChanged();
    }

    /** 列表：{"code":"000000","data":[AppNotice...]} */
    private void loadNotices() {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                JSONObject object = JSONUtils.stringToJsonObject(result);
                JSONArray data = object == null ? null : object.optJSONArray("data");
                // Each of these counts as a failure: an unparseable or null body, a code other
                // than "000000", or a missing data array. On failure the current rows are left
                // untouched.
                if (object == null || !"000000".equals(object.optString("code")) || data == null) {
                    Toast.makeText(getBaseContext(), "查询失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<AppNotice> list = new Gson().fromJson(data.toString(), new TypeToken<List<AppNotice>>() {
                }.getType());
                // Clearing and then adding keeps the adapter's list instance. An empty data array
                // leaves the list empty, so the empty view shows.
                notices.clear();
                notices.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        // Both the person id and the user type are read from stored preferences.
        params.put("personid", EyuPreference.I().getPersonId());
        params.put("usertype", EyuPreference.I().getUserType());
        manager.startLoadGet(HttpActions.NOTICE_LIST, params);
    }

    /**
     * Row adapter over the activity's own notices list. The layout resource passed to the
     * superclass is 0 because getView inflates its own rows.
     */
    private static class NoticeAdapter extends ArrayAdapter<AppNotice> {

        NoticeAdapter(Context context, List<AppNotice> notices) {
            super(context, 0, notices);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Every field below is set on each call, so a reused row
            // never keeps values from an earlier notice.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.app_class_list_item, parent, false);
            }
            // The create date is treated as seconds and multiplied by 1000L to get milliseconds,
            // so 1500000000 becomes 1500000000000. The L suffix makes the product a long.
            AppNotice notice = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(notice.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(notice.getPublishername());
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                    DateUtil.getDateStr(getContext(), notice.getCreatedate() * 1000L));
            // Only isread == 1 hides the dot; 0 or any other value shows it.
            convertView.findViewById(R.id.iv_unread).setVisibility(notice.getIsread() == 1 ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
