/*
 * Shows the signed-in user's principal and teacher contacts in a pinned list with a letter index.
 * initUI shows a progress dialog, wires the row-click and reload listeners, and starts
 * ContactTask, which reads a cached ContactEducator in the background. The cached data is rendered
 * first, and a network fetch follows when the cache is missing or older than three hours.
 * loadNetContact posts the person id, type "3" and an optional user type; a parsable reply is
 * passed to setupUI, and a failed or unparsable one shows a retry prompt on the empty view.
 * setupUI rebuilds the rows and section positions on each call, so a network result replaces the
 * cached list.
 */
package net.cylalix.app.country.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.entity.ContactEducator;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.contact.adapter.PinnedHeaderAdapter;
import net.cylalix.app.country.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.country.ui.settings.UserInfoActivity;
import net.cylalix.app.country.widget.EmptyView;
import net.cylalix.app.country.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

public class TeacherActivity extends BaseActivity {

    private ImageButton leftBtn;

    /** 标题 */
    private TextView title;

    private PinnedSectionListView sectionlistview;

    /**
     * Null until setupUI first runs; onFailure checks this to decide whether anything is on
     * screen.
     */
    private PinnedHeaderAdapter contactAdapter;

    private EmptyView empty_view;

    /**
     * Flattened rows, section headers included; cleared at the start of each setupUI.
     */
    private List<Contact> newContact = new ArrayList<Contact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_contact_view);
        initUI();
    }

    private void initUI() {
        // The dialog is dismissed either by setupUI or by the network failure paths.
        showDialog();
        findViewById(R.id.contact_ti_parent).setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText("教师");
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);
        sectionlistview = (PinnedSectionListView) findViewById(R.id.pinsectionlistview);
        sectionlistview.setShadowVisible(false);
        sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Header rows are Contact objects too, so the cast holds for them. The principal
                // header gets only a letter and a name in setupUI, no person id.
                Contact contactItem = (Contact) parent.getAdapter().getItem(
                        position);
                String personId = contactItem.getPersonId();
                if (!TextUtils.isEmpty(personId)) {
                    if (personId.equals(EyuPreference.I().getPersonId())) {
                        Intent intent = new Intent(TeacherActivity.this,
                                UserInfoActivity.class);
                        startActivity(intent);
                    } else {
                        User contact = new User();
                        contact.setPersonId(contactItem.getPersonId());
                        contact.setName(contactItem.getName());
                        contact.setMobnum(contactItem.getMobnum());
                        contact.setUserType(contactItem.getUserType());
                        Intent intent = new Intent(TeacherActivity.this,
                                OtherUserInfoActivity.class);
                        intent.putExtra("user", contact);
                        startActivity(intent);
                    }
                }

            }
        });
        empty_view = (EmptyView) findViewById(R.id.empty_view);
        empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {

            @Override
            public void onLoad() {
                // The reload button retries only the network; the cache is not read again.
                loadNetContact();
            }
        });
        new ContactTask().execute();

    }

    private void loadNetContact() {
        AjaxParams params = new AjaxParams();
        params.put("personId", EyuPreference.I().getPersonId());
        params.put("type", "3");
        // The cached user object is optional; userType is sent only when it exists.
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        if (user != null) {
            params.put("userType", user.getUsertype());
        }

        FinalHttp http = new FinalHttp();
        // Timeout of 60000 ms, i.e. one minute.
        http.configTimeout(60000);
        http.post("http://open.platform.example/edu_messenger/UserData/getUserData",
                params, new AjaxCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String t) {
                        Log.d(t);
                        if (!TextUtils.isEmpty(t)) {
                            ContactEducator ce = ContactEducator.parseJson(t);
                            if (ce != null) {
                                // Returning here skips the failure handling below; setupUI
                                // dismisses the dialog itself.
                                setupUI(ce);
                                return;
                            }
                        }
                        dismissdialog();

                        // The response was empty or unparsable; the empty view is still visible
                        // here when no contacts are shown.
                        if (empty_view != null) {
                            if (empty_view.getVisibility() == View.VISIBLE) {
                                empty_view.setRefreshVisiblity(View.VISIBLE);
                                empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                            String strMsg) {
                        dismissdialog();
                        // The retry prompt appears only when nothing is listed, so a list already
                        // loaded from the cache stays visible after a network error.
                        if (contactAdapter == null || contactAdapter.getCount() == 0) {
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.setRefreshVisiblity(View.VISIBLE);
                            empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
                        }
                    }
                });

    }

    private class ContactTask extends AsyncTask<Void, Integer, ContactEducator> {

        @Override
        protected ContactEducator doInBackground(Void... params) {
            // The cached object is read off the main thread; onPostExecute then runs on the UI
            // thread.
            ContactEducator contact = (ContactEducator) EyuApplication.I.readObject(ContactEducator.key());
            return contact;
        }

        @Override
        protected void onPostExecute(ContactEducator result) {
            if (result != null) {
                setupUI(result);
            }
            // Reload from the network when there is no cache or it is older than three hours
            if (result == null || !EyuApplication.I.isExistDataCache(ContactEducator.key(), 3 * 60 * 60 * 1000L)) {
                loadNetContact();
            }
        }

    }

    private void setupUI(ContactEducator ce) {
        dismissdialog();
        newContact.clear();
        List<Contact> principalList = ce.getmPrincipalList();
        List<Contact> teacherList = ce.getmTeacherList();
        List<Contact> ohterList = ce.getmOtherList();
        // The "other" contacts are merged into the teacher list, mutating ce's list, then sorted
        // so contacts with the same letter end up adjacent.
        teacherList.addAll(ohterList);
        Collections.sort(teacherList, ContactEducator.comparator);
        List<Integer> sectionPos = new ArrayList<Integer>();

        // pre tracks the current section's header. When principals exist it is a synthetic "#"
        // row, so a teacher whose letter is "#" joins the principal section.
        Contact pre = new Contact();
        if (principalList != null && principalList.size() > 0) {
            pre.setZimu("#");
            pre.setName("校长");

            newContact.add(pre);
            sectionPos.add(newContact.indexOf(pre));
            newContact.addAll(principalList);
        }
        // Example: principal P1 and teachers A1, A2, B1 give rows [pre, P1, A1, A1, A2, B1, B1]
        // and sectionPos [0, 2, 5].
        for (Contact t : teacherList) {
            if (pre != null && pre.getZimu() != null
                    && pre.getZimu().equals(t.getZimu())) {
                newContact.add(t);
            } else {
                // First contact of a new letter: added once as section header, once as item
                newContact.add(t);
                sectionPos.add(newContact.indexOf(t));
                newContact.add(t);
                pre = t;
            }
        }
        contactAdapter = new PinnedHeaderAdapter(this, newContact, sectionPos, false);
        sectionlistview.setAdapter(contactAdapter);

        // When the list is empty, a "no contacts" tip is shown with the refresh button hidden.
        if (contactAdapter.getCount() > 0) {
            empty_view.setVisibility(View.GONE);
        } else {
            empty_view.setVisibility(View.VISIBLE);
            empty_view.stopAnimation();
            empty_view.setRefreshVisiblity(View.GONE);
            empty_view.setTip("暂无联系人");
        }

        // The index bar gets the same rows and section positions, so tapping a letter jumps to the
        // matching header.
        IndexBarView indexbarView = (IndexBarView) findViewById(R.id.indexbar);
        indexbarView.setData(sectionlistview, newContact, sectionPos);
        sectionlistview.setIndexbarView(indexbarView);
    }
}
