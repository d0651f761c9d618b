/*
 * Binds homework entries to list rows that form a dated timeline, and builds tiles for their
 * attachments. getView reuses rows through a ViewHolder kept in the view tag. It chooses each
 * row's date column by comparing the entry's creation time with the previous entry's, fills the
 * description by source type, then fills the completion area according to the user type given at
 * construction. The delete button opens a confirm dialog, which sends a request through
 * NewHomeWorkDelManager; on success the entry is removed from the shared mWorkList and EventBus
 * bundles are posted. The attachment helpers lay out picture, audio, video and document tiles in
 * rows of three, sized from the screen width.
 */
package net.cylalix.app.country.ui.work.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.GuidanceExtraBean;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.NewHomeWorkItem;
import net.cylalix.app.country.entity.NewWorkExtraBean;
import net.cylalix.app.country.entity.WorkClassInfoBean;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.NewHomeWorkDelManager;
import net.cylalix.app.country.pick.VideoUtils;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.work.GuidancePreviewActivity;
import net.cylalix.app.country.ui.work.WorkExtraUtil;
import net.cylalix.app.country.ui.work.WorkUtil;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.FileUtil;

/**
 * Count, items and ids are read from mWorkList rather than from any list kept by the base class,
 * so setList and deletions change what the list shows.
 */
public class HomeWorkAdapter extends ArchivesAutoLoadAdapter<NewHomeWorkItem> {
    private Context mContext;
    /**
     * Starts as the same list object that is passed to super. deleteHomeWork removes from it in
     * place, and setList swaps the reference.
     */
    private List<NewHomeWorkItem> mWorkList;
    private String mUserType;
    /**
     * Class id of the stored user, read once at construction. Non-teacher rows match it against
     * each class entry's cid to pick their own counts. It stays "" when no user is stored.
     */
    private String mStudentId = "";
    /**
     * Cached once at construction and used as the base for every attachment size below.
     */
    private int mScreenWidth;
    private int mVerticalPicWidth;
    private int mHorizontalWidth;
    private static final int MAX_LINE_NUM = 3;
    private LayoutInflater mLayoutInflater;

    public HomeWorkAdapter(Context context, List<NewHomeWorkItem> items,
            String userType) {
        super(context, items);
        this.mContext = context;
        this.mWorkList = items;
        this.mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mUserType = userType;
        mScreenWidth = DisplayUtil.getScreenWidth(context);
        // Integer maths truncates. A 1080 px screen gives 432 px for tall or square pictures and
        // 648 px for wide pictures and videos; 1079 px gives 2158/5 = 431.
        mVerticalPicWidth = mScreenWidth * 2 / 5;
        mHorizontalWidth = mScreenWidth * 3 / 5;
        // Reads the persisted user object; this must happen after mContext is set only in the
        // sense that it needs no other field.
        mStudentId = getStudentId();
    }

    @Override
    public int getCount() {
        // Reads the current list, so it tracks setList and removals made after a successful
        // delete.
        return mWorkList.size();
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift after an entry above is deleted.
        return position;
    }

