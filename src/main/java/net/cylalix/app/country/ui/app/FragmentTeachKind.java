/*
 * Loads teaching categories from the network and shows them in a grid, opening
 * AppTeachListActivity for the tapped one. onViewCreated runs before onActivityCreated, so
 * gridView is already set when loadTeachKind sends the request. The OnEnd callback then passes the
 * list to setupView, and the progress dialog methods are inherited from BaseFragment.
 */
package net.cylalix.app.country.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.adapter.AppKindAdapter;
import net.cylalix.app.country.entity.TeachKind;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.AppTeachKindManger;
import net.cylalix.app.country.ui.BaseFragment;

/**
 * 
 * 分类
 */
public class FragmentTeachKind extends BaseFragment {

	private GridView gridView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadTeachKind();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View cView = inflater.inflate(R.layout.app_fragment_kind, null);
		return cView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridView = (GridView)view.findViewById(R.id.gridView1);
	}
	
	
	private void loadTeachKind(){
		AppTeachKindManger manger = new AppTeachKindManger();
		manger.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<TeachKind>>() {
			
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
			public void OnEnd(List<TeachKind> result) {
				dismissdialog();
				// A null result leaves the grid without an adapter.
				if(result != null){
					setupView(result);
				}
			}
		});
		manger.getTeachKind();
	}
	
	private void setupView(List<TeachKind> results){
		AppKindAdapter adapter = new AppKindAdapter(getActivity(), results);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped category's name and id go to the list screen as "title_name" and
				// "kindId".
				TeachKind teachKind = (TeachKind)parent.getAdapter().getItem(position);
				Intent intent = new Intent(getActivity(), AppTeachListActivity.class);
				intent.putExtra("title_name", teachKind.getTypeName());
				intent.putExtra("kindId", teachKind.getTypeId());
				startActivity(intent);
			}
		});
	}
}
