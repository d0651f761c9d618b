/*
 * Shows the current user's saved teaching articles in a list and lets them open or delete each
 * one. onCreate reads the stored user object, sets up the title bar, then calls loadCollection.
 * For student-type users no request is made and only the empty view can appear; for other users a
 * manager fetches the collection and the result is bound through CollectionAdapter. Tapping a row
 * opens AppTeachDetailActivity, and a long press opens a confirm dialog. Tapping that dialog's
 * delete text sends a delete request, and a reply of "1" calls loadCollection again to refresh the
 * list.
 */
package net.cylalix.app.country.ui.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppTeachCollection;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.AppTeachCollectionManager;
import net.cylalix.app.country.manager.AppTeachDeleteCollectionManager;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

public class AppTeachCollectionActivity extends SwipeBackActivity {

    private TextView title;
    private ImageButton leftBtn;
    private ListView listView;
    private JyUser jyUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_teach_collection);

        // Must run before loadCollection, which reads the user type from this object to pick its
        // branch.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

        initTitle();
        listView = (ListView) findViewById(R.id.listView1);
        loadCollection();
    }

    private void initTitle() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        // The back button is made visible here and simply finishes the activity.
        title.setText("我的收藏");

        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadCollection() {
        // Compares the stored type string with UserType.STUDENT's toString; on a match the list
        // gets no adapter, so the empty view is what shows.
        if (jyUser.getUsertype().equals(UserType.STUDENT.toString())) {
            listView.setEmptyView(findViewById(R.id.tv_empty));
        } else {
            // The load callbacks pair showDialog in OnStart with dismissdialog in both OnError and
            // OnEnd, so the progress dialog closes whichever way the request ends.
            AppTeachCollectionManager manager = new AppTeachCollectionManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<AppTeachCollection>>() {

                @Override
                public void OnStart() {
                    showDialog();
                }

                @Override
                public void OnError(String error) {
                    dismissdialog();
                    // A null or empty error message dismisses the dialog without any toast.
                    if (!TextUtils.isEmpty(error)) {
                        Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void OnEnd(List<AppTeachCollection> result) {
                    dismissdialog();
                    // A null result leaves whatever adapter the list already had, or none,
                    // unchanged.
                    if (result != null) {
                        setCollection(result);
                    }

                }

            });
            // The load is keyed by the person id held in EyuPreference, while the delete request
            // below uses the id on jyUser.
            manager.loadCol(EyuPreference.I().getPersonId());
        }
    }

    /**
     * Each call builds a new adapter and re-registers both listeners, so a reload after a delete
     * replaces the whole list rather than removing one row.
     */
    private void setCollection(List<AppTeachCollection> appTeachCollections) {
        CollectionAdapter adapter = new CollectionAdapter(AppTeachCollectionActivity.this, appTeachCollections);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter at the clicked position, so it matches the
                // list that is currently bound.
                AppTeachCollection appTeachCollection = (AppTeachCollection) parent.getAdapter().getItem(position);
                Intent intent = new Intent(AppTeachCollectionActivity.this, AppTeachDetailActivity.class);
                intent.putExtra("id", appTeachCollection.getArticleId());
                intent.putExtra("img", appTeachCollection.getTitleImage());
                // The detail screen receives the article id, its title image and an "isfrom" flag
                // set to true.
                intent.putExtra("isfrom", true);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final AppTeachCollection appTeachCollection = (AppTeachCollection) parent.getAdapter().getItem(position);
                deleteCollection(appTeachCollection);
                // Returning true consumes the long press, so the click listener does not also open
                // the detail screen.
                return true;
            }
        });
        // Set after the adapter so that an empty result list shows tv_empty instead of a blank
        // list.
        listView.setEmptyView(findViewById(R.id.tv_empty));
    }

    /**
     * Only builds and shows the confirm dialog; nothing is deleted unless del_tv in that dialog is
     * tapped.
     */
    private void deleteCollection(final AppTeachCollection appTeachCollection) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        View view = LayoutInflater.from(this).inflate(R.layout.msg_del_dialog_view, null);
        TextView del_tv = (TextView) view.findViewById(R.id.del_tv);
        del_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirm dialog closes first, then the request's own OnStart shows the
                // progress dialog.
                dialogBuilder.dismiss();
                deleteAppTeachCollection(appTeachCollection);
            }
        });

        dialogBuilder.setCustomView(view, this);
        dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null).show();
    }

    private void deleteAppTeachCollection(final AppTeachCollection appTeachCollection) {
        AppTeachDeleteCollectionManager manager = new AppTeachDeleteCollectionManager();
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
                // Only the exact reply "1" counts as success; any other text, empty or null, shows
                // the failure toast and keeps the list as it is.
                if (!TextUtils.isEmpty(result) && "1".equals(result)) {
                    Toast.makeText(getBaseContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                    // Reloading goes back through the user-type check and fetches the full list
                    // again.
                    loadCollection();
                } else {
                    Toast.makeText(getBaseContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                }
            }

        });
        // The article id identifies which saved item to remove for this person.
        manager.deleteAppCollection(jyUser.getPersonid(), appTeachCollection.getArticleId());
    }

    class CollectionAdapter extends ArrayAdapter<AppTeachCollection> {
        private LayoutInflater mLayoutInflater;

        public CollectionAdapter(Context context, List<AppTeachCollection> collection) {
            // Resource id 0 is passed because getView inflates its own row layout; the base class
            // only holds the list.
            super(context, 0, collection);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppTeachCollection appTeachCollection = (AppTeachCollection) getItem(position);
            // Recycled rows are reused, and every visible field is rebound below on each call.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.app_collection_item, null);
            }

            ImageView iv_logo = (ImageView) convertView.findViewById(R.id.iv_image);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            ImageLoader.getInstance().displayImage(appTeachCollection.getTitleImage(), iv_logo, EyuApplication.displayOptions(true, true));
            tv_title.setText(appTeachCollection.getTitle());
            String content = appTeachCollection.getContent();
            if (!TextUtils.isEmpty(content)) {
                // Content is parsed as HTML only when non-empty; an empty value leaves the view's
                // earlier text.
                tv_content.setText(Html.fromHtml(content));
            }
            // The content view is hidden for every row, whether or not text was set.
            tv_content.setVisibility(View.GONE);
            tv_type.setText(appTeachCollection.getTypeName());
            // createTime is expected as "yyyy-MM-dd HH:mm:ss" and redisplayed as "MM-dd HH:mm",
            // dropping the year and the seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                tv_time.setText(sdf.format(format.parse(appTeachCollection.getCreateTime())));
            } catch (ParseException | NullPointerException e) {
                tv_time.setText("");
                e.printStackTrace();
            }

            return convertView;
        }

    }

}