    @Override
    public NewHomeWorkItem getItem(int position) {
        return mWorkList.get(position);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up only once; reused rows take the
        // holder back from the tag. Every bind must therefore reset any state it changes, because
        // the row may have been showing a different entry.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.work_item, null);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.root);
            holder.date_of_day = (TextView) convertView.findViewById(R.id.txt_date_time_day);
            holder.date_of_day_num = (TextView) convertView.findViewById(R.id.txt_date_time_day_num);
            holder.date_of_month = (TextView) convertView.findViewById(R.id.txt_date_time_month);
            holder.date_of_month_num = (TextView) convertView.findViewById(R.id.txt_date_time_month_num);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.line = convertView.findViewById(R.id.line);
            holder.item_line = convertView.findViewById(R.id.item_line);
            holder.head = convertView.findViewById(R.id.txt_null);
            holder.layout_teacher = (LinearLayout) convertView.findViewById(R.id.teacher);
            // Looked up inside the teacher block, not the whole row, so it is the count view that
            // belongs to that block.
            holder.submit_num =(TextView) holder.layout_teacher.findViewById(R.id.submit_num);
            holder.work_class = (TextView) convertView.findViewById(R.id.tv_cate);
            holder.delete = (TextView) convertView.findViewById(R.id.delete);
            holder.layout_parent = (RelativeLayout) convertView.findViewById(R.id.parent);
            holder.Incomplete = (TextView) convertView.findViewById(R.id.complete_status);
            holder.complete = (TextView) convertView.findViewById(R.id.not_complete_status);
            holder.submit  =(TextView) convertView.findViewById(R.id.complete_count);
            holder.time  =(TextView) convertView.findViewById(R.id.complete_time);
            holder.no_answer =(TextView) convertView.findViewById(R.id.no_answer);
            holder.rightCount =(TextView) convertView.findViewById(R.id.right_count);
            holder.guidance_tv =(TextView) convertView.findViewById(R.id.guidance_tv);
            holder.guidance_des =(TextView) convertView.findViewById(R.id.guidance_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewHomeWorkItem workInfo = mWorkList.get(position);
        // A new listener is attached on each bind so that a reused row deletes the entry it now
        // shows, not the one it was built for.
        holder.delete.setOnClickListener(new ItemDelListener(workInfo));
        String createTime = workInfo.getCreateTime();
        // The first row always shows a date. Today and yesterday get word labels; any older date
        // gets numeric day and month. The header spacer is shown only on this row.
        if (position == 0) {// 第一条
            if (WorkUtil.isToday(createTime)) { // 是今天
                setDateText(holder, true);
            } else {
                if (WorkUtil.isPreDay(createTime)) {
                    setDateText(holder, false); // 昨天
                } else {// 不是今天，也不是昨天
                    setTimeLine(workInfo, holder);
                }
            }
            holder.head.setVisibility(View.VISIBLE);
        } else {
            holder.head.setVisibility(View.GONE);
            
            // Later rows show a date only when their day differs from the previous row's. The
            // branches assume newer entries come first. For example, if the previous entry is from
            // today and this one is from yesterday, the row gets the yesterday label. If the
            // previous entry is from yesterday and this one is from three days ago, the row gets
            // the numeric date.
            NewHomeWorkItem pre_workInfo = mWorkList.get(position - 1);
            String preDayTime = pre_workInfo.getCreateTime();// 前一条记录的创建时间
            if (WorkUtil.getTwoDay(preDayTime, createTime) == 0) {//如果前后两条记录是同一天的话，那么就隐藏时间轴
                // The word labels are made INVISIBLE so they still hold their space, keeping the
                // row text aligned with dated rows. The numeric views are made GONE.
                holder.date_of_day.setVisibility(View.INVISIBLE);
                holder.date_of_month.setVisibility(View.INVISIBLE);
                holder.date_of_day_num.setVisibility(View.GONE);
                holder.date_of_month_num.setVisibility(View.GONE);
            } else {
                if (WorkUtil.isToday(preDayTime)) { // 前一条记录是今天
                    if (WorkUtil.isPreDay(createTime)) { // 是昨天
                        setDateText(holder, false);
                    } else {// 不是昨天
                        setTimeLine(workInfo, holder);
                    }
                } else { // 前一条记录不是今天
                    setTimeLine(workInfo, holder);
                }
            }
        }
        // The description is set before the completion area. Both depend only on the entry and
        // mUserType, not on the date logic above.
        setWorkDes(workInfo, holder);
        setWorkInfo(workInfo, holder);
        // The separator is hidden only under the last row; every other row gets it back, which
        // matters for reused rows.
        if (position == mWorkList.size() - 1) {
            holder.item_line.setVisibility(View.GONE);
        } else {
            holder.item_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
    /**
     * Shows the word labels and hides the numeric date. Today uses its own colour; yesterday uses
     * the same grey as numeric dates. Colour and size are set on every call because a reused row
     * may have been styled differently.
     */
    private void setDateText(ViewHolder holder,boolean isToday){
        holder.date_of_day.setVisibility(View.VISIBLE);
        holder.date_of_month.setVisibility(View.VISIBLE);
        holder.date_of_day_num.setVisibility(View.GONE);
        holder.date_of_month_num.setVisibility(View.GONE);
        if(isToday){
            holder.date_of_day.setText("今日");
            holder.date_of_day.setTextColor(0xFF709B60);
            holder.date_of_month.setText("作业");
            holder.date_of_month.setTextColor(0xFF709B60);
        }else{
            holder.date_of_day.setText("昨日");
            holder.date_of_month.setText("作业");
            holder.date_of_day.setTextColor(0xFF9AA6B4);
            holder.date_of_month.setTextColor(0xFF9AA6B4);
        }
        holder.date_of_day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        holder.date_of_month.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
    }
    
    /**
     * Teachers see the teacher block with per-class totals. Parents and students follow identical
     * steps: the other block, personal completion state, their class's counts, and the owner's
     * name written into the time view. Any other mUserType leaves both blocks as the reused row
     * had them.
     */
    private void setWorkInfo(NewHomeWorkItem workInfo,ViewHolder holder){
        if(mUserType.equals(UserType.TEACHER.toString())){
            holder.layout_teacher.setVisibility(View.VISIBLE);
            holder.layout_parent.setVisibility(View.GONE);
            setSubmitNumView(workInfo, holder, true);
        }else if(mUserType.equals(UserType.PARENT.toString())){
            holder.layout_teacher.setVisibility(View.GONE);
            holder.layout_parent.setVisibility(View.VISIBLE);
            setCommitStatus(workInfo, holder);
            setSubmitNumView(workInfo, holder, false);
            holder.time.setText(workInfo.getOwnerName());
        }else if(mUserType.equals(UserType.STUDENT.toString())){
            holder.layout_teacher.setVisibility(View.GONE);
            holder.layout_parent.setVisibility(View.VISIBLE);
            setCommitStatus(workInfo, holder);
            setSubmitNumView(workInfo, holder, false);
            holder.time.setText(workInfo.getOwnerName());
        }
    }
    // 显示提交情况
    private void setSubmitNumView(NewHomeWorkItem workInfo,ViewHolder holder ,boolean isTearcher) {
        List<WorkClassInfoBean> classInfoList = workInfo.getClassInfoBeans();
        String totalNum = ""; // 总数
        String compeletNum = "";// 完成数
        String needAnswer = workInfo.getNeedAnswer();// 是否需要提交作业
        String fromType = workInfo.getFromType();
        holder.submit.setVisibility(View.GONE);
        holder.submit.setText("");
        holder.rightCount.setVisibility(View.GONE);
        holder.submit_num.setVisibility(View.GONE);
        holder.work_class.setText("");
        if (classInfoList != null && classInfoList.size() > 0) {
            if(!isTearcher){
                // Takes the counts from the first class entry whose cid equals mStudentId. When no
                // entry matches, both counts stay "" and no count text is written.
                for (int i = 0; i < classInfoList.size(); i++) {
                    WorkClassInfoBean classInfoBean = classInfoList.get(i);
                    String cid = classInfoBean.getCid();
                    if (mStudentId.equals(cid)) {
                        compeletNum = classInfoBean.getCompeletNum();
                        totalNum = classInfoBean.getTotalNum();
                        break;
                    }
                }
                //指导
                if (!TextUtils.isEmpty(fromType) && "1".equals(fromType)) {
                    if (!TextUtils.isEmpty(needAnswer) && "1".equals(needAnswer)) {
                        holder.submit.setVisibility(View.VISIBLE);
                        if("t4".equals(workInfo.getHwType())){
                            if (!TextUtils.isEmpty(totalNum)
                                    && !TextUtils.isEmpty(compeletNum)) {
                                // The prefix is four characters long, so the span from 4 to 4 +
                                // count length colours just the completed number. For example,
                                // "已确认:3/40" colours "3" (indices 4 to 5).
                                setTextSpan(holder.submit, "已确认:" + compeletNum
                                        + "/" + totalNum, 4, compeletNum.length() + 4, 0xFF86BB71);
                            }
                        }else{
                            if (!TextUtils.isEmpty(totalNum)
                                    && !TextUtils.isEmpty(compeletNum)) {
                                setTextSpan(holder.submit, "已提交:" + compeletNum
                                        + "/" + totalNum, 4, compeletNum.length() + 4, 0xFF86BB71);
                            }
                        }
                        holder.submit_num.setTextColor(0xFFA1A1A1);
                    } else {
                        holder.submit.setVisibility(View.GONE);
                    }
                    holder.rightCount.setVisibility(View.GONE);
                    return;
                }
                
                // fromType "3" shows the question total. Once hasSubmit is 2, it also shows the
                // number of correct answers; otherwise the correct-answer count stays hidden.
                if (!TextUtils.isEmpty(fromType) && "3".equals(workInfo.getFromType())){
                    holder.submit.setVisibility(View.VISIBLE);
                    if(workInfo.getHasSubmit() == 2){
                        holder.submit.setText("共" + workInfo.getQuestionNum() +"题");
                        holder.rightCount.setVisibility(View.VISIBLE);
                        holder.rightCount.setText("正确" + workInfo.getRightNum() +"题");
                    }else{
                        holder.submit.setText("共" + workInfo.getQuestionNum() +"题");
                        holder.rightCount.setVisibility(View.GONE);
                    }
                    return;
                }
                // Plain homework: the line is shown only when both counts were found. The wording
                // differs for hwType "t4", but the span offsets are the same.
                if("t4".equals(workInfo.getHwType())) {
                    if (!TextUtils.isEmpty(totalNum)
                            && !TextUtils.isEmpty(compeletNum)) {
                        holder.submit.setVisibility(View.VISIBLE);
                        setTextSpan(holder.submit, "已确认:" + compeletNum
                                + "/" + totalNum, 4, compeletNum.length() + 4, 0xFF86BB71);
                    }
                }else{
                    if (!TextUtils.isEmpty(totalNum)
                            && !TextUtils.isEmpty(compeletNum)) {
                        holder.submit.setVisibility(View.VISIBLE);
                        setTextSpan(holder.submit, "已提交:" + compeletNum + "/"
                                + totalNum, 4, compeletNum.length() + 4, 0xFF86BB71);
                    }
                }
                holder.submit_num.setTextColor(0xFFA1A1A1);
                holder.rightCount.setVisibility(View.GONE);
            }else{
                // Class names are joined for teachers. One class gives "A", two give "A,B", and
                // three or more give "A等3个班级", because the size-2 case is caught first.
                WorkClassInfoBean classInfoBean = classInfoList.get(0);
                String name = classInfoBean.getcName();
                if(classInfoList.size() == 2){
                    name = name +"," +classInfoList.get(1).getcName();
                }else if(classInfoList.size() >= 2){
                    name = name +"等" + classInfoList.size()+"个班级";
                }
                // Completed and total counts are summed over all classes. Either sum is null when
                // any entry fails to parse.
                compeletNum = getCompeletNum(classInfoList);
                totalNum = getTotalNum(classInfoList);
                holder.work_class.setText(name);
                StringBuilder strBuilder = new StringBuilder("");
                // With no usable completed sum the count line stays hidden. A null total still
                // shows the completed count, just without "/total".
                if(TextUtils.isEmpty(compeletNum)){
                    holder.submit_num.setVisibility(View.GONE);
                }else{
                    holder.submit_num.setVisibility(View.VISIBLE);
                    if("t4".equals(workInfo.getHwType())){
                        strBuilder.append("已确认：");
                    }else{
                        strBuilder.append("已提交：");
                    }
                    strBuilder.append(compeletNum);
                    if(!TextUtils.isEmpty(totalNum)){
                        strBuilder.append("/"+totalNum);
                    }
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            strBuilder.toString());
                     ForegroundColorSpan redSpan = new ForegroundColorSpan(
                     0xFF86BB71);
                     // The full-width colon still makes the prefix four characters, so index 4 is
                     // where the completed number starts. For example, "已提交：12/80" colours "12".
                     builder.setSpan(redSpan, 4,
                             compeletNum.length() + 4,
                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.submit_num.setText(builder);
                }
            }
        }
    }
    
    /**
     * Wraps the text in a foreground colour span over [start, end). The indices must lie within
     * the text, or setSpan throws IndexOutOfBoundsException.
     */
    private void setTextSpan(TextView tv,String text,int start,int end,int color){
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFF86BB71);
        builder.setSpan(redSpan, start, end,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(builder);
    }

    /**
     * Adds up each class's completed count. For example, "3" and "5" give "8". One null or
     * non-numeric value, as in "3" and "x", makes the whole result null rather than a partial sum.
     */
    private String getCompeletNum(List<WorkClassInfoBean> classInfoList){
        int num =0;
        for (WorkClassInfoBean clazzInfo : classInfoList) {
            try {
                num += Integer.parseInt(clazzInfo.getCompeletNum());
            } catch (Exception e) {
                return null;
            }
        }
        return String.valueOf(num);
    }
    
    /**
     * Same summing rule for totals. For example, "40" and "38" give "78", and any unparsable value
     * returns null.
     */
    private String getTotalNum(List<WorkClassInfoBean> classInfoList){
        int num =0;
        for (WorkClassInfoBean clazzInfo : classInfoList) {
            try {
                num += Integer.parseInt(clazzInfo.getTotalNum());
            } catch (Exception e) {
                return null;
            }
        }
        return String.valueOf(num);
    }
    
    /**
     * Reads the object cached under the key "eyu.user". It returns its class id, or "" when
     * nothing is stored.
     */
    private String getStudentId(){
        String cid ="";
        JyUser mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        if(mJyUser != null){
            cid = mJyUser.getClassid();
        }
        return cid;
    }
    
    
    /**
     * The source type decides which description views show. Type "2" uses the plain description,
     * with a leading icon for hwType "t4". Types "1" and "3" use a subject badge plus indented
     * text. Any other type leaves the views as the reused row had them.
     */
    @SuppressLint("NewApi")
    private void setWorkDes(NewHomeWorkItem workInfo,ViewHolder holder){
        if("2".equals(workInfo.getFromType())){
            holder.guidance_tv.setVisibility(View.GONE);
            holder.guidance_des.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.desc.setVisibility(View.VISIBLE);
            if("t4".equals(workInfo.getHwType())){
                holder.icon.setVisibility(View.VISIBLE);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_work_notify);
                // setBackground exists only from API 16; older devices use the deprecated
                // setBackgroundDrawable with the same drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    holder.icon.setBackground(drawable);
                }else{
                holder.icon.setBackgroundDrawable(drawable);
                }
                
                // Five leading spaces leave room for the icon. filterEnterSymbol gives every later
                // line the same indent, so the text stays clear of it.
                holder.desc.setText("     "+filterEnterSymbol(workInfo.getContent()));
            }else{
                holder.icon.setVisibility(View.GONE);
                holder.desc.setText(workInfo.getContent());
            }
        }else if("1".equals(workInfo.getFromType())){
            holder.guidance_tv.setVisibility(View.VISIBLE);
            holder.guidance_des.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
            holder.desc.setVisibility(View.GONE);
            String subject = workInfo.getSubject();
            String content = workInfo.getContent();
            
            // The badge is hidden when there is no subject. The text then starts at the left edge,
            // with no ten-space indent.
            if (TextUtils.isEmpty(subject)) {
                holder.guidance_tv.setVisibility(View.GONE);
            }else{
                holder.guidance_tv.setVisibility(View.VISIBLE);
                // The badge holds at most two characters. A longer subject is cut, so "Math" shows
                // as "Ma".
                if(subject.length() > 2){
                    subject = subject.substring(0, 2);
                }
                holder.guidance_tv.setText(subject);
            }
            if(TextUtils.isEmpty(content)){
                holder.guidance_des.setVisibility(View.GONE);
            }else{
                holder.guidance_des.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(subject)){
                    holder.guidance_des.setText(filterEnterSymbol(workInfo.getContent()));
                }else{
                    holder.guidance_des.setText("          " +filterEnterSymbol(workInfo.getContent()));
                }
                
            }
            
        }else if ("3".equals(workInfo.getFromType())){
            holder.guidance_tv.setVisibility(View.VISIBLE);
            holder.guidance_des.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
            holder.desc.setVisibility(View.GONE);
            String subject = workInfo.getSubject();
            
            // For type "3" the subject controls both views. Without a subject, neither the badge
            // nor the content is shown, even when content exists.
            if (TextUtils.isEmpty(subject)) {
                holder.guidance_tv.setVisibility(View.GONE);
                holder.guidance_des.setVisibility(View.GONE);
            }else{
                holder.guidance_tv.setVisibility(View.VISIBLE);
                holder.guidance_des.setVisibility(View.VISIBLE);
                if(subject.length() > 2){
                    subject = subject.substring(0, 2);
                }
                holder.guidance_tv.setText(subject);
                holder.guidance_des.setText("          " +filterEnterSymbol(workInfo.getContent()));
            }
        }
    }
    
