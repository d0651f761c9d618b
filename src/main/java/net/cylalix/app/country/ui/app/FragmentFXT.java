/*
 * Shows the resources of one knowledge point of a teaching plan and lets the user push the ones
 * not yet pushed. onActivityCreated takes the plan and position from the arguments and reads the
 * user. loadFxt is called from outside; it fetches a Knowledge through TeachKnowManager and hands
 * it to setupView, which fills the list and sets up the send button. onClick joins the ids of
 * unpushed entries and sends them through PushResourceManager. Both requests share one
 * ProgressDialog, and loadFxt needs onViewCreated and onActivityCreated to have run first, because
 * its callbacks use the views and the plan.
 */
package net.cylalix.app.country.ui.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.adapter.AppSynAdapter;
import net.cylalix.app.country.entity.AppKnowledges;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.Knowledge;
import net.cylalix.app.country.entity.ResourceEntity;
import net.cylalix.app.country.entity.TeachPlan;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.PushResourceManager;
import net.cylalix.app.country.manager.TeachKnowManager;

public class FragmentFXT extends Fragment implements View.OnClickListener{
	
	private ProgressDialog dialog;
	private ListView listView;
	private Button btnSend;
	private TeachPlan teachPlan; 
	private int pos;
	private List<ResourceEntity> resourceEntities;
	/**
	 * Becomes true only in OnEnd. After OnError the next loadFxt call retries, while after any
	 * OnEnd, even one with a null result, later calls do nothing.
	 */
	private boolean isLoad = false;
	private JyUser jyUser;
	/**
	 * Attaches no arguments, so the caller must set a Bundle holding "teachPlan" and "position":
	 * onActivityCreated reads both from getArguments().
	 */
	public static FragmentFXT newInstance(){
		FragmentFXT fragmentFXT=new FragmentFXT();
		return fragmentFXT;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		Bundle bundle = getArguments();
		teachPlan = (TeachPlan)bundle.getSerializable("teachPlan");
		pos = bundle.getInt("position");
	}
	
	public void loadFxt(){
		if(isLoad == false){
			TeachKnowManager manager = new TeachKnowManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<Knowledge>() {
				@Override
				public void OnStart() {
					showDialog();
				}
	
				@Override
				public void OnError(String error) {
					dismissdialog();
					if(!TextUtils.isEmpty(error)){
						Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
					}
				}
	
				@Override
				public void OnEnd(Knowledge result) {
					isLoad = true;
					dismissdialog();
					if(result != null){
						setupView(result);
					}else{
						btnSend.setVisibility(View.GONE);
					}
				}
			});
			// Requests with "1", the knowledge point number of entry pos, and "3". The entry is
			// cast to AppKnowledges to read that number, so pos must be in range for
			// getAppKnowledges().
			manager.loadKnow("1",((AppKnowledges) teachPlan.getAppKnowledges().get(pos)).getKnowledgePointNo(), "3");
		}
	}

	private void setupView(Knowledge result) {
		resourceEntities = result.getResourceList();
		// A null or empty resource list only hides the button; no adapter is set on the list.
		if(resourceEntities == null || resourceEntities.size() == 0){
			btnSend.setVisibility(View.GONE);
		}else{
			btnSend.setVisibility(View.VISIBLE);
			AppSynAdapter adapter = new AppSynAdapter(getActivity(), resourceEntities);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ResourceEntity resourceEntity = (ResourceEntity)parent.getAdapter().getItem(position);
					// String.endsWith is case-sensitive: "a.mp4" opens EduPlayer, while "a.MP4" or
					// "a.pdf" opens OnlinePreViewActivity. Either way the entity is passed in the
					// "res" extra.
					if(resourceEntity.getResourceName().endsWith("mp4")){
						Intent intent = new Intent(getActivity(),EduPlayer.class);
						intent.putExtra("res", resourceEntity);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(),OnlinePreViewActivity.class);
						intent.putExtra("res", resourceEntity);
						startActivity(intent);
					}
				}
			});
			// Counts entries with status 1. When all of them have it, the button stays visible but
			// gray, disabled and labelled app_has_push. For example, statuses 1,1,1 give 3 of 3
			// and disable it, while 1,0,1 give 2 of 3 and fall through to the usertype check.
			int count = 0;
            for (int i = 0; i < resourceEntities.size(); i++) {
                ResourceEntity res = resourceEntities.get(i);
                if(res.getStatus()==1){
                    count++;
                }
            }
            if(count == resourceEntities.size()){
                btnSend.setVisibility(View.VISIBLE);
                btnSend.setBackgroundResource(R.drawable.gray_corner_btn);
                btnSend.setEnabled(false);
                btnSend.setText(R.string.app_has_push);
            }else if("1".equals(jyUser.getUsertype())){
            	btnSend.setVisibility(View.VISIBLE);
            }else{
            	btnSend.setVisibility(View.GONE);
            }
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View cView = inflater.inflate(R.layout.app_fragment_fxt, null);
		return cView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView)view.findViewById(R.id.listView1);
		btnSend = (Button)view.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
	}
	
	/**
	 * 加载对话框
	 */
	protected void showDialog() {
		// The dialog is created lazily and reused by the load and push requests. The isShowing
		// check keeps show from running again when a second request starts while the dialog is
		// still up.
		if(dialog == null) {
			dialog = new ProgressDialog(getActivity());
		}
		dialog.setMessage("加载中...");
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * 隐藏对话框
	 */
	protected void dismissdialog() {
		if(dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Before setupView has stored a list there is nothing to send, so the click is ignored.
		if(resourceEntities != null){
			StringBuffer sb = new StringBuffer();
			// Only ids of entries with status 0 are sent, joined by commas.
			for (int i = 0; i < resourceEntities.size(); i++) {
		        ResourceEntity res = resourceEntities.get(i);
				if(res.getStatus()==0){
					// Puts a comma before every id but the first: ids 5 (status 0), 6 (status 1)
					// and 9 (status 0) give "5,9".
					if(sb.length() > 0){
						sb.append(",");
					}
					sb.append(resourceEntities.get(i).getId());
				}
			}
			PushResourceManager manager = new PushResourceManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
				
				@Override
				public void OnStart() {
					showDialog();
				}
		
				@Override
				public void OnError(String error) {
					if(!TextUtils.isEmpty(error)){
						dismissdialog();
						Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
					}
				}
		
				@Override
				public void OnEnd(String result) {
					dismissdialog();
					// Only the reply "1" counts as success; any other string, or null, shows the
					// failure toast.
					if("1".equals(result)){
						Toast.makeText(getActivity(), R.string.app_push_notice_success, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity(), R.string.app_push_notice_failed, Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Account and password are read from preferences at click time and sent with the id
			// string and the plan's begin and end strings.
			String account = EyuPreference.I().getAccount();
	        String password = EyuPreference.I().getPwd();
			manager.push(sb.toString(),teachPlan.getBeginStr(),teachPlan.getEndStr(), account, password);
		}
	}
}
