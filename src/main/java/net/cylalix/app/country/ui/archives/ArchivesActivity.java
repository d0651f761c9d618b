/*
 * Lists shows from ArchivesSchoolShowManager and opens ArchivesDetailActivity for a tapped row.
 * onCreate sets up the list, its empty view and the row click, then loadShows requests the first
 * page. The request uses fields of the cached JyUser and the stored area code. ShowAdapter builds
 * each row, and tapping the publisher name in a row opens ArchivesGroupUpActivity for that show.
 */
package net.cylalix.app.country.ui.archives;

import android.content.Context;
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

import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.ArchivesShow;
import net.cylalix.app.country.entity.ArchivesShowList;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ArchivesSchoolShowManager;
import net.cylalix.app.country.ui.archives.views.ArchivesTemplate;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/** 班级秀：本校的秀，点一条看详情，点发布人看他的成长记录 */
public class ArchivesActivity extends SwipeBackActivity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_activity);
        ((TextView) findViewById(R.id.title)).setText("班级秀");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The show is taken from the adapter, so the one opened matches the tapped row.
                ArchivesDetailActivity.launch(ArchivesActivity.this, (ArchivesShow) parent.getAdapter().getItem(position));
            }
        });
        loadShows();
    }

    private void loadShows() {
        ArchivesSchoolShowManager manager = new ArchivesSchoolShowManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesShowList>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
                // A null or empty error closes the dialog without a toast.
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(ArchivesShowList result) {
                dismissdialog();
                // Each level of showMap and its datas is checked. A reply missing any of them
                // leaves the list without an adapter and the empty view showing.
                if (result != null && result.getShowMap() != null && result.getShowMap().getDatas() != null) {
                    listView.setAdapter(new ShowAdapter(ArchivesActivity.this, result.getShowMap().getDatas()));
                }
            }
        });
        // The user object comes from the object cache under "eyu.user". Its org id, user type and
        // platform code go into the request, with the "user.areacode" preference, which defaults
        // to an empty string.
        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        // Only page 1 is requested, sized by APP_COUNT_PER_PAGE, and no later pages are fetched
        // here. The second argument is passed as null.
        manager.schoolShow(jyUser.getOrgid(), null, jyUser.getUsertype(),
                EyuPreference.I().getString("user.areacode", ""), jyUser.getPlatformCode(), 1,
                AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE);
    }

    /**
     * Reuses convertView and rebinds every field on each call, hiding tv_tag, tv_comment and
     * tv_more, which this list does not fill. Resource id 0 goes to the super constructor because
     * getView inflates archives_item_word itself.
     */
    private static class ShowAdapter extends ArrayAdapter<ArchivesShow> {

        ShowAdapter(Context context, List<ArchivesShow> shows) {
            super(context, 0, shows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.archives_item_word, parent, false);
            }
            final ArchivesShow show = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_date)).setText(
                    DateUtil.getArchivesDateStr(getContext(), show.getPublishDate()));
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            // The name shown is ArchivesGroupUpActivity.firstOf applied to the publisher name, the
            // same form the detail header uses.
            tvName.setText(ArchivesGroupUpActivity.firstOf(show.getPublisherName()));
            // A new listener is set on every bind, so a recycled row opens the show it currently
            // displays. Because the name view handles its own click, tapping it does not trigger
            // the row's item click.
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArchivesGroupUpActivity.launch(getContext(), show);
                }
            });
            // The row background is chosen by ArchivesTemplate.getItemTemplate from the show's
            // journey template.
            convertView.findViewById(R.id.layout_template).setBackgroundResource(
                    ArchivesTemplate.getItemTemplate(show.getJourneyTemplate()));
            convertView.findViewById(R.id.tv_tag).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.tv_log)).setText(show.getPublishContent());
            convertView.findViewById(R.id.tv_comment).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_more).setVisibility(View.GONE);
            return convertView;
        }
    }
}