    /**
     * Puts five spaces after each newline, so lines after a break line up with the first line's
     * indent. For example, "a\nb" becomes "a\n     b". The pattern and replacement contain no
     * regex-special characters.
     */
    private String filterEnterSymbol(String des){
        String newDes = des.replaceAll("\n", "\n     ");
        return newDes;
    }
    
    /**
     * Shows exactly one of three states: done, not done, or no answer needed. The hidden state of
     * the other two uses INVISIBLE so the done/not-done slot keeps its width, and GONE for the
     * no-answer view.
     */
    @SuppressLint("ResourceAsColor")
    private void setCommitStatus(NewHomeWorkItem workInfo,ViewHolder holder){
    
        String fromType= workInfo.getFromType();
        String needAnswer = workInfo.getNeedAnswer();// 是否需要提交作业
        // For fromType "1", an entry whose needAnswer is not "1" shows only the no-answer view.
        // The method returns here so the general branch below does not overwrite it.
        if (!TextUtils.isEmpty(fromType) && "1".equals(fromType)){
            if (!TextUtils.isEmpty(needAnswer) && "1".equals(needAnswer)){
                if (workInfo.getHasSubmit() == 2) {
                    holder.no_answer.setVisibility(View.GONE);
                    holder.Incomplete.setVisibility(View.INVISIBLE);
                    holder.complete.setVisibility(View.VISIBLE);
                    if("t4".equals(workInfo.getHwType())){
                        holder.complete.setText("已确认");
                    }else{
                        holder.complete.setText("已完成");
                    }
                } else {
                    holder.no_answer.setVisibility(View.GONE);
                    holder.Incomplete.setVisibility(View.VISIBLE);
                    holder.complete.setVisibility(View.INVISIBLE);
                    if("t4".equals(workInfo.getHwType())){
                        holder.Incomplete.setText("未确认");
                    }else{
                        holder.Incomplete.setText("未完成");
                    }
                }
            }else{
                holder.Incomplete.setVisibility(View.GONE);
                holder.complete.setVisibility(View.GONE);
                holder.no_answer.setVisibility(View.VISIBLE);
            }
            return;
        }
        // A hasSubmit of 2 counts as done; any other value counts as not done. hwType "t4" uses
        // the confirm wording instead of the complete wording.
        if (workInfo.getHasSubmit() == 2) {
            holder.Incomplete.setVisibility(View.INVISIBLE);
            holder.complete.setVisibility(View.VISIBLE);
            holder.no_answer.setVisibility(View.GONE);
            if("t4".equals(workInfo.getHwType())){
                holder.complete.setText("已确认");
            }else{
                holder.complete.setText("已完成");
            }
        } else {
            holder.no_answer.setVisibility(View.GONE);
            holder.Incomplete.setVisibility(View.VISIBLE);
            holder.complete.setVisibility(View.INVISIBLE);
            if("t4".equals(workInfo.getHwType())){
                holder.Incomplete.setText("未确认");
            }else{
                holder.Incomplete.setText("未完成");
            }
        }
    }
    

