/*
 * Lists groups and discussion groups under pinned section headers so the user can tick them as
 * picks inside ChooseContactActivity. newInstance hands out one shared instance until
 * onDestroyView clears it. onActivityCreated registers for EventBus events and calls initUI, which
 * binds an adapter to newContact and sectionPos and starts a GroupTask. The task reads Group rows
 * from the local database, sometimes after posting a MsgGroupTask and waiting, and passes them to
 * setupUI, which refills both lists in place and notifies the adapter. Ticks are written straight
 * into the host's setList, and entries that are also in its defaultList cannot be unticked.
 */
package net.cylalix.app.country.ui.contact;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.db.GroupDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.task.MsgGroupTask;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.ui.BaseFragment;
import net.cylalix.app.country.ui.contact.adapter.GroupChooseAdapter;
import net.cylalix.app.country.utils.HanziConver;
import net.cylalix.app.country.widget.EmptyView;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

public class ChooseGroupFragment extends BaseFragment {

    private GroupChooseAdapter contactAdapter;
    private PinnedSectionListView sectionlistview;
    private EmptyView empty_view;

    /**
     * Both are taken from the host in initUI and remain null when the host is not a
     * ChooseContactActivity; the click handler only touches them for that host.
     */
    List<Contact> setList = null;
    List<Contact> defaultList = null;


    /**
     * The adapter shares these lists by reference, and setupUI mutates them in place, so they must
     * not be reassigned.
     */
    List<Integer> sectionPos = new ArrayList<Integer>();
    List<Contact> newContact = new ArrayList<Contact>();

    /**
     * Cached instance returned by newInstance; onDestroyView resets it so the next call builds a
     * new one.
     */
    private static ChooseGroupFragment fragment;

    public static ChooseGroupFragment newInstance() {
        if (fragment == null) {

            fragment = new ChooseGroupFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", "群组");
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here and unregistered in onDestroyView, once per view lifetime.
        EventBus.getDefault().register(this);
        initUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initUI later finds the list and the empty view in it through
        // getView.
        View view = inflater.inflate(R.layout.tab_contact_view, null);
        return view;
    }

    public void onEventMainThread(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        String broadcast = bundle.getString("broadcast");
        if (TextUtils.isEmpty(broadcast)) {
            return;
        }

        // 群组广播：相关动作后重新加载群列表
        if (broadcast.equals("net.cylalix.app.eyu.broadcast.Group")) {
            int action = bundle.getInt("action");
            // Only actions 1 and 9 reload here; execute() with no argument makes GroupTask read
            // the database at once, without posting a request or waiting.
            switch (action) {
                case 1:
                case 9:
                    GroupTask gTask = new GroupTask();
                    gTask.execute();
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        fragment = null;
        super.onDestroyView();
    }

    private void initUI() {
        Activity activity = getActivity();
        if(activity instanceof ChooseContactActivity) {
            setList = ((ChooseContactActivity) activity).getSetList();
            defaultList = ((ChooseContactActivity) activity).getDefaultList();
        }

        sectionlistview = (PinnedSectionListView) getView().findViewById(R.id.pinsectionlistview);
        if(Build.BRAND.equalsIgnoreCase("meizu")){
            sectionlistview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        sectionlistview.setShadowVisible(false);
        sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Contact item = (Contact) parent.getAdapter().getItem(position);
                Activity activity = getActivity();
                if(activity instanceof ChooseContactActivity) {
                    // The row's ViewHolder carries the checkbox, so a tick updates the visible row
                    // without rebinding the adapter.
                    GroupChooseAdapter.ViewHolder holder = (GroupChooseAdapter.ViewHolder) view.getTag();
                    if(holder.cb.isChecked()){
                        // A ticked item is unticked and removed from setList only if it is not in
                        // defaultList; contains and remove rely on Contact's equals.
                        if(defaultList.size() == 0 || !defaultList.contains(item)){
                            setList.remove(item);
                            holder.cb.setChecked(false);
                        }
                    }else{
                        int state = ((ChooseContactActivity) activity).getState();
                        // In state 2 at most three picks are allowed: with setList holding 3, a
                        // tap only shows the toast, while with 2 the item is added and the size
                        // becomes 3. Other states have no cap here.
                        if(setList.size()>2 && state == 2){
                            Toast.makeText(getActivity(),"一次转发至多3个对象",Toast.LENGTH_SHORT).show();
                        }else{
                            setList.add(item);
                            holder.cb.setChecked(true);
                        }
                    }
                }
            }
        });

        // Bound once to the shared lists; setupUI later refills them and calls
        // notifyDataSetChanged.
        contactAdapter = new GroupChooseAdapter(getActivity(), newContact, sectionPos);
        sectionlistview.setAdapter(contactAdapter);

        empty_view = (EmptyView) getView().findViewById(R.id.empty_view);
        empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {
            @Override
            public void onLoad() {

                GroupTask task = new GroupTask();
                // A retry passes 8, so GroupTask posts a group request and sleeps 8 seconds before
                // reading; the first load below passes nothing and reads at once.
                task.execute(8l);
            }
        });
        empty_view.startAnimation();
        GroupTask task = new GroupTask();
        task.execute();
    }

