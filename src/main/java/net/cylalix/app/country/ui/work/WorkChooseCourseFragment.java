/*
 * Shows the chapter tree of the selected textbook and, when a chapter's arrow is tapped, launches
 * either guidance creation or exam creation, depending on the type passed to newInstance. The book
 * header opens a bottom sheet. There a book can be selected, which asks the host to load its
 * chapters, or long-pressed and deleted through WorkDelBookManager, which keeps the selected index
 * on the same book. Bundles posted on the EventBus carry flags that refresh the header, the
 * empty-state layout and both adapters. The book list, selected index, chapter nodes and screen
 * height all live in the host WorkCreateHomeworkActivity, which this fragment reads and changes
 * directly.
 */
package net.cylalix.app.country.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.WorkBookBean;
import net.cylalix.app.country.entity.WorkChapterBean;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.WorkDelBookManager;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.work.adapter.WorkChooseCourseAdapter;
import net.cylalix.app.country.widget.tree.Node;
import net.cylalix.app.country.widget.tree.TreeListViewAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkChooseCourseFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key under which newInstance stores the fragment type and onCreate reads it back.
     */
    private static final String FRAGMENT_TYPE="fragment_type";

    /**
     * Chooses what a chapter arrow tap launches: 1 opens guidance creation, 2 opens exam creation,
     * and any other value, including the default 0 when no arguments exist, does nothing.
     */
    private int mFragmentType;

    private OnFragmentInteractionListener mListener;

    private LinearLayout mEmptyLayout;

    private Button mAddBookBtn;

    /**
     * Host activity that owns the shared state (mBookList, mBookIndex, mNodeList, mScreenHeight);
     * every list and dialog here reads it rather than keeping a copy.
     */
    private WorkCreateHomeworkActivity mActivity;

    private RelativeLayout mBookLayout;
    private TextView mBookName;
    private ListView mListView;

    public WorkChooseCourseFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param fragmentType
     *
     * @return A new instance of fragment WorkChooseCourseFragment.
     */
    public static WorkChooseCourseFragment newInstance(int fragmentType) {
        WorkChooseCourseFragment fragment = new WorkChooseCourseFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_TYPE,fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFragmentType=getArguments().getInt(FRAGMENT_TYPE);
        }
        // The cast requires the host to be a WorkCreateHomeworkActivity; any other activity throws
        // ClassCastException here.
        mActivity = (WorkCreateHomeworkActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.work_choose_course_fragment, container, false);
        initViews(view);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails fast at attach time instead of on
        // first use.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // Registered in onAttach and unregistered in onDetach, so onEventMainThread only receives
        // Bundles while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        EventBus.getDefault().unregister(this);
    }


    private WorkChooseCourseAdapter mAdapter;

    private void initViews(View view){
        mEmptyLayout= (LinearLayout) view.findViewById(R.id.layout_empty);
        mAddBookBtn= (Button) view.findViewById(R.id.btn_add_book);

        mBookLayout= (RelativeLayout) view.findViewById(R.id.layout_book);
        mBookName= (TextView) view.findViewById(R.id.tv_book_name);

        mBookLayout.setOnClickListener(this);

        mAddBookBtn.setOnClickListener(this);

        mListView= (ListView) view.findViewById(R.id.listView);

        // Builds the chapter list once from whatever nodes the host already holds; later chapter
        // loads rebuild it through the refresh event.
        refreshCourseAdapter();

    }

    private void refreshCourseAdapter(){
        try {
            // A fresh adapter is created on every call so the tree reflects the host's current
            // mNodeList; the constructor declares IllegalAccessException, which is caught below.
            mAdapter = new WorkChooseCourseAdapter<>(mListView, getActivity(), mActivity.mNodeList, 0);

            mAdapter.setOnBtnClickListener(new WorkChooseCourseAdapter.OnBtnClickListener() {
                @Override
                public void onArrowClicked(Node node, int position) {
                    WorkChapterBean workChapterBean = (WorkChapterBean) node.getObject();
                    String chapterId = workChapterBean.getChapterId();
                    String chapterPid = workChapterBean.getChapterPid();
                    String chapterName = workChapterBean.getChapterTitle();
                    String isLeaf = workChapterBean.getIsLeaf();

                    // The chapter belongs to the book at mBookIndex, so textbook and subject
                    // details come from that entry.
                    WorkBookBean workBookBean = mActivity.mBookList.get(mActivity.mBookIndex);
                    String textbookId = workBookBean.getTextbookId();
                    String textbookName = workBookBean.getTextbookName();
                    String subjectId = workBookBean.getSubjectId();
                    String subjectName = workBookBean.getSubjectName();
                    if (mFragmentType == 1) {
                        // For guidance, a leaf chapter is replaced by its parent: a leaf with id
                        // "c12" and parent "c1" launches with "c1", while the leaf's own title is
                        // still passed as the name.
                        if(isLeaf.equals("Y")){
                            chapterId=chapterPid;
                        }
                        WorkCreateGuidanceActivity.launchCreateGuidance(getActivity(), chapterId, chapterName,
                                textbookId, textbookName, subjectId, subjectName);
                    } else if (mFragmentType == 2) {
                        String periodId = mActivity.mBookList.get(mActivity.mBookIndex).getPeriodId();
                        // Exam creation instead keeps the chapter's own id and passes leafness as
                        // a boolean, together with the book's period id.
                        WorkExamCreateActivity.launch(getActivity(), periodId, chapterId, isLeaf.equals("Y"), chapterName,
                                subjectId, subjectName,textbookId,textbookName);
                    }
                }
            });
            // Tapping a node row itself triggers no action from this fragment; only the arrow
            // callback above launches anything.
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                }
            });
        }catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Runs even after a caught exception, so the list then shows whatever mAdapter last held.
        mListView.setAdapter(mAdapter);
    }


    /**
     * Deletes a book on the server and, on success, removes it from the host's list and corrects
     * mBookIndex; position is the row index the book had when long-pressed.
     */
    private void delBook(final WorkBookBean bookBean, final int position){
        WorkDelBookManager manager=new WorkDelBookManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                // The progress dialog is only touched while the host is alive, so a callback
                // arriving after the activity finishes does not show a dialog.
                if (mActivity==null||mActivity.isFinishing()){
                    return;
                }
                mActivity.showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
                if (mActivity==null||mActivity.isFinishing()){
                    return;
                }
                mActivity.dismissdialog();
            }

            @Override
            public void OnEnd(String result) {
                // The progress dialog is closed on every response, before the result is checked.
                if (mActivity!=null&&!mActivity.isFinishing()){
                    mActivity.dismissdialog();
                }

                try {
                    // Only a response whose result field equals "000000" counts as success; any
                    // other reply, or a null result, leaves the list and index untouched.
                    if (result!=null&&new JSONObject(result).optString("result").equals("000000")){
                        Log.e("peng","-----------> mActivity.mBookIndex = " + mActivity.mBookIndex + ", position = " + position);
                        mActivity.mBookList.remove(bookBean);
                        // Keeps the selection on the same book: with mBookIndex 2, deleting
                        // position 1 drops the index to 1; deleting the selected book resets to 0
                        // and reloads chapters; deleting a later one changes nothing.
                        if (mActivity.mBookIndex==position){
                            mActivity.mBookIndex = 0;
                            //刷新章节
                            String textbookId=mActivity.mBookList.get(mActivity.mBookIndex).getTextbookId();
                            mActivity.getChapterData(textbookId);

                        }else if (mActivity.mBookIndex>position){
                            mActivity.mBookIndex--;
                        }

                        // The sheet's adapter shares the host list, so notifying it is enough to
                        // drop the row and move the highlight.
                        if (mBookAdapter!=null){
                            mBookAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        manager.send(bookBean.getId());
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add_book:{
                Intent intent=new Intent(getActivity(), WorkAddBookActivity.class);
                startActivity(intent);
            }
                break;
            case R.id.layout_book:
                showSelectBook();
                break;
        }
    }

    /**
     * Builds a bottom action-sheet dialog that lists the host's books, with a close icon and an
     * add-book entry. Tapping a row selects it; long-pressing a row asks for confirmation and then
     * calls delBook.
     */
    public void showSelectBook() {
        final Dialog dialog = new Dialog(getActivity(), R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.work_select_book_layout, null);
        // An oversized minimum width makes the sheet stretch across the whole window width.
        view.setMinimumWidth(10000);

        ImageView closeImg= (ImageView) view.findViewById(R.id.iv_close);
        TextView addBookBtn= (TextView) view.findViewById(R.id.btn_add_book);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog!=null&&dialog.isShowing()) dialog.dismiss();
            }
        });

        addBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), WorkAddBookActivity.class);
                startActivity(intent);
            }
        });

        ListView listView= (ListView) view.findViewById(R.id.listView);

        // The book list is capped at half the host's screen height, and longer lists scroll.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mActivity.mScreenHeight/2 );
        listView.setLayoutParams(lp);

        // Kept in a field so delBook and the isAddBook event can refresh this list while the sheet
        // is open.
        mBookAdapter=new MyBookAdapter(mActivity.mBookList);
        listView.setAdapter(mBookAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen row becomes the selection; chapter data for that book is requested
                // from the host, and the sheet closes.
                mActivity.mBookIndex=position;

                //刷新章节
                String textbookId=mActivity.mBookList.get(position).getTextbookId();
                mActivity.getChapterData(textbookId);

                if (dialog!=null&&dialog.isShowing()) dialog.dismiss();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                //删除教材
                if (mActivity.mBookList.size()==1) return true;

                final WorkBookBean bookBean=mActivity.mBookList.get(position);

                final String bookName=bookBean.getTextbookName();

                final NiftyDialogBuilder dialogBuilder=NiftyDialogBuilder.getInstance(getActivity());
                dialogBuilder.withTitle("删除"+bookName+"？")
                        .withMessage(null)
                        .withDividerColor(null)
                        .withButtonLeftText("取消")
                        .withButtonRightText("删除")
                        .setButtonLeftClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                            }
                        })
                        .setButtonRightClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirmation closes before the request starts, so the
                                // progress dialog from delBook is not stacked under it.
                                dialogBuilder.dismiss();
                                //调用接口
                                delBook(bookBean, position);
                            }
                        })
                        .show();

                return true;
            }
        });


        // Anchors the sheet to the bottom of the screen and lets a tap outside it dismiss it.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp_window = window.getAttributes();
        lp_window.x = 0;
        lp_window.y = -1000;// 新位置Y坐标 0 是居中没有偏移
        lp_window.gravity = Gravity.BOTTOM;

        dialog.onWindowAttributesChanged(lp_window);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();// 显示对话框
    }

    private MyBookAdapter mBookAdapter;


    /**
     * EventBus delivers every posted Bundle here on the main thread; absent keys read as false,
     * and one Bundle may carry both flags.
     */
    public void onEventMainThread(Bundle bundle){
        if (bundle!=null){
            boolean isRefresh=bundle.getBoolean("WorkChapterRefresh");
            if (isRefresh){
                // mBookIndex must be valid for the host's list whenever it is non-empty; an empty
                // list shows the add-book prompt and the empty-state layout.
                if (!mActivity.mBookList.isEmpty()){

                    mBookName.setText(mActivity.mBookList.get(mActivity.mBookIndex).getTextbookName());
                    mEmptyLayout.setVisibility(View.GONE);
                }else {
                    mBookName.setText("添加教材");
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }

                // The chapter tree is rebuilt from the host's node list after either branch, so an
                // empty book list also clears the chapters.
                refreshCourseAdapter();
            }

            // After a book is added, only the empty-state visibility and the open sheet's rows are
            // refreshed; the header text is left as it was.
            boolean isAddBook=bundle.getBoolean("isAddBook");
            if (isAddBook){
                if (!mActivity.mBookList.isEmpty()){
                    mEmptyLayout.setVisibility(View.GONE);
                }else {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
                if (mBookAdapter!=null)mBookAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Adapter for the book sheet that reads the list it was given and the host's mBookIndex on
     * every redraw.
     */
    class MyBookAdapter extends BaseAdapter {

        private List<WorkBookBean> list;
        private LayoutInflater mInflater;

        public MyBookAdapter(List<WorkBookBean> mBookList) {
            // Stores the host's list itself rather than a copy, so additions and removals made
            // through mActivity show up after notifyDataSetChanged.
            list=mBookList;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id, since books have no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag; only new rows are inflated.
            if (convertView == null) {

                holder=new ViewHolder();
                convertView = mInflater.inflate(R.layout.work_select_book_listview_item, null);

                holder.bookTv= (TextView) convertView.findViewById(R.id.tv_book_name);

                // 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后用。
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.bookTv.setText(list.get(position).getTextbookName());

            // The row at the host's selected index is drawn in the highlight colour and all others
            // in the normal colour, so a changed mBookIndex shows up on the next redraw.
            if (position==mActivity.mBookIndex){
                holder.bookTv.setTextColor(Color.parseColor("#45c018"));
            }else{
                holder.bookTv.setTextColor(Color.parseColor("#212121"));
            }

            return convertView;
        }

        class ViewHolder{
            TextView bookTv;
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
