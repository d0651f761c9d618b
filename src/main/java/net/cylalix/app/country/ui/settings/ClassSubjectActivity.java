/*
 * Shows a read-only list of class and subject pairs passed in through the launching intent's
 * "teachesubjectlist" string extra. onCreate parses that string with TeacheSubjectlistManager,
 * drops repeated entries while keeping first-seen order, and hands the result to the inner
 * ClassSubjectAdapter, which fills one row per entry with the class name and subject name. The
 * back button only finishes the activity.
 */
package net.cylalix.app.country.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.TeacheSubject;
import net.cylalix.app.country.manager.TeacheSubjectlistManager;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

public class ClassSubjectActivity extends SwipeBackActivity{
	private ImageButton leftBtn;  
	private ListView listView;
	private String teachesubjectlist;
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.settings_class_subject_activity);
    	leftBtn= (ImageButton) findViewById(R.id.leftBtn); 
    	leftBtn.setVisibility(View.VISIBLE);
    	title = (TextView) findViewById(R.id.title);
        title.setText("班级/科目");
    	leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	listView = (ListView) findViewById(R.id.listView1);
    	// When the extra is missing or empty, no adapter is set and the list stays blank.
    	teachesubjectlist = getIntent().getStringExtra("teachesubjectlist");
    	if(!TextUtils.isEmpty(teachesubjectlist)){
			List<TeacheSubject> teacheSubjects = TeacheSubjectlistManager.paserTeachesubjects(teachesubjectlist);
			/**
			 * 界面显示的去掉重复的项
			 */
			List<TeacheSubject> tempTeacheSubjects = new ArrayList<TeacheSubject>();
			// contains() compares with TeacheSubject's equals, so an entry counts as repeated only
			// by that method; for example parsed entries A, B, A yield A, B.
			for (int nIndex = 0; nIndex < teacheSubjects.size(); nIndex++) {
				TeacheSubject teacheSubject=teacheSubjects.get(nIndex);
			    if (!tempTeacheSubjects.contains(teacheSubject)) {
			    	tempTeacheSubjects.add(teacheSubject);
			    }
			}
	        listView.setAdapter(new ClassSubjectAdapter(getBaseContext(),tempTeacheSubjects));
    	}
    }
    
    private TextView title;

    /**
     * Binds each TeacheSubject to a class_subject_item row; resource id 0 goes to the superclass
     * because getView inflates and fills rows itself instead of using ArrayAdapter's default text
     * binding.
     */
    class ClassSubjectAdapter extends ArrayAdapter<TeacheSubject> {
        private LayoutInflater mInflater;

        public ClassSubjectAdapter(Context context, List<TeacheSubject> objects) {
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TeacheSubject teacheSubject = getItem(position);
            // A recycled row already holds both TextViews, so only a fresh row is inflated; both
            // texts are set every time so values from an earlier position never remain.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.class_subject_item, null);
            }
            TextView tv_class = (TextView) convertView.findViewById(R.id.tv_class);
            TextView tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
            tv_class.setText(teacheSubject.getClassname());
            tv_subject.setText(teacheSubject.getSubjectname());

            return convertView;
        }
    }
}
