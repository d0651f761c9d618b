/*
 * Runs the screen where a teacher writes a homework item, sets a deadline, attaches pictures,
 * audio or video, and publishes it to one or more classes. Attachments come back as EventBus
 * Bundles after upload; each one adds a resource ID to mResourceIds and a WorkBean to mExtraList,
 * and ExtraAdapter shows that list in a grid. The form can be saved as a draft under the current
 * person ID plus "_homework" and is restored by loadDraftData when the view is built. Publishing
 * runs send, then class selection, then sendWorkMsg, which posts to a main-thread Handler that
 * calls publishHomework. EventBus registration spans onActivityCreated to onDestroyView, so both
 * onEventMainThread handlers only fire while the view exists.
 */
package net.cylalix.app.country.ui.work;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppSave;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.TeacheSubject;
import net.cylalix.app.country.entity.WorkBean;
import net.cylalix.app.country.entity.WorkClassBean;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.CreateHomeworkManager;
import net.cylalix.app.country.manager.TeacheSubjectlistManager;
import net.cylalix.app.country.ui.UseCameraActivity;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.util.Utils;
import net.cylalix.app.country.utils.CustomLengthFilter;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.ActionSheet;
import net.cylalix.app.country.widget.GridViewForScrollView;
import net.cylalix.app.country.widget.SimpleViewHolder;

/**
 * The host must be a WorkCreateHomeworkActivity (cast in onCreate) that also implements
 * OnFragmentInteractionListener (checked in onAttach); otherwise attaching or creating the
 * fragment throws.
 */
public class WorkCreateHomeworkFragment extends Fragment implements View.OnClickListener {
    public static final int HOMEWORK_TYPE_FOR_WORK = 0;//作业
    public static final int HOMEWORK_TYPE_FOR_PIC = 1;//看图
    public static final int HOMEWORK_TYPE_FOR_AUDIO = 2;//听音
    public static final int HOMEWORK_TYPE_FOR_VIDEO = 3;//看视频
    /**
     * Value that onEventMainThread(Bundle) compares against the "upload_status" extra; any other
     * status, or a missing one, is ignored.
     */
    public static String UPLOAD_SUCCESS = "success";
    /**
     * Cap shared by every add path: the camera, voice and video buttons refuse once mExtraList
     * holds this many items, and the gallery picker is passed the remaining room.
     */
    public static final int MAX_ATTACHS = 8;

    /**
     * Starts as HOMEWORK_TYPE_FOR_PIC; changed by the answer-type radio group or a restored draft,
     * and read by changeType when publishing.
     */
    private int workType = 1;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final int PICK_FROM_GALLARY = 2;
    private static final int PICK_FROM_CAMERA = 1;
    private static final int SELECT_MEMBERS = 0;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private WorkCreateHomeworkActivity mActivity;
    private EditText mContentEditText;
    private TextView mDateTextView;
    private Button mSendButton;
    private TextView typeTipTv;
    private RadioGroup answerTypeRG;
    private CheckBox needAnswerCB;
    private CheckBox isOpenCB;
    private int extraImgwidth;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private JyUser mJyUser;

    private ExtraAdapter mExtraAdapter;
    /**
     * Filled by send() from the form and read later by publishHomework, so send must run before
     * the publish request is built.
     */
    String mWorkContent;
    String mWorkFinishTime;

    /**
     * Classes the homework will go to; ClassAdapter adds and removes entries through their
     * checkboxes, and a restored draft may prefill it.
     */
    private List<WorkClassBean> mClassBeans = new ArrayList<>();//班级列表信息
    /**
     * Holds uploaded resource IDs in step with mExtraList: each create*Extra adds to both, and
     * deleteExtra removes from both.
     */
    private List<String> mResourceIds = new ArrayList<>();//已上传附件的资源ID
    /**
     * Attachments shown in the grid; replaced wholesale when a draft is loaded, which is why
     * updateExtraGridView re-points the adapter afterwards.
     */
    private List<WorkBean> mExtraList = new ArrayList<>();