    /**
     * Shows the numeric date and hides the word labels. Per the inline notes,
     * WorkUtil.getYearOrMonth with 2 gives the day and with 1 the month; the month then goes
     * through WorkUtil.getMonth before it is displayed.
     */
    @SuppressLint("ResourceAsColor")
    private void setTimeLine(NewHomeWorkItem workInfo, ViewHolder holder) {
        holder.date_of_day.setVisibility(View.GONE);
        holder.date_of_month.setVisibility(View.GONE);
        holder.date_of_day_num.setVisibility(View.VISIBLE);
        holder.date_of_month_num.setVisibility(View.VISIBLE);
        String day = WorkUtil.getYearOrMonth(2, workInfo.getCreateTime());// day-int
        holder.date_of_day_num.setText(day);
        holder.date_of_day_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        holder.date_of_day_num.setTextColor(0xFF9AA6B4);
        String month = WorkUtil.getYearOrMonth(1, workInfo.getCreateTime());// month-int

        holder.date_of_month_num.setText(WorkUtil.getMonth(month));
        holder.date_of_month_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        holder.date_of_month_num.setTextColor(0xFF9AA6B4);
    }
    
    /**
     * Keeps the given list object itself, so later deletions change the caller's list, and
     * refreshes the rows.
     */
    public void setList(List<NewHomeWorkItem> listForNews) {
        this.mWorkList = listForNews;
        this.notifyDataSetChanged();
    }
    