    private void setupUI(List<Group> list) {
        // A load that finishes after the fragment has left its activity changes nothing.
        if(getActivity() == null || isDetached()){
            return;
        }
        newContact.clear();
        sectionPos.clear();

        List<Contact> gList = new ArrayList<Contact>();
        List<Contact> dList = new ArrayList<Contact>();
        HanziConver inst = HanziConver.getInst(EyuApplication.I);
        for (Group g : list) {
            Contact item = new Contact();
            String name = g.getGroupName();
            String personId = g.getGroupId();
            int isGroup = 1;
            boolean isOpen = g.getIsOpen();
            String sectionName = "我的群";
            if (!isOpen) {
                sectionName = "讨论组";
            }
            // The stored pinYin and zimu come from the section title, so all rows in one section
            // share them.
            String pinYin = inst.getPinYinFromFile(sectionName)[0].toUpperCase(Locale.getDefault());
            String zimu = pinYin;
            if (pinYin.length() > 0) {
                zimu = pinYin.substring(0, 1);
            }
            String photo = g.getPhoto();
            String state = g.getState();

            item.setName(name);
            item.setPinYin(pinYin);
            item.setZimu(zimu);
            item.setPersonId(personId);
            item.setIsGroup(isGroup);
            item.setIsOpen(isOpen);
            item.setPhoto(photo);
            item.setState(state);

            if (isOpen) {
                // 我的群
                gList.add(item);
            } else {
                // 讨论组
                dList.add(item);
            }
        }

        sectionPos.clear();
        newContact.clear();

        if (gList.size() > 0) {

            // Each non-empty section gets a header Contact holding only a zimu and a name, and its
            // position goes into sectionPos for pinning. Example: two open groups and one
            // discussion group give [header g, g1, g2, header d, d1] with sectionPos [0, 3].
            Contact g = new Contact();
            g.setZimu("g");
            g.setName("我的群");
            newContact.add(g);
            sectionPos.add(newContact.indexOf(g));
            newContact.addAll(gList);
        }

        if (dList.size() > 0) {

            Contact d = new Contact();
            d.setZimu("d");
            d.setName("讨论组");
            newContact.add(d);
            sectionPos.add(newContact.indexOf(d));
            newContact.addAll(dList);
        }

        contactAdapter.notifyDataSetChanged();
        // The empty view is hidden when the adapter reports rows and shown otherwise, and its
        // animation is then stopped.
        if (contactAdapter.getCount() > 0) {
            empty_view.setVisibility(View.GONE);
        } else {
            empty_view.setVisibility(View.VISIBLE);
        }
        empty_view.stopAnimation();
    }

    /**
     * With a value, the background step first posts a MsgGroupTask and sleeps that many seconds
     * before the query; with none, it queries at once.
     */
    private class GroupTask extends AsyncTask<Long, Integer, List<Group>> {

        @Override
        protected void onPreExecute() {
            if(empty_view != null){
                empty_view.startAnimation();
            }
        }

        @Override
        protected List<Group> doInBackground(Long... params) {
            if (params != null && params.length > 0) {
                Log.e("开始获取群组列表");
                MsgGroupTask task = new MsgGroupTask(getActivity(), 1);
                task.postMsg();
                try {
                    // An interrupted wait is only printed, and the query still runs.
                    TimeUnit.SECONDS.sleep(params[0]);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            GroupDao groupsDao = daoSession.getGroupDao();

            QueryBuilder<Group> gQb = groupsDao.queryBuilder();
            // Keeps open groups or those with Often equal to 1, with open groups sorted first.
            gQb.where(gQb.or(GroupDao.Properties.IsOpen.eq(true),GroupDao.Properties.Often.eq(1)));
            gQb.orderDesc(GroupDao.Properties.IsOpen);
            List<Group> list = gQb.list();
            return list;
        }

        @Override
        protected void onPostExecute(List<Group> result) {
            if(isDetached()){
                return;
            }
            if (empty_view != null && empty_view.getVisibility() == View.VISIBLE) {
                empty_view.stopAnimation();
            }
            // A null or empty result leaves the list and the empty view as they were, apart from
            // the stopped animation.
            if (result != null && result.size() > 0) {
                setupUI(result);
                empty_view.setVisibility(View.GONE);
            }
        }
    }
}