    public WorkCreateHomeworkFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the argument Bundle so they survive re-creation; onCreate reads them
     * back.
     */
    public static WorkCreateHomeworkFragment newInstance(String param1, String param2) {
        WorkCreateHomeworkFragment fragment = new WorkCreateHomeworkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Cast right away; later code calls showDialog, dismissdialog and finish on this activity
        // type.
        mActivity = (WorkCreateHomeworkActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        WindowManager manager = mActivity.getWindowManager();
        // Cell width for the attachment grid: four cells share the screen after three 10dp gaps
        // and two 5dp margins. On a 1080px screen at density 3, margin=15, offset=30,
        // totalOffset=90+30=120, so each cell is floor((1080-120)/4.0)=240px.
        int mWidth = manager.getDefaultDisplay().getWidth();
        int margin = DisplayUtil.dip2px(mActivity, 5);
        int offset = DisplayUtil.dip2px(mActivity, 10);
        int totalOffset = offset * 3 + margin * 2;
        extraImgwidth = (int) Math.floor((mWidth - totalOffset) / 4.0);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.work_create_homework_fragment, container, false);
        // Views must be bound first, because loadDraftData writes the draft straight into them.
        initViews(view);
        loadDraftData();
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
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails fast at attach time rather than leaving onButtonPressed with nothing to call.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subscribes both onEventMainThread handlers; paired with unregister in onDestroyView so
        // events never reach a fragment without views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dispatches by view ID; the camera and video buttons go through showSheetDialog to pick a
     * source, while the voice button goes straight to recording.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_members) {
            chooseMembers();
        } else if (v.getId() == R.id.tv_date) {
            setWorkDate();
        } else if (v.getId() == R.id.btn_camera) {
            showSheetDialog(HOMEWORK_TYPE_FOR_PIC);
        } else if (v.getId() == R.id.btn_voice) {
            // Same attachment cap as showSheetDialog, checked here because voice skips the action
            // sheet. With 8 items the recorder is not opened and a toast is shown.
            if (mExtraList != null && mExtraList.size() < MAX_ATTACHS) {
                AudioRecordActivity.launchToPublish(mActivity, mJyUser.getPersonid());
            } else {
                Toast.makeText(mActivity, "\u6700\u591a\u53ea\u80fd\u4e0a\u4f20" + MAX_ATTACHS + "\u4e2a\u9644\u4ef6", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.btn_video) {
            showSheetDialog(HOMEWORK_TYPE_FOR_VIDEO);
        } else if (v.getId() == R.id.btn_publish) {
            send();
        } else if (v.getId() == R.id.all_lyt) {
        }
    }

    private void initViews(View view) {
        // The logged-in user is read from the application object cache; its person ID is passed to
        // every attachment screen and its subject list feeds class selection.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

        mContentEditText = (EditText) view.findViewById(R.id.et_content);
        mDateTextView = (TextView) view.findViewById(R.id.tv_date);
        answerTypeRG = (RadioGroup) view.findViewById(R.id.rg_answer_type);
        isOpenCB = (CheckBox) view.findViewById(R.id.cb_need_open);
        needAnswerCB = (CheckBox) view.findViewById(R.id.cb_need_answer);
        mSendButton = (Button) view.findViewById(R.id.btn_publish);
        typeTipTv = (TextView) view.findViewById(R.id.tv_type_tip);

        mDateTextView.setOnClickListener(this);
        view.findViewById(R.id.btn_camera).setOnClickListener(this);
        view.findViewById(R.id.btn_voice).setOnClickListener(this);
        view.findViewById(R.id.btn_video).setOnClickListener(this);
        mSendButton.setOnClickListener(this);
        view.findViewById(R.id.all_lyt).setOnClickListener(this);
        // Only the three answer-type buttons change workType; any other checked ID leaves it as
        // is.
        answerTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_video:
                        workType = HOMEWORK_TYPE_FOR_VIDEO;
                        break;
                    case R.id.rb_img:
                        workType = HOMEWORK_TYPE_FOR_PIC;
                        break;
                    case R.id.rb_voice:
                        workType = HOMEWORK_TYPE_FOR_AUDIO;
                        break;
                }
            }
        });

        // The answer-type choice is shown only while an answer is required; changeType ignores
        // workType when this box is unchecked.
        needAnswerCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    answerTypeRG.setVisibility(View.VISIBLE);
                    typeTipTv.setVisibility(View.VISIBLE);
                } else {
                    answerTypeRG.setVisibility(View.GONE);
                    typeTipTv.setVisibility(View.GONE);
                }
            }
        });
        // The same filter instance is reused in the final setFilters call below, so its
        // full-listener stays in effect.
        CustomLengthFilter content_filter = new CustomLengthFilter(600);
        mContentEditText.setFilters(new InputFilter[]{content_filter});
        content_filter.setOnFullListener(new CustomLengthFilter.onFullListener() {
            @Override
            public void isFull() {
                ToastUtil.showToast(mActivity, "\u957f\u5ea6\u8d85\u8fc7300\u4e2a\u5b57");
            }

            @Override
            public void keep(int keep) {
            }
        });
        //禁止输入emoji表情
        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // If any character in the inserted text falls in the emoji surrogate ranges or the
                // symbol block, returning "" drops the whole insertion, so a paste of plain text
                // with one emoji in it is discarded entirely; returning null keeps the input as
                // typed.
                Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(source);
                if (matcher.find()) {
                    return "";
                }
                return null;
            }
        };
        // Replaces the filter array set above, so the final filters are the length filter and the
        // emoji filter together.
        mContentEditText.setFilters(new InputFilter[]{content_filter, emojiFilter});
        GridViewForScrollView extra_gridview = (GridViewForScrollView) view.findViewById(R.id.gv_input_extra);
        // The adapter keeps a reference to mExtraList, not a copy; if that field is later
        // replaced, setExtraList must be called to follow it.
        mExtraAdapter = new ExtraAdapter(mExtraList);
        extra_gridview.setAdapter(mExtraAdapter);
    }

    private void loadDraftData() {
        // Draft key is the person ID plus "_homework"; save and removeCache use the same key, so
        // each user has at most one draft.
        Serializable serializable = EyuApplication.I.readObject(EyuPreference.I().getPersonId() + "_homework");
        if (serializable != null) {
            AppSave appSave = (AppSave) serializable;
            mContentEditText.setText(appSave.getWorkContent());
            needAnswerCB.setChecked(appSave.isNeedAnswer());
            isOpenCB.setChecked(appSave.isOpen());
            setWorkTypeView(appSave.getWorkType());
            setPlanTimeText(appSave.getFinishTime());
            // These three lists replace the fields' initial lists, so the grid, class selection
            // and publish request all work on the restored objects from here on.
            mExtraList = appSave.getWorkBeans();
            mClassBeans = appSave.getClassInfoBeans();
            mResourceIds = appSave.getResourceIds();
            // Needed because the adapter still points at the list created in the field
            // initializer.
            updateExtraGridView();
        } else {
            // With no draft, the deadline shows the default from WorkUtil instead of the
            // placeholder.
            initPlanFinishTime();
        }
    }

    /**
     * 设置默认完成时间
     */
    private void initPlanFinishTime() {
        if (mDateTextView != null) {
            setPlanTimeText(WorkUtil.setDefPlanFinishTime());
        }
    }

    /**
     * Empty or null shows the placeholder string in light grey; any other value is shown verbatim
     * in dark grey.
     */
    @SuppressLint("ResourceAsColor")
    private void setPlanTimeText(String time) {
        if (TextUtils.isEmpty(time)) {
            mDateTextView.setText(R.string.setting_finish_time);
            mDateTextView.setTextColor(0xffcacaca);
        } else {
            mDateTextView.setText(time);
            mDateTextView.setTextColor(0xff353535);
        }
    }

    private void setWorkTypeView(int type) {
        workType = type;
        // Picture and audio select their own buttons; every other value, including
        // HOMEWORK_TYPE_FOR_WORK, checks the video button, whose listener then sets workType to
        // HOMEWORK_TYPE_FOR_VIDEO.
        if (workType == HOMEWORK_TYPE_FOR_PIC) {
            ((RadioButton) answerTypeRG.findViewById(R.id.rb_img)).setChecked(true);
        } else if (workType == HOMEWORK_TYPE_FOR_AUDIO) {
            ((RadioButton) answerTypeRG.findViewById(R.id.rb_voice)).setChecked(true);
        } else {
            ((RadioButton) answerTypeRG.findViewById(R.id.rb_video)).setChecked(true);
        }
    }

    /**
     * 是否保存当前作业
     */
    private void showSaveDialog() {
        // The prompt appears only when there is text or at least one uploaded resource; with
        // neither, nothing is shown and nothing is saved or removed.
        if (!TextUtils.isEmpty(mContentEditText.getText().toString()) || (mResourceIds != null && mResourceIds.size() > 0)) {
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mActivity);
            dialogBuilder.withTitle("\u662f\u5426\u4fdd\u5b58\u5f53\u524d\u4f5c\u4e1a\u5185\u5bb9?").withMessage(null).withDividerColor(null)
                    .withButtonLeftText("\u4e0d\u4fdd\u5b58").withButtonRightText("\u4fdd\u5b58")
                    .withButtonRightTextColor("#3ec05a")
                    .setButtonLeftClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                            removeCache();
                        }
                    }).setButtonRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                    save();
                }
            }).show();
        }
    }

    /**
     * Repeats the emptiness test so an empty form deletes any stored draft instead of writing an
     * empty one.
     */
    private void save() {
        if (TextUtils.isEmpty(mContentEditText.getText().toString()) && (mResourceIds == null || mResourceIds.size() <= 0)) {
            removeCache();
        } else {
            AppSave appSave = new AppSave();
            // Snapshots the deadline as displayed text and the trimmed content, along with the
            // flags, type and the three lists, into one AppSave stored under the per-user key.
            String mWorkFinishTime = mDateTextView.getText().toString();
            String mWorkContent = mContentEditText.getText().toString().trim();
            appSave.setNeedAnswer(needAnswerCB.isChecked());
            appSave.setOpen(isOpenCB.isChecked());
            appSave.setWorkType(workType);
            appSave.setFinishTime(mWorkFinishTime);
            appSave.setWorkContent(mWorkContent);
            appSave.setResourceIds(mResourceIds);
            appSave.setWorkBeans(mExtraList);
            appSave.setClassInfoBeans(mClassBeans);
            EyuApplication.I.saveObject(appSave, EyuPreference.I().getPersonId() + "_homework");
            ToastUtil.showToast(mActivity, "\u5df2\u4fdd\u5b58\u8349\u7a3f");
        }
    }

    /**
     * Deletes the per-user draft; used by the discard button, by save on an empty form, and after
     * a successful publish.
     */
    private void removeCache() {
        EyuApplication.I.delCache(EyuPreference.I().getPersonId() + "_homework");
    }

    /**
     * 选择成员
     */
    private void chooseMembers() {
    }

    /**
     * 设置班级作业完成时间
     */
    @SuppressLint("NewApi")
    private void setWorkDate() {
        // Builds a date and time picker dialog that starts at the current moment; confirming
        // writes the chosen value into the deadline label through getEndTine.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                mActivity);
        View view = View.inflate(
                mActivity,
                R.layout.work_date, null);
        datePicker = (DatePicker) view
                .findViewById(R.id.new_act_date_picker);
        timePicker = (TimePicker) view
                .findViewById(R.id.new_act_time_picker);
        builder.setView(view);

        // Captured once when the dialog opens; the time listener resets to this hour and minute
        // whenever the chosen time falls before now.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), null);

        // 不让其小于当前时间
        Time now = new Time();
        now.setToNow();// 取得系统时间。
        // Blocks past dates in the date picker; past times on today's date are caught by the time
        // listener instead.
        datePicker.setMinDate(now.toMillis(false));

        timePicker.setIs24HourView(true);

        timePicker.setCurrentHour(Integer.valueOf(cal
                .get(Calendar.HOUR_OF_DAY)));
        timePicker.setCurrentMinute(Integer.valueOf(cal
                .get(Calendar.MINUTE)));
        // 日期和时间选择器初始化滑动事件监听

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Compares the full picked date and time, not just the time, so an earlier hour on
                // a later day is allowed.
                if (isLessThanCuttentTime()) {
                    timePicker.setCurrentHour(Integer.valueOf(cal
                            .get(Calendar.HOUR_OF_DAY)));
                    timePicker.setCurrentMinute(Integer.valueOf(cal
                            .get(Calendar.MINUTE)));
                }

            }
        });
        builder.setTitle("\u9009\u53d6\u622a\u6b62\u65f6\u95f4");
        builder.setPositiveButton("\u786e  \u5b9a",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label text written here is what send, save and the publish request
                        // later use as the deadline.
                        setPlanTimeText(getEndTine());
                        dialog.cancel();

                    }

                });

        AlertDialog date_dialog = builder.create();
        date_dialog.show();
    }

    /**
     * Formats the pickers as year-month-day, two spaces, then hour:minute with seconds fixed at
     * ":00"; the month is 0-based in DatePicker, hence the +1.
     */
    private String getEndTine() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
        sb.append("  ");
        sb.append(String.format("%02d:%02d", timePicker.getCurrentHour(),
                timePicker.getCurrentMinute()));
        sb.append(":00");
        return sb.toString();
    }

    /**
     * Returns true only when the picked time parses and is earlier than the current clock; a
     * ParseException leaves the result false.
     */
    private boolean isLessThanCuttentTime() {
        boolean isLess = false;
        String time = getEndTine();
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            if (format.parse(time).getTime() - System.currentTimeMillis() < 0) {
                isLess = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isLess;
    }

    //上传附件选项
    private void showSheetDialog(final int attchType) {
        // The sheet only opens while fewer than MAX_ATTACHS attachments exist; the chosen button
        // index goes to addAttachs with the same attachment type.
        if (mExtraList != null && mExtraList.size() < MAX_ATTACHS) {
            ActionSheet.showSheetByWork(attchType, mActivity, new ActionSheet.OnActionSheetSelected() {
                @Override
                public void onClick(int whichButton) {
                    addAttachs(attchType, whichButton);
                }
            }, null);
        } else {
            Toast.makeText(mActivity, "\u6700\u591a\u53ea\u80fd\u4e0a\u4f20" + MAX_ATTACHS + "\u4e2a\u9644\u4ef6", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For pictures, button 0 opens the camera and 1 the gallery; for video, 0 records and 1 picks
     * an existing file; audio ignores the index. Other indexes do nothing.
     */
    private void addAttachs(int attchType, int whichButton) {
        if (HOMEWORK_TYPE_FOR_PIC == attchType) {
            if (whichButton == 0) {
                openImageCaptureMenu();
            } else if (whichButton == 1) {
                openCustomGallery();
            }
        } else if (HOMEWORK_TYPE_FOR_AUDIO == attchType) {
            AudioRecordActivity.launchToPublish(mActivity, mJyUser.getPersonid());
        } else if (HOMEWORK_TYPE_FOR_VIDEO == attchType) {
            if (whichButton == 0) {
                VideoRecordActivity.launchToPublish(mActivity, mJyUser.getPersonid());
            } else if (whichButton == 1) {
                Intent intent = new Intent(mActivity, VideoChooseActivity.class);
                intent.setAction("PUBLISH_HOMEWORK");
                intent.putExtra("UserId", mJyUser.getPersonid());
                startActivity(intent);
            }
        }
    }

    private void openImageCaptureMenu() {
        Intent intent = new Intent(mActivity, UseCameraActivity.class);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    private void openCustomGallery() {
        Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_UPLOAD");
        // Passes only the remaining room as the pick limit, e.g. with 3 attachments the gallery
        // may return at most 5.
        i.putExtra("limit", MAX_ATTACHS - mExtraList.size());
        i.putExtra("UserId", mJyUser.getPersonid());
        startActivityForResult(i, PICK_FROM_GALLARY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera result is acted on: its image path goes to the preview screen.
        // Gallery results and any other request code fall to the default branch here.
        if (resultCode == mActivity.RESULT_OK) {
            switch (requestCode) {
                case PICK_FROM_CAMERA: {
                    String path = data.getStringExtra("image_path");
                    ImagePreviewActivity.launchToPublish(mActivity, path, mJyUser.getPersonid());
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Checks the deadline label, then the trimmed content, stopping with a toast at the first
     * empty one; class selection follows only when both have text.
     */
    private void send() {
        mWorkFinishTime = mDateTextView.getText().toString();
        if (TextUtils.isEmpty(mWorkFinishTime)) {
            Toast.makeText(mActivity, R.string.app_choose_subtime,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        mWorkContent = mContentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mWorkContent)) {
            Toast.makeText(mActivity, R.string.app_choose_content,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The validated values are now held in mWorkFinishTime and mWorkContent for
        // publishHomework to read.
        showSelectClassDialog();
    }

    /**
     * Turns the user's teaching-subject string into a list of distinct classes, then picks the
     * target classes: one class is chosen automatically, zero or several open a bottom sheet of
     * checkboxes.
     */
    private void showSelectClassDialog() {
        String teachesubjectlist = mJyUser.getTeachesubjectlist();
        List<WorkClassBean> tempTeacheSubjects = new ArrayList<>();
        if (!TextUtils.isEmpty(teachesubjectlist)) {
            List<TeacheSubject> teacheSubjects = TeacheSubjectlistManager
                    .paserTeachesubjects(teachesubjectlist);
            for (int i = 0; i < teacheSubjects.size(); i++) {
                TeacheSubject teacheSubject = teacheSubjects.get(i);
                WorkClassBean classVo = new WorkClassBean();
                classVo.setClassId(teacheSubject.getClassid());
                classVo.setClassName(teacheSubject.getClassname());
                // Several subjects can share a class; contains relies on WorkClassBean equality so
                // each class is listed once.
                if (!tempTeacheSubjects.contains(classVo))
                    tempTeacheSubjects.add(classVo);
            }
        }
        // The single class replaces any earlier selection, including one restored from a draft,
        // before the confirm dialog appears.
        if (tempTeacheSubjects.size() == 1) {//当前老师所教班只有一个班级
            mClassBeans.clear();
            mClassBeans.add(tempTeacheSubjects.get(0));
            showSendDialog();
        } else {
            final Dialog dlg = new Dialog(mActivity, R.style.ActionSheet);
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService("layout_inflater");
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_publish_work_select_class, null);
            // Asks for a minimum width larger than any screen so the sheet stretches across the
            // dialog window.
            layout.setMinimumWidth(10000);

            ListView listView = (ListView) layout.findViewById(R.id.listView);
            listView.setAdapter(new ClassAdapter(tempTeacheSubjects));
            Button btnPublish = (Button) layout.findViewById(R.id.btn_confirm);
            ImageView closeImg = (ImageView) layout.findViewById(R.id.iv_close);
            Window window = dlg.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            // Combined with BOTTOM gravity, this places the sheet against the bottom edge of the
            // screen.
            lp.y = -1000;
            lp.gravity = Gravity.BOTTOM; // 此处可以设置dialog显示的位置
            dlg.onWindowAttributesChanged(lp);
            dlg.setCanceledOnTouchOutside(true);
            dlg.setContentView(layout);
            btnPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm requires at least one class in mClassBeans; the sheet stays open
                    // otherwise. Classes restored from a draft count even if unchecked rows were
                    // never touched.
                    if (mClassBeans != null && mClassBeans.size() > 0) {
                        dlg.dismiss();
                        sendWorkMsg();
                    } else {
                        Toast.makeText(mActivity, "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u73ed\u7ea7", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Confirmation used only on the single-class path; the cancel button just closes it, and
     * confirm continues to sendWorkMsg.
     */
    private void showSendDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mActivity);
        dialogBuilder.withTitle("\u7acb\u5373\u53d1\u5e03").withMessage(null).withDividerColor(null)
                .withButtonLeftText("\u53d6\u6d88").withButtonRightText("\u786e\u8ba4")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                }).setButtonRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                sendWorkMsg();
            }
        }).show();
    }


    // 通过Handler在主线程发布作业
    public void sendWorkMsg() {
        // The Handler is created here on the calling thread, the main thread when reached from a
        // click, so handleMessage and publishHomework run on that thread's looper.
        final TeachNoticeHandler teachNoticeHandler = new TeachNoticeHandler();
        // The worker thread only posts message 1 and does no other work; the request itself is
        // started by the handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                msg.what = 1;
                teachNoticeHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 发布作业
     */
    private void publishHomework() {
        // Disabled to block a second publish while the request is running; both OnError and OnEnd
        // turn it back on.
        mSendButton.setEnabled(false);
        CreateHomeworkManager createHomeworkManager = new CreateHomeworkManager();
        createHomeworkManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mActivity.showDialog("\u6b63\u5728\u53d1\u9001...");
            }

            @Override
            public void OnError(String error) {
                mSendButton.setEnabled(true);
                // The progress dialog opened in OnStart is always dismissed here.
                mActivity.dismissdialog();
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(String result) {
                mActivity.dismissdialog();
                mSendButton.setEnabled(true);
                // Only the exact result "000000" counts as success: the draft is cleared, the
                // success Bundle is posted, and the activity closes. Any other result, including
                // empty, leaves the form as is with a failure toast.
                if (!TextUtils.isEmpty(result) && "000000".equals(result)) {
                    //如果发送成功，清除缓存数据
                    removeCache();
                    sendSuccessWorkMsg();
                    Toast.makeText(mActivity, R.string.app_hw_create_success,
                            Toast.LENGTH_SHORT).show();
                    mActivity.finish();
                } else {
                    Toast.makeText(mActivity, R.string.app_hw_create_fail,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The type code is computed at send time from the checkbox and workType, then sent with
        // the deadline, content, resource IDs and classes.
        String hwType = changeType();
        createHomeworkManager.pushHomework(hwType, mWorkFinishTime, mWorkContent, mResourceIds, mClassBeans);
    }

    /**
     * Posts a Bundle without "upload_status", so this fragment's own Bundle handler receives it
     * and ignores it.
     */
    private void sendSuccessWorkMsg() {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("work_create_success", "success");
        EventBus.getDefault().post(mbBundle);
    }

    //t1-图片, t2-语音, t3-视频, t4-不需要提交答案
    private String changeType() {
        // Starts at "t4", so a checked answer box with workType HOMEWORK_TYPE_FOR_WORK (0) still
        // yields "t4"; only types 1 to 3 map to "t1" to "t3".
        String result = "t4";
        if (needAnswerCB.isChecked()) {
            if (HOMEWORK_TYPE_FOR_PIC == workType) {
                result = "t1";
            } else if (HOMEWORK_TYPE_FOR_AUDIO == workType) {
                result = "t2";
            } else if (HOMEWORK_TYPE_FOR_VIDEO == workType) {
                result = "t3";
            }
        } else {
            result = "t4";
        }
        return result;
    }

    /**
     * EventBus calls this on the main thread for each posted Bundle; only a successful upload is
     * handled, sent to the creator for its type, and the grid is refreshed even when the creator
     * rejected the event.
     */
    public void onEventMainThread(Bundle bundle) {
        // A Bundle missing "upload_status" gives null, which never equals UPLOAD_SUCCESS, so such
        // events are skipped.
        if (bundle != null && UPLOAD_SUCCESS.equals(bundle.getString("upload_status"))) {
            int extra_type = bundle.getInt("extra_type");
            if (HOMEWORK_TYPE_FOR_AUDIO == extra_type) {
                createVoiceExtra(bundle);
            } else if (HOMEWORK_TYPE_FOR_PIC == extra_type) {
                createPicExtra(bundle);
            } else if (HOMEWORK_TYPE_FOR_VIDEO == extra_type) {
                createVideoExtra(bundle);
            }
            updateExtraGridView();
        }
    }

    /**
     * Reads the resource ID from "work_audio" and the local file path from "path"; an empty ID
     * means the upload failed, so nothing is added and a toast is shown.
     */
    private void createVoiceExtra(Bundle bundle) {
        String resourceId = bundle.getString("work_audio");
        String path = bundle.getString("path");
        if (!TextUtils.isEmpty(resourceId)) {
            // The ID goes into mResourceIds for the publish request and the bean into mExtraList
            // for display; deleteExtra later removes both.
            mResourceIds.add(resourceId);
            WorkBean voice = new WorkBean();
            voice.setExtraType(HOMEWORK_TYPE_FOR_AUDIO);
            voice.setResourceId(resourceId);
            voice.setUrl(path);
            if (!TextUtils.isEmpty(resourceId)) mExtraList.add(voice);
        } else {
            Toast.makeText(mActivity, "\u4e0a\u4f20\u9644\u4ef6\u5931\u8d25", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as the audio case, with the ID under "work_pic"; the path is shown later as a
     * local file by the image loader.
     */
    private void createPicExtra(Bundle bundle) {
        String resourceId = bundle.getString("work_pic");
        String imgPath = bundle.getString("path");
        if (!TextUtils.isEmpty(resourceId)) {
            mResourceIds.add(resourceId);
            WorkBean pic = new WorkBean();
            pic.setExtraType(HOMEWORK_TYPE_FOR_PIC);
            pic.setResourceId(resourceId);
            pic.setUrl(imgPath);
            if (!TextUtils.isEmpty(resourceId)) mExtraList.add(pic);
        } else {
            Toast.makeText(mActivity, "\u4e0a\u4f20\u9644\u4ef6\u5931\u8d25", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow again, with the ID under "work_video"; the path feeds the thumbnail task and the
     * video player.
     */
    private void createVideoExtra(Bundle bundle) {
        String resourceId = bundle.getString("work_video");
        String path = bundle.getString("path");
        if (!TextUtils.isEmpty(resourceId)) {
            mResourceIds.add(resourceId);
            WorkBean video = new WorkBean();
            video.setExtraType(HOMEWORK_TYPE_FOR_VIDEO);
            video.setResourceId(resourceId);
            video.setUrl(path);
            if (!TextUtils.isEmpty(resourceId)) mExtraList.add(video);
        } else {
            Toast.makeText(mActivity, "\u4e0a\u4f20\u9644\u4ef6\u5931\u8d25", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Points the adapter at the current mExtraList and redraws; needed after the list is replaced
     * by a draft as well as after items are added or removed.
     */
    private void updateExtraGridView() {
        if (mExtraList != null) {
            mExtraAdapter.setExtraList(mExtraList);
        }
    }

    //作业附件显示
    private class ExtraAdapter extends BaseAdapter {
        /**
         * Shares the list object with the fragment, so adds and removals on mExtraList show up
         * after notifyDataSetChanged.
         */
        List<WorkBean> extraList;

        public ExtraAdapter(List<WorkBean> mExtraList) {
            this.extraList = mExtraList;
        }

        @Override
        public int getCount() {
            return extraList.size();
        }

        @Override
        public WorkBean getItem(int position) {
            return extraList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps attachment types 1, 2 and 3 to view types 0, 1 and 2, matching the count of 3
            // below; types outside 1 to 3 fall outside that range.
            return extraList.get(position).getExtraType() - 1;
        }

        @Override
        public int getViewTypeCount() {
            // Three layouts are used, one per attachment kind, so recycled rows are only reused
            // for the same kind.
            return 3;
        }

        /**
         * Replaces the backing list reference and redraws the grid.
         */
        public void setExtraList(List<WorkBean> list) {
            extraList = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WorkBean workExtraUIBean;
            int type = extraList.get(position).getExtraType();
            SimpleViewHolder viewHolder = null;
            // Each case inflates or reuses the layout for its type through SimpleViewHolder and
            // then binds it; only the picture, audio and video types are handled.
            switch (type) {
                case HOMEWORK_TYPE_FOR_PIC:
                    viewHolder = SimpleViewHolder.get(mActivity, convertView,
                            parent, R.layout.work_detail_extra_image_item);
                    workExtraUIBean = extraList.get(position);
                    initExtraPicView(workExtraUIBean, viewHolder);
                    break;
                case HOMEWORK_TYPE_FOR_AUDIO:
                    viewHolder = SimpleViewHolder.get(mActivity, convertView,
                            parent, R.layout.work_detail_extra_audio_item);
                    workExtraUIBean = extraList.get(position);
                    initExtraAudioView(workExtraUIBean, viewHolder);
                    break;
                case HOMEWORK_TYPE_FOR_VIDEO:
                    viewHolder = SimpleViewHolder.get(mActivity, convertView,
                            parent, R.layout.work_detail_extra_video_item);
                    workExtraUIBean = extraList.get(position);
                    initExtraVideoView(workExtraUIBean, viewHolder);
                    break;
                default:
            }
            return viewHolder.getConvertView();
        }

        private void initExtraPicView(final WorkBean workExtraUIBean,
                                      SimpleViewHolder viewHolder) {
            ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
            ImageView delete = viewHolder.getView(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);
            iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Sized to the square cell computed in onCreateView, so four cells fit per row.
            iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth, extraImgwidth));
            ImageLoader.getInstance().displayImage("file://"
                            + workExtraUIBean.getUrl(), iv_logo,
                    EyuApplication.displayOptions(true, true));
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteExtra(workExtraUIBean);
                    updateExtraGridView();
                }
            });
            viewHolder.getConvertView().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Collects the URLs of picture attachments in list order and opens the
                            // viewer at the tapped one. For [picture A, audio, picture B], tapping
                            // B gives urls [A, B] and index 1; if no URL matches, index stays 0.
                            ImagePackage imagePackage = new ImagePackage();
                            List<String> urls = new ArrayList<String>();
                            int i = 0;
                            for (i = 0; i < extraList.size(); i++) {
                                WorkBean workExtraUIBean1 = extraList.get(i);
                                if (workExtraUIBean1.getExtraType() == HOMEWORK_TYPE_FOR_PIC) {
                                    urls.add(workExtraUIBean1.getUrl());
                                }
                            }
                            int index = 0;
                            for (i = 0; i < urls.size(); i++) {
                                if (workExtraUIBean.getUrl().equals(
                                        urls.get(i))) {
                                    index = i;
                                    break;
                                }
                            }
                            imagePackage.setUrls(urls);
                            WorkExtraUtil.openPic(mActivity, imagePackage, index);
                        }
                    });
        }

        /**
         * Binds a square audio cell: delete removes it, a tap plays the local file, and the length
         * label uses the cached value or is measured once in the background.
         */
        private void initExtraAudioView(final WorkBean workExtraUIBean,
                                        SimpleViewHolder viewHolder) {
            LinearLayout lay = viewHolder.getView(R.id.lay);
            lay.setLayoutParams(new RelativeLayout.LayoutParams(extraImgwidth, extraImgwidth));
            ImageView delete = viewHolder.getView(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteExtra(workExtraUIBean);
                    updateExtraGridView();
                }
            });
            TextView timeView = viewHolder.getView(R.id.tv_time_length);
            // When the bean has no stored length, setAudioDuration measures the file and caches
            // the text on the bean, so later binds skip the MediaPlayer step.
            String time_lenght = workExtraUIBean.getVoice_lenght();
            if (TextUtils.isEmpty(time_lenght)) {
                String voice_path = workExtraUIBean.getUrl();
                setAudioDuration(timeView, voice_path, workExtraUIBean);
            } else {
                timeView.setText(time_lenght);
            }
            viewHolder.getConvertView().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WorkExtraUtil.openLocalAudio(mActivity, workExtraUIBean.getUrl());
                        }
                    });

        }

        /**
         * Binds a square video cell with a cover overlay; the thumbnail loads asynchronously, and
         * a tap opens the video, with any exception only printed.
         */
        private void initExtraVideoView(final WorkBean workExtraUIBean,
                                        SimpleViewHolder viewHolder) {
            ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
            iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth, extraImgwidth));
            ImageView iv_logo_cover = viewHolder.getView(R.id.iv_logo_cover);
            iv_logo_cover.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth, extraImgwidth));
            ImageView delete = viewHolder.getView(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteExtra(workExtraUIBean);
                    updateExtraGridView();
                }
            });
            // The thumbnail is requested at the cell size in both directions.
            loadVideoThumb(workExtraUIBean.getUrl(), iv_logo, extraImgwidth, extraImgwidth);
            viewHolder.getConvertView().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                WorkExtraUtil.openVideo(mActivity, workExtraUIBean.getUrl());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Removes the bean from the display list, then the first resource ID equal to the bean's ID;
     * returning right after the removal avoids continuing the loop over the changed list.
     */
    private void deleteExtra(WorkBean workExtraUIBean) {
        mExtraList.remove(workExtraUIBean);
        if (mResourceIds != null && mResourceIds.size() > 0) {
            for (int i = 0; i < mResourceIds.size(); i++) {
                String resourceId = mResourceIds.get(i);
                if (resourceId.equals(workExtraUIBean.getResourceId())) {
                    mResourceIds.remove(resourceId);
                    return;
                }
            }
        } else {
            return;
        }
    }

    // 获取指定录音文件的时长
    private void setAudioDuration(final TextView tv, final String url,
                                  final WorkBean workExtraUIBean) {
        // MediaPlayer.prepare blocks, so it runs on a worker thread; the result goes back through
        // the TextView tag and is formatted on the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(url);
                    player.prepare();
                    int duration = player.getDuration();
                    // The tag carries the duration in milliseconds to the UI runnable; if prepare
                    // fails, the tag is not set here and no text is written.
                    tv.setTag(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    player.stop();
                    player.release();
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tv != null && tv.getTag() instanceof Integer) {
                            int time = (Integer) tv.getTag();
                            // Rounds up to whole seconds and adds the "''" mark, e.g. 2500 ms
                            // gives ceil(2.5)=3, shown as 3''.
                            String timelong = (int) Math.ceil(time / 1000f)
                                    + "''";
                            tv.setText(timelong);
                            workExtraUIBean.setVoice_lenght(timelong);
                        }

                    }
                });
            }
        }.start();

    }

    /**
     * Decodes a video frame off the main thread and sets it on the image view when done; an empty
     * URL or a failed decode leaves the view unchanged.
     */
    private void loadVideoThumb(final String url, final ImageView imgView,
                                final int width, final int height) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return TextUtils.isEmpty(url) ? null : Utils
                        .createVideoThumbnail(url, width, height);
            }

            @Override
            protected void onPostExecute(Bitmap bm) {
                if (bm != null) {
                    int w = bm.getWidth();
                    int h = bm.getHeight();
                    Log.e("vidthumb", "loadVideoThumb, w=" + w + ", h=" + h);
                    imgView.setImageBitmap(bm);
                }
            }
        }.execute();
    }

    /**
     * Second route for a camera result, delivered as an Intent over EventBus; only Intents with
     * the "Use_Camera_flag" extra set open the preview with the "image_path" extra.
     */
    public void onEventMainThread(Intent intent) {
        if (intent != null
                && intent.getBooleanExtra(
                "Use_Camera_flag", false)) {
            String path = intent.getStringExtra("image_path");
            ImagePreviewActivity.launchToPublish(mActivity, path, mJyUser.getPersonid());
        }
    }

    /**
     * Created in sendWorkMsg on the main thread, so publishing happens there; message 1 is the
     * only code handled.
     */
    private class TeachNoticeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                publishHomework();
            }
        }
    }

    /**
     * Lists candidate classes as checkboxes and keeps mClassBeans in step with what is checked, so
     * the confirm button reads the selection directly from that field.
     */
    public class ClassAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<WorkClassBean> classList;

        public ClassAdapter(List<WorkClassBean> classList) {
            this.classList = classList;
            mInflater = LayoutInflater.from(mActivity);
        }

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // The class for this row; its listener below captures it, so a reused row always edits
            // its current class.
            final WorkClassBean clazz = classList.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_archives_range_class, null);
            }
            final CheckBox cb = (CheckBox) convertView
                    .findViewById(R.id.cb_class);
            cb.setText(clazz.getClassName());
            // The old listener is removed before setting the checked state, otherwise a recycled
            // row's previous listener would add or remove the wrong class.
            cb.setOnCheckedChangeListener(null);
            // Checked state comes from mClassBeans, so classes selected earlier, such as from a
            // draft, show as checked.
            cb.setChecked(mClassBeans.contains(clazz));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb.setChecked(!cb.isChecked());
                }
            });
            // Adding guards against duplicates; removing a class that is not in the list leaves
            // the list unchanged.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!mClassBeans.contains(clazz)) mClassBeans.add(clazz);
                    } else {
                        mClassBeans.remove(clazz);
                    }
                }
            });

            return convertView;
        }
    }
}