    /**
     * Captures the entry at bind time, so the dialog and the request act on the entry the row
     * showed when it was tapped.
     */
    class ItemDelListener implements View.OnClickListener {
        private NewHomeWorkItem workInfo;
        public ItemDelListener(NewHomeWorkItem info) {
            this.workInfo = info;
        }
        
        @Override
        public void onClick(View view) {
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mContext);
            // hwType "t4" entries get a short title with no message. Other entries get a message
            // about what else is removed with them.
            if("t4".equals(workInfo.getHwType())){
                dialogBuilder.withTitle("确定删除该作业通知？").withMessage(null);
            }else{
                dialogBuilder.withTitle("是否删除作业").withMessage("删除该作业，同时会删除学生提交的作业");
            }
            dialogBuilder.withDividerColor(null).withButtonLeftText("取消")
                    .withButtonRightText("删除")
                    .setButtonLeftClick(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialogBuilder.dismiss();
                        }
                    }).setButtonRightClick(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The dialog is closed before the request starts; the result is
                            // reported only through toasts.
                            dialogBuilder.dismiss();
                            deleteHomeWork(workInfo);

                        }
                    }).show();
        }
    }
    
    /**
     * Child views cached per row. getView fills all of them except line, layout and max_num, and
     * reads the rest on every bind.
     */
    public class ViewHolder {
        public View head;
        public TextView date_of_day;
        public TextView date_of_day_num;
        public View line;
        public TextView date_of_month;
        public TextView date_of_month_num;
        public TextView max_num;
        public TextView desc;
        public ImageView icon;
        public LinearLayout layout_teacher;
        public RelativeLayout layout;
        //教师
        public TextView submit_num;
        public TextView work_class;
        
        public TextView delete;
        
        // 家长
        public RelativeLayout layout_parent;
        public TextView Incomplete;
        public TextView complete;
        public TextView submit;
        public TextView time;
        public TextView no_answer;
        public TextView rightCount;
        //指导
        public TextView guidance_tv;
        public TextView guidance_des;
        
        public View item_line;
    }
    
    /**
     * The listener is registered before any delete call, so OnEnd always has a handler for the
     * result.
     */
    private void deleteHomeWork(final NewHomeWorkItem workInfo) {
        final NewHomeWorkDelManager delManager = new NewHomeWorkDelManager();
        delManager
                .setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

                    @Override
                    public void OnStart() {
                    }

                    @Override
                    public void OnError(String error) {
                        if (!TextUtils.isEmpty(error)) {
                            Toast.makeText(mContext, error,
                                    Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void OnEnd(String result) {
                        // Only the result "000000" counts as success. Any other result, including
                        // empty, shows the failure toast, and the list stays as it is.
                        if (!TextUtils.isEmpty(result)
                                && "000000".equals(result)) {
                            Toast.makeText(mContext, "删除成功",
                                    Toast.LENGTH_LONG).show();

                            if (mWorkList == null
                                    || mWorkList.size() <= 0) {
                                return;
                            }
                            // Removes the entry only if the current list still holds it. After
                            // setList has replaced the list, or after an earlier removal, this
                            // returns without posting events.
                            if (!mWorkList.contains(workInfo)) {
                                return;
                            }

                            mWorkList.remove(workInfo);
                            // When the last entry goes, "work_delete_all" is posted before the
                            // usual "work_delete_success" bundle, so subscribers receive both, in
                            // that order.
                            if (mWorkList.size() == 0) {
                                Bundle mbBundle = new Bundle();
                                mbBundle.putString(
                                        "work_delete_all",
                                        "success");
                                EventBus.getDefault().post(
                                        mbBundle);
                            }
                            Bundle mbBundle = new Bundle();
                            mbBundle.putString("work_delete_success",
                                    "success");
                            EventBus.getDefault().post(mbBundle);
                            // Refreshes after the events are posted, so the row disappears even
                            // when the list is now empty.
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, "删除失败",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // Ids come from the first class entry only. With no entries, both stay "" and are sent
        // that way.
        List<WorkClassInfoBean> infoBeans = workInfo.getClassInfoBeans();
        String cid = "";
        String phid = "";
        if(infoBeans != null && infoBeans.size() > 0){
            cid = infoBeans.get(0).getCid();
            phid = infoBeans.get(0).getPhid();
        }
        // fromType "1" is deleted by phid, fromType "3" by hgid alone, and every other type by
        // hgid plus the first class's cid.
        if ("1".equals(workInfo.getFromType())){
            delManager.deleteGuidance(phid);
        }else if("3".equals(workInfo.getFromType())){
            delManager.deleteExam(workInfo.getHgid());
        }else{
            delManager.deletehomeWork(workInfo.getHgid(), cid);
        }

    }
    
    /**
     * Returns 0 for every position.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    // 初始化单张图片扩展信息
    private void initSinglePicView(LinearLayout extraLayout, NewWorkExtraBean singleBean) {
        ImageView iv = new ImageView(mContext);
        int picWidth = singleBean.getPicWidth();
        int picHeight = singleBean.getPicHeight();
        LinearLayout.LayoutParams lp;
        int height;
        if (picWidth > picHeight) {//宽图
            float scale = (float) mHorizontalWidth / picWidth;
            height = (int) (picHeight * scale);
            lp = new LinearLayout.LayoutParams(mHorizontalWidth, height);
        } else {//方形图和高图
            float scale = (float) mVerticalPicWidth / picWidth;
            height = (int) (picHeight * scale);
            lp = new LinearLayout.LayoutParams(mVerticalPicWidth, height);
        }
        lp.leftMargin = DisplayUtil.dip2px(mContext, 8);
        lp.topMargin = DisplayUtil.dip2px(mContext, 10);
        iv.setLayoutParams(lp);
        // A grey background fills the space until the loader draws the image.
        iv.setBackgroundColor(0xffe0e0e0);

        final String url = singleBean.getFileUrl();
        ImageLoader.getInstance().displayImage(url, iv, EyuApplication.displayOptions(true, true));
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePackage imagePackage = new ImagePackage();
                List<String> urls = new ArrayList<>();
                urls.add(url);
                imagePackage.setUrls(urls);
                // Opens the viewer with a one-item URL list at index 0.
                WorkExtraUtil.openPic(mContext, imagePackage,0);
            }
        });
        extraLayout.addView(iv);
    }

    // 初始化视频扩展信息
    private void initSingleVideoView(LinearLayout extraLayout, NewWorkExtraBean singleBean) {
        int width = mHorizontalWidth;
        // A fixed 4:3 box at the wide-picture width; 648 px wide gives 486 px high, whatever the
        // video's own size.
        int height = mHorizontalWidth * 300 / 400;
        View headerExtraVideoItem = mLayoutInflater.inflate(R.layout.work_detail_extra_single_video_item, null);
        ImageView iv_logo = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo);
        iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(width, height);
        iv_logo.setLayoutParams(mParams);
        final String url = singleBean.getFileUrl();
        ImageLoader.getInstance().displayImage(singleBean.getVideoPic(), iv_logo, EyuApplication.displayOptions(true, true));
        headerExtraVideoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read when the view is built, so the tap plays the file this entry had
                // at that time.
                WorkExtraUtil.openVideo(mContext, url);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.leftMargin = DisplayUtil.dip2px(mContext, 8);
        lp.topMargin = DisplayUtil.dip2px(mContext, 10);
        extraLayout.addView(headerExtraVideoItem, lp);
    }

    // 初始化单个音频扩展信息
    private void initSingleAudioView(LinearLayout extraLayout, NewWorkExtraBean singleBean) {
        // Uses the same cell width as the grid, so a lone audio tile matches grid tiles. At
        // density 3: margin 24, offset 3, totalOffset 57, leftWidth 177, giving (1080 - 177 - 57)
        // / 3 = 282 px square.
        int margin = DisplayUtil.dip2px(mContext, 8);
        int offset = DisplayUtil.dip2px(mContext, 1);
        int totalOffset = offset * 3 + margin * 2;
        int leftWidth = DisplayUtil.dip2px(mContext, 59);
        int imgwidth = (int) Math.floor((mScreenWidth - leftWidth- totalOffset ) / 3.0);
        View headerExtraVideoItem = createHeaderExtraAudioView(singleBean, imgwidth, imgwidth);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgwidth, imgwidth);
        lp.leftMargin = DisplayUtil.dip2px(mContext, 8);
        lp.topMargin = DisplayUtil.dip2px(mContext, 10);
        extraLayout.addView(headerExtraVideoItem, lp);
    }

    // 初始化多个扩展信息
    private void initHeaderExtraLayout(LinearLayout extraLayout, List<NewWorkExtraBean> extraList) {
        // A null or empty list adds nothing to the layout.
        if (extraList == null || extraList.isEmpty()) {
            return;
        }
        int size = extraList.size();
        int margin = DisplayUtil.dip2px(mContext, 8);
        int offset = DisplayUtil.dip2px(mContext, 1);
        int totalOffset = offset * 3 + margin * 2;
        int leftWidth = DisplayUtil.dip2px(mContext, 59);
        int imgwidth = (int) Math.floor((mScreenWidth - leftWidth- totalOffset) / 3.0);
        // These two LayoutParams objects are shared by every child they are given to. Changing one
        // after layout changes all of those tiles.
        LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(imgwidth, imgwidth);
        childLp.leftMargin = offset;
        childLp.rightMargin = offset;
        LinearLayout.LayoutParams firstChildLp = new LinearLayout.LayoutParams(imgwidth, imgwidth);
        firstChildLp.leftMargin = offset;
        firstChildLp.rightMargin = offset;
        firstChildLp.topMargin = DisplayUtil.dip2px(mContext, 10);

        //每行显示3个
        int line = (int) Math.ceil(size / 3.0);
        for (int j = 0; j < line; j++) {
            LinearLayout lineLayout = createChildExtraLayout();
            int maxNum;
            if (j == line - 1) {//最后一行
                maxNum = size;
            } else {
                maxNum = (j + 1) * 3;
            }
            for (int i = j * 3; i < maxNum; i++) {//每一行需要显示的View
                View view = createChildExtraView(extraList.get(i), extraList, imgwidth, imgwidth);
                // Unsupported types and null beans return null and are skipped. A row can then
                // hold fewer than three tiles, and a row with none is not added.
                if (view != null) {
                    // Tiles in the first row (indexes 0 to 2) also get the 10 dp top margin.
                    if (i < 3) {
                        lineLayout.addView(view, firstChildLp);
                    } else {
                        lineLayout.addView(view, childLp);
                    }
                }
            }

            if (lineLayout.getChildCount() > 0) {
                LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first row gets no top margin; later rows are spaced by two offsets. All rows
                // use the outer margin on both sides.
                if (j == 0) {
                    lineLp.topMargin = 0;
                    lineLp.bottomMargin = 0;
                    lineLp.leftMargin = margin;
                    lineLp.rightMargin = margin;
                } else {
                    lineLp.topMargin = offset * 2;
                    lineLp.bottomMargin = 0;
                    lineLp.leftMargin = margin;
                    lineLp.rightMargin = margin;
                }
                extraLayout.addView(lineLayout, lineLp);
            }
        }
    }

    /**
     * Builds one horizontal row. The caller adds it with its own LayoutParams, which replace the
     * margins and gravity set here.
     */
    private LinearLayout createChildExtraLayout() {
        LinearLayout childExtraLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DisplayUtil.dip2px(mContext, 12);
        lp.rightMargin = DisplayUtil.dip2px(mContext, 12);
        lp.topMargin = DisplayUtil.dip2px(mContext, 26);
        lp.gravity = Gravity.LEFT;
        childExtraLayout.setLayoutParams(lp);
        childExtraLayout.setWeightSum(4);
        childExtraLayout.setOrientation(LinearLayout.HORIZONTAL);
        return childExtraLayout;

    }

    /**
     * Chooses the tile by extension. jpg and png are matched ignoring case, then mp3, then any
     * type VideoUtils accepts, then the document list, which isOfficeFile compares exactly. A null
     * bean or any other type returns null.
     */
    private View createChildExtraView(NewWorkExtraBean extraBean, List<NewWorkExtraBean> extraList, int itemWidht, int itemHeight) {
        View view = null;
        if (extraBean != null) {
            String extraType = extraBean.getResourceExt();
            if (extraType.equalsIgnoreCase("jpg") || extraType.equalsIgnoreCase("png")) {
                view = createHeaderExtraPicView(extraBean, extraList, itemWidht, itemHeight);
            } else if (extraType.equalsIgnoreCase("mp3")) {
                view = createHeaderExtraAudioView(extraBean, itemWidht, itemHeight);
            } else if (VideoUtils.isSupportVideo(extraType)) {
                view = createHeaderExtraVideoView(extraBean, itemWidht, itemHeight);
            } else if (isOfficeFile(extraType)) {
                view=createHeaderExtraOfficeView(extraBean, itemWidht, itemHeight);
            }
        }
        return view;
    }

    /**
     * Accepts exactly eight lower-case extensions: ppt, pptx, doc, docx, xls, xlsx, pdf and txt.
     */
    private boolean isOfficeFile(String extName) {
        if ("ppt".equals(extName) || "pptx".equals(extName) || "doc".equals(extName)
                || "docx".equals(extName) || "xls".equals(extName) || "xlsx".equals(extName)
                || "pdf".equals(extName) || "txt".equals(extName)) {
            return true;
        }

        return false;

    }

    private View createHeaderExtraOfficeView(final NewWorkExtraBean extraBean, int itemWidth, int itemHeight) {
        View headerExtraVideoItem = mLayoutInflater.inflate(R.layout.work_detail_extra_office_item, null);
        ImageView iv_logo = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo);
        TextView tv_name = (TextView) headerExtraVideoItem.findViewById(R.id.tv_name);
        String fileName = extraBean.getResourceOldName();
        if(!TextUtils.isEmpty(fileName)){
            // Shows the file name without its last extension, so "plan.v2.docx" becomes "plan.v2".
            // An empty name leaves the label as inflated.
            String name = fileName.substring(0, fileName.lastIndexOf("."));
            tv_name.setText(name);
        }
        iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        iv_logo.setLayoutParams(mParams);

        String extName = extraBean.getResourceExt();
        // Each extension accepted by isOfficeFile has its own icon; pptx shares the ppt icon, docx
        // the doc icon and xlsx the xls icon.
        if ("ppt".equals(extName)||"pptx".equals(extName)) {
            iv_logo.setImageResource(R.drawable.icon_work_extra_square_ppt);
        }else if ("doc".equals(extName)||"docx".equals(extName)) {
            iv_logo.setImageResource(R.drawable.icon_work_extra_square_doc);
        }else if ("xls".equals(extName)||"xlsx".equals(extName)) {
            iv_logo.setImageResource(R.drawable.icon_work_extra_square_xls);
        }else if ("pdf".equals(extName)) {
            iv_logo.setImageResource(R.drawable.icon_work_extra_square_pdf);
        }else if ("txt".equals(extName)) {
            iv_logo.setImageResource(R.drawable.icon_work_extra_square_txt);
        }

        headerExtraVideoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fid = extraBean.getFid();
                String preview_url = extraBean.getFileUrl();
                // The local copy is looked up under the guidance folder as resourceId followed
                // directly by the original name, with no separator between the two.
                String filePath = FileUtil.getWorkGuidanceFilePath() + File.separator + extraBean.getResourceId() + extraBean.getResourceOldName();
                Log.d("T9"," fid = " +fid +" preview_url  = " + preview_url );
                // An empty fid shows a tip and opens nothing. Otherwise the preview opens and is
                // told whether the local copy exists.
                if (TextUtils.isEmpty(fid)) {
                    //文件还没有转成成功，不提供预览
                    Toast.makeText(mContext, R.string.guidance_tips2, Toast.LENGTH_SHORT).show();
                } else {
                    boolean isExist = FileUtil.checkFileExist(filePath);
                    GuidancePreviewActivity.launch(mContext, convertGuidanceBean(extraBean), isExist, true);
                }
            }
        });

        return headerExtraVideoItem;
    }
    
    /**
     * Copies the fields the preview screen needs. The download URL is resourcePath, except for
     * fileType "1" or "2", which use downUrl; for example, fileType "2" takes downUrl even when
     * resourcePath is set.
     */
    private GuidanceExtraBean convertGuidanceBean(NewWorkExtraBean bean){
        GuidanceExtraBean guidanceExtraBean = new GuidanceExtraBean();
        guidanceExtraBean.setResourceId(bean.getResourceId());
        guidanceExtraBean.setResourceName(bean.getResourceOldName());
        guidanceExtraBean.setResourceSize(bean.getResourceSize());
        guidanceExtraBean.setResourceExt(bean.getResourceExt());
        guidanceExtraBean.setFileUrl(bean.getFileUrl());
        guidanceExtraBean.setFileUrl2(bean.getFileUrl2());
        String fileType = bean.getFileType();
        String downUrl = bean.getResourcePath();
        if (!TextUtils.isEmpty(fileType)
                && ("1".equals(fileType)||"2".equals(fileType))) {
            downUrl = bean.getDownUrl();
        }
        guidanceExtraBean.setDownloadUrl(downUrl);
        return guidanceExtraBean;
    }

    private View createHeaderExtraPicView(NewWorkExtraBean extraBean, final List<NewWorkExtraBean> extraList, int itemWidth, int itemHeight) {
        View headerExtraPicItem = mLayoutInflater.inflate(R.layout.work_detail_extra_image_item, null);
        ImageView iv_logo = (ImageView) headerExtraPicItem.findViewById(R.id.iv_logo);
        iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        iv_logo.setLayoutParams(mParams);
        final String url = extraBean.getFileUrl();

        // The tile shows the small thumbnail URL, while the full-size URL is stored in the tag for
        // the tap handler.
        String thumbUrl = extraBean.getyId130();
        ImageLoader.getInstance().displayImage(thumbUrl, iv_logo, EyuApplication.displayOptions(true, true));
        headerExtraPicItem.setTag(url);
        headerExtraPicItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePackage imagePackage = new ImagePackage();
                List<String> urls = new ArrayList<>();

                // The tap rebuilds the URL list from every jpg or png in the attachment list, so
                // the viewer can page through all pictures, skipping audio, video and documents.
                for (int i = 0; i < extraList.size(); i++) {
                    NewWorkExtraBean workExtraBean = extraList.get(i);
                    String extraType = workExtraBean.getResourceExt();
                    if (extraType.equalsIgnoreCase("jpg") || extraType.equalsIgnoreCase("png")) {
                        String url = extraList.get(i).getFileUrl();
                        urls.add(url);//存放所有图片的URL
                    }
                }
                //获取当前View在图片URL列表中的索引
                int index=0;
                String tag;
                // Opens at the first URL equal to this tile's tag, or at 0 if none matches. For
                // example, for [picture a, mp3, picture b], tapping b gives URLs [a, b] and index
                // 1.
                for(int i=0;i<urls.size();i++){
                    tag = (String) v.getTag();
                    if(tag.equals(urls.get(i))){
                        index=i;
                        break;
                    }
                }

                imagePackage.setUrls(urls);
                WorkExtraUtil.openPic(mContext, imagePackage,index);
            }
        });

        return headerExtraPicItem;
    }

    /**
     * A fixed-size tile. The URL is read from the bean at tap time and passed to the audio player.
     */
    private View createHeaderExtraAudioView(final NewWorkExtraBean extraBean, int itemWidth, int itemHeight) {
        View headerExtraAudioItem = mLayoutInflater.inflate(R.layout.work_detail_extra_audio_item, null);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        headerExtraAudioItem.setLayoutParams(lParams);
        headerExtraAudioItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = extraBean.getFileUrl();
                WorkExtraUtil.openAudio(mContext, url);
            }
        });

        return headerExtraAudioItem;
    }

    private View createHeaderExtraVideoView(NewWorkExtraBean extraBean, int itemWidth, int itemHeight) {
        View headerExtraVideoItem = mLayoutInflater.inflate(R.layout.work_detail_extra_video_item, null);
        ImageView iv_logo = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo);
        iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        iv_logo.setLayoutParams(mParams);
        // The cover image is given the same size as the thumbnail so it lies exactly over it.
        ImageView iv_logo_cover = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo_cover);
        iv_logo_cover.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));

        final String url = extraBean.getFileUrl();
        ImageLoader.getInstance().displayImage(extraBean.getVideoPic(), iv_logo, EyuApplication.displayOptions(true, true));
        headerExtraVideoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the full video URL, not the thumbnail shown on the tile.
                WorkExtraUtil.openVideo(mContext, url);
            }
        });

        return headerExtraVideoItem;
    }
}
