/*
 * Binds a list of SpatialBean feed items to ListView rows and handles each row's praise, comment,
 * forward and delete actions. getView inflates or reuses a row and its ViewHolder, and setView
 * refills every part of it, since a reused row still carries the previous item's views and
 * listeners. Network calls go through SpatialHomeAdapterPresenter; its results come back to
 * MyHomeAdapterPresenterCallback, which edits the shared list and calls notifyDataSetChanged so
 * rows are bound again. Comment and forward input happens outside the adapter: a click records the
 * target row in the mLastClick* fields and asks SpatialHomeAdapterListener to show the keyboard,
 * and the host later calls clickSendBtn, onKeyBoardVisible or resizeItemHeight, which read that
 * recorded state.
 */
package net.cylalix.app.country.ui.spatial.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.settings.SettingPreviewH5Activity;
import net.cylalix.app.country.ui.spatial.SpatialFriendsActivity;
import net.cylalix.app.country.ui.spatial.bean.ResourcesBean;
import net.cylalix.app.country.ui.spatial.bean.SpatialBean;
import net.cylalix.app.country.ui.spatial.bean.SpatialCommentBean;
import net.cylalix.app.country.ui.spatial.bean.SpatialPraiseBean;
import net.cylalix.app.country.ui.spatial.presenter.SpatialHomeAdapterPresenter;
import net.cylalix.app.country.ui.spatial.view.widget.SpatialCommentLayout;
import net.cylalix.app.country.ui.spatial.view.widget.SpatialNineGridLayout;
import net.cylalix.app.country.ui.spatial.view.widget.SpatialPraiseLayout;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.RoundedImageView;

public class SpatialHomeAdapter extends ArchivesAutoLoadAdapter<SpatialBean> {

    /**
     * Used for inflation, image loading, toasts, dialogs and starting activities.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The same list object passed to the superclass, so removals in the delete callback and
     * additions in the praise callback change what the base adapter shows.
     */
    private ArrayList<SpatialBean> mSpatialList;
    /**
     * Signed-in user, read once in the constructor; its id decides which praises and comments
     * count as the user's own.
     */
    private JyUser mJyUser;

    private String mUserId;
    private String mUserName;

    /**
     * Session value passed with each praise, comment, forward and delete request.
     */
    private String mUsessionid;

    private SpatialHomeAdapterPresenter mSpatialHomeAdapterPresenter;

    /**
     * Decides what clickSendBtn sends: true after clickComment, false after clickForward.
     */
    private boolean mLastClickForComment = true;
    /**
     * Index into mSpatialList of the row last tapped for comment or forward; sendComment,
     * sendForward and getCommentKey all read it, so it must still point at the right item when
     * they run.
     */
    private int mLastClickCommentPosition;

    /**
     * Comment edit area of the tapped row; resizeItemHeight measures its screen position to work
     * out how far to scroll.
     */
    private View mLastClickCommentView;
    /**
     * Comment being replied to, or null for a comment on the item itself; it chooses the reply
     * parent id, the input hint and the draft key.
     */
    private SpatialCommentBean mLastClickCommentBean;

    /**
     * Item and draft key captured when a comment is sent, so the success callback adds the comment
     * to that item and clears that draft even if the user has tapped elsewhere meanwhile.
     */
    private SpatialBean mSendingCommentSpatial;
    private String mSendingCommentKey;

	/**
	 * Id passed in by the caller; tapping an avatar with this user id does not open the friend
	 * page.
	 */
	private String mSpaceuseid;

    /**
     * Host callbacks; clickComment, clickForward and resizeItemHeight do nothing while it is null,
     * so setListener must be called before they are useful.
     */
    private SpatialHomeAdapterListener mSpatialHomeAdapterListener;

    /**
     * Reads the signed-in user from the object stored under "eyu.user", builds the presenter with
     * this adapter's callback, and works out the two image grid widths from the screen width.
     */
    public SpatialHomeAdapter(Context context, ArrayList<SpatialBean> spatialList, String spaceuseid) {
        super(context, spatialList);
        mContext = context;
        mSpatialList = spatialList;
        mLayoutInflater = LayoutInflater.from(context);
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
        mUserName = mJyUser.getName();
        mUsessionid = mJyUser.getUsessionid();
		mSpaceuseid = spaceuseid;

        mSpatialHomeAdapterPresenter = new SpatialHomeAdapterPresenter(new MyHomeAdapterPresenterCallback());

        // 获取屏幕宽度，算出九宫格图片宽度
        int screenWidth = DisplayUtil.getScreenWidth(mContext);
        // 12*4，动态占位宽度，12代表一个边距
        int maxWidth = DisplayUtil.dip2px(mContext, 12.0F) * 4;
        // Width left after four 12dp margins; if 12dp comes to 36 px on a 1080 px screen, this is
        // 1080 - 144 = 936 px.
        mPhotoGridWidth = screenWidth - maxWidth;

        // 12*6，动态占位宽度，12代表一个边距
        mForwardGridWidth = screenWidth - DisplayUtil.dip2px(mContext, 12.0F) * 6;
    }
    public void setListener(SpatialHomeAdapterListener spatialHomeAdapterListener) {
        mSpatialHomeAdapterListener = spatialHomeAdapterListener;
    }

    /**
     * Returns 0 for every position, so no row is given a swipe layout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Standard holder pattern: views are looked up once when a row is inflated and kept in the
        // tag, so reused rows skip findViewById.
        if (convertView == null) {

            convertView = mLayoutInflater.inflate(R.layout.spatial_home_item, null);

            holder = new ViewHolder();

            holder.iv_user_logo = (RoundedImageView) convertView.findViewById(R.id.iv_user_logo);
            holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tv_type_desc = (TextView) convertView.findViewById(R.id.tv_type_desc);
            holder.tv_type_del = (TextView) convertView.findViewById(R.id.tv_type_del);

            holder.layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
            holder.layout_content_post = (LinearLayout) convertView.findViewById(R.id.layout_content_post);
            holder.tv_post_title = (TextView) convertView.findViewById(R.id.tv_post_title);
            holder.tv_post_content = (TextView) convertView.findViewById(R.id.tv_post_content);
            holder.layout_post_nine_grid = (SpatialNineGridLayout) convertView.findViewById(R.id.layout_post_nine_grid);

            holder.layout_content_photo = (LinearLayout) convertView.findViewById(R.id.layout_content_photo);
            holder.tv_photo_title = (TextView) convertView.findViewById(R.id.tv_photo_title);
            holder.tv_photo_action_title = (TextView) convertView.findViewById(R.id.tv_photo_action_title);
            holder.layout_photo_nine_grid = (SpatialNineGridLayout) convertView.findViewById(R.id.layout_photo_nine_grid);

            holder.layout_content_res = (LinearLayout) convertView.findViewById(R.id.layout_content_res);
            holder.tv_res_title = (TextView) convertView.findViewById(R.id.tv_res_title);
            holder.layout_res = (LinearLayout) convertView.findViewById(R.id.layout_res);
            holder.iv_res = (ImageView) convertView.findViewById(R.id.iv_res);
            holder.tv_res_name = (TextView) convertView.findViewById(R.id.tv_res_name);
            holder.tv_res_type = (TextView) convertView.findViewById(R.id.tv_res_type);
            holder.tv_res_size = (TextView) convertView.findViewById(R.id.tv_res_size);

            holder.layout_content_text = (LinearLayout) convertView.findViewById(R.id.layout_content_text);
            holder.tv_text_title = (TextView) convertView.findViewById(R.id.tv_text_title);
            holder.layout_text_nine_grid = (SpatialNineGridLayout) convertView.findViewById(R.id.layout_text_nine_grid);

            holder.layout_forward_content = (LinearLayout) convertView.findViewById(R.id.layout_forward_content);
            holder.tv_forward_desc = (TextView) convertView.findViewById(R.id.tv_forward_desc);

            holder.layout_forward_content_post = (LinearLayout) convertView.findViewById(R.id.layout_forward_content_post);
            holder.tv_forward_post_title = (TextView) convertView.findViewById(R.id.tv_forward_post_title);
            holder.tv_forward_post_content = (TextView) convertView.findViewById(R.id.tv_forward_post_content);
            holder.layout_forward_post_nine_grid = (SpatialNineGridLayout) convertView.findViewById(R.id.layout_forward_post_nine_grid);

            holder.layout_forward_content_photo = (LinearLayout) convertView.findViewById(R.id.layout_forward_content_photo);
            holder.tv_forward_photo_title = (TextView) convertView.findViewById(R.id.tv_forward_photo_title);
            holder.layout_forward_photo_nine_grid = (SpatialNineGridLayout) convertView.findViewById(R.id.layout_forward_photo_nine_grid);

            holder.layout_forward_content_res = (LinearLayout) convertView.findViewById(R.id.layout_forward_content_res);
            holder.tv_forward_res_title = (TextView) convertView.findViewById(R.id.tv_forward_res_title);
            // Hidden once at creation; later binds only set its text and never make it visible
            // again.
            holder.tv_forward_res_title.setVisibility(View.GONE);

            holder.tv_forward_res_content = (TextView) convertView.findViewById(R.id.tv_forward_res_content);
            // Also hidden at creation, but the forwarded resource branch of setContentView makes
            // it visible whenever that kind of item is bound.
            holder.tv_forward_res_content.setVisibility(View.GONE);
            holder.layout_forward_res = (LinearLayout) convertView.findViewById(R.id.layout_forward_res);
            holder.iv_forward_res = (ImageView) convertView.findViewById(R.id.iv_forward_res);
            holder.tv_forward_res_name = (TextView) convertView.findViewById(R.id.tv_forward_res_name);
            holder.tv_forward_res_type = (TextView) convertView.findViewById(R.id.tv_forward_res_type);
            holder.tv_forward_res_size = (TextView) convertView.findViewById(R.id.tv_forward_res_size);

            holder.layout_forward_content_text = (LinearLayout) convertView.findViewById(R.id.layout_forward_content_text);
            holder.tv_forward_text_title = (TextView) convertView.findViewById(R.id.tv_forward_text_title);
            holder.tv_forward_text_content = (TextView) convertView.findViewById(R.id.tv_forward_text_content);
            holder.layout_forward_text_nine_grid = (SpatialNineGridLayout) convertView.findViewById(R.id.layout_forward_text_nine_grid);

            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.layout_praise = (LinearLayout) convertView.findViewById(R.id.layout_praise);
            holder.iv_praise = (ImageView) convertView.findViewById(R.id.iv_praise);
            holder.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
            holder.layout_comment_num = (LinearLayout) convertView.findViewById(R.id.layout_comment_num);
            holder.iv_comment_num = (ImageView) convertView.findViewById(R.id.iv_comment_num);
            holder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
            holder.layout_share = (LinearLayout) convertView.findViewById(R.id.layout_share);
            holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
            holder.layout_praise_user = (SpatialPraiseLayout) convertView.findViewById(R.id.layout_praise_user);
            holder.layout_comment_edit = (RelativeLayout) convertView.findViewById(R.id.layout_comment_edit);
            holder.layout_comment_content = (LinearLayout) convertView.findViewById(R.id.layout_comment_content);
            holder.ll_morecomment = (LinearLayout) convertView.findViewById(net.cylalix.app.country.R.id.ll_morecomment);

            holder.span_a_v_line = convertView.findViewById(R.id.span_a_v_line);

            holder.v_parent = convertView;

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
            // The "more comments" bar is reset on reuse so a row does not keep it from a previous
            // item; setCommentView shows it again only when needed.
            holder.ll_morecomment.setVisibility(View.GONE);
        }

        // Every visible part is rebound here, since a reused row may show any leftover state from
        // an earlier position.
        setView(holder, position);

        return convertView;
    }

    /**
     * Always returns an empty string, whatever userType is, so setView appends nothing to the user
     * name.
     */
    private String getIdentityName(int userType) {
        String identity = "";

        return identity;
    }

    /**
     * Fills one row from the item at position: header, whole-row click, content body, praise,
     * comment and forward controls, avatar click, praise names and the comment list, in that
     * order.
     */
    private void setView(ViewHolder holder, int position) {

        final SpatialBean bean = mSpatialList.get(position);
        String identity = getIdentityName(bean.userType);
        holder.tv_user_name.setText(bean.userName + identity);

        Glide.with(mContext).load(bean.userImg).into(holder.iv_user_logo);
        holder.tv_type_desc.setText(bean.actionTitle);

        // Whole-row tap: a deleted item only shows a toast, a post opens its page, and other kinds
        // do nothing here.
        holder.v_parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The literal content "{{delete}}" marks a deleted item throughout this adapter;
				 // it is checked before any navigation.
				 if (bean.content.equals("{{delete}}")) {
	                    ToastUtil.showLongToast(mContext, "该内容已删除");
	                    return;
	                }
	                if (bean.typeName.equals("post")) {
	                    gotoDetail(bean.url);
	                    return;
	                }
			}
		});
        setContentView(holder, bean);
        // Must run before setCommentNumView: this call hides span_a_v_line when nobody has
        // praised, and setCommentNumView then shows it again if there are comments.
        setPraiseNumView(holder, bean);
        setCommentNumView(holder, bean, position);
        setForwardView(holder, bean, position);

        holder.iv_user_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar of the signed-in user or of mSpaceuseid does nothing; any
                // other user opens SpatialFriendsActivity.
                if (bean.userId.equals(mUserId) || bean.userId.equals(mSpaceuseid)) {
                    return;
                }
                SpatialFriendsActivity.launch(mContext, bean.userId, bean.userName);
            }
        });

        // removeAllName clears names from the previous item before adding this item's praise
        // entries; setPraiseNumView does the same work again afterwards.
        if (bean.praiseList.isEmpty()) {
            holder.layout_praise_user.setVisibility(View.GONE);
        } else {
            holder.layout_praise_user.setVisibility(View.VISIBLE);

            holder.layout_praise_user.removeAllName();
            for (int i = 0; i < bean.praiseList.size(); i++) {
                holder.layout_praise_user.addPraiseName(bean.praiseList.get(i));
            }
        }

        setCommentView(holder, bean, position);
    }

    /**
     * Sets a tap handler on view that toasts for a deleted item and opens the page for a post;
     * album, res and msg items get no action.
     */
    private void setItemClick(View view, final SpatialBean bean) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean.content.equals("{{delete}}")) {
                    ToastUtil.showLongToast(mContext, "该内容已删除");
                    return;
                }
                if (bean.typeName.equals("post")) {
                    gotoDetail(bean.url);
                } else if (bean.typeName.equals("album")) {

                } else if (bean.typeName.equals("res")) {

                } else if (bean.typeName.equals("msg")) {
                }
            }
        });
    }
    /**
     * Exact, case-sensitive match against ten extensions, so "MP4" is not treated as video, unlike
     * getResourceIcon, which lowercases first.
     */
    private boolean isVideo(String extName) {
        boolean isVideo = extName.equals("mp4") || extName.equals("avi") || extName.equals("rmvb")
                || extName.equals("rm") || extName.equals("asf") || extName.equals("mpg")
                || extName.equals("mpeg") || extName.equals("wmv") || extName.equals("mkv")
                || extName.equals("vob");
        return isVideo;
    }
    /**
     * Copies the item's resource fields into a ResourcesBean and picks its format; a null
     * extension is read as an empty string for the checks.
     */
    private void getResDetail(SpatialBean spatialBean) {
        String extName = spatialBean.resource_ext == null ? "" : spatialBean.resource_ext;
        ResourcesBean rb = new ResourcesBean();
        rb.fileExt = spatialBean.resource_ext;
        rb.title = spatialBean.title;
        rb.resId = spatialBean.resource_id;
        rb.fid = spatialBean.resource_fid;
        rb.downUrl = spatialBean.resource_download_url;
        rb.prevUrl = spatialBean.resource_download_url;

        // A link resource takes its address from url_web and format "0"; the method returns right
        // after.
        if (extName.equals("url")) {
            rb.url = spatialBean.url_web;
            rb.format = "0";
            return;
        } else if (TextUtils.isEmpty(rb.resId)) {

            if (isVideo(extName)) {
                // 视频
                rb.format = "FMT04";
            } else if (extName.equals("png") || extName.equals("bmp") || extName.equals("gif")
                    || extName.equals("jpg") || extName.equals("jpeg")) {
                // 图片
                rb.format = "FMT02";
            } else {
                // 文档等
                rb.format = "FMT06";
            }

            return;
        }
    }

    /**
     * Opens url in SettingPreviewH5Activity with the title bar off; anything empty or not starting
     * with "http" (so "https" also passes) shows the deleted-content toast.
     */
    private void gotoDetail(String artucle_url) {
        if (!TextUtils.isEmpty(artucle_url) && artucle_url.startsWith("http")) {

            Intent mIntent = new Intent(mContext, SettingPreviewH5Activity.class);
            // The suffix is appended as is, so a url ending in "?id=1" becomes "?id=1&return=app".
            mIntent.putExtra("h5_url", artucle_url + "&return=app");
            mIntent.putExtra("isShowTitleBar", false);
            mContext.startActivity(mIntent);
        }else {
            ToastUtil.showLongToast(mContext, "该内容已删除");
        }
    }

    /**
     * Shows exactly one content block per row: the plain block when showStartId is false, the
     * forwarded block when it is true, and inside it exactly one of post, album, res or msg,
     * hiding the rest because recycled rows may have any of them showing.
     */
    private void setContentView(final ViewHolder holder, final SpatialBean bean) {

        if (!bean.showStartId) {
            holder.layout_content.setVisibility(View.VISIBLE);
            holder.layout_forward_content.setVisibility(View.GONE);
            holder.tv_date.setText(bean.pubDateStr);

            if (bean.typeName.equals("post")) {
                holder.layout_content_post.setVisibility(View.VISIBLE);
                holder.layout_content_photo.setVisibility(View.GONE);
                holder.layout_content_res.setVisibility(View.GONE);
                holder.layout_content_text.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(bean.title)) {
                    // Titles are shown inside 《》; an empty title clears the text so a recycled row
                    // does not keep the old one.
                    holder.tv_post_title.setText("《" + bean.title + "》");
                } else {
                    holder.tv_post_title.setText("");
                }

                if (!TextUtils.isEmpty(bean.content)) {
                    holder.tv_post_content.setVisibility(View.VISIBLE);
                    // Each "&nbsp" is replaced by a space before display.
                    holder.tv_post_content.setText(bean.content.replaceAll("&nbsp", " "));
                } else {
                    holder.tv_post_content.setVisibility(View.GONE);
                }

                // The image grid is hidden when there are no images or the item is deleted.
                if (bean.imgList.isEmpty() || bean.content.equals("{{delete}}")) {
                    holder.layout_post_nine_grid.setVisibility(View.GONE);
                } else {
                    holder.layout_post_nine_grid.setVisibility(View.VISIBLE);

                    ArrayList<String> imgThumbList = new ArrayList<>();
                    ArrayList<String> imgList = new ArrayList<>();
                    for (int i = 0; i < bean.imgList.size(); i++) {
                        imgThumbList.add(bean.imgList.get(i).src);
                        imgList.add(bean.imgList.get(i).bigSrc);
                    }

                    holder.layout_post_nine_grid.setGridWidth(mPhotoGridWidth);
                    // The grid gets the whole imgList for both arguments.
                    holder.layout_post_nine_grid.setPhotoAndGridColumn(bean.imgList, bean.imgList);
                }

                setItemClick(holder.tv_post_title, bean);

            } else if (bean.typeName.equals("album")) {
                holder.layout_content_post.setVisibility(View.GONE);
                holder.layout_content_photo.setVisibility(View.VISIBLE);
                holder.layout_content_res.setVisibility(View.GONE);
                holder.layout_content_text.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(bean.content)) {
                    holder.tv_photo_title.setText(bean.content);
                    holder.tv_photo_title.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_photo_title.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(bean.title)) {

                    // Only the 《title》 part is clickable. With actionTitle of 2 characters,
                    // realText has 5, and a 2-character title makes allText 9, so the span covers
                    // 5 to 9.
                    String realText = bean.actionTitle + "到相册";
                    String allText = realText + "《" + bean.title + "》";
                    SpannableStringBuilder builder = new SpannableStringBuilder(allText);
                    builder.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            gotoDetail(bean.url);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.parseColor("#5b6a92"));
                            ds.setUnderlineText(false);
                        }

                    }, realText.length(), allText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.tv_photo_action_title.setText(builder);
                    // LinkMovementMethod is what passes taps to the ClickableSpan; without it the
                    // title would be colored but not clickable.
                    holder.tv_photo_action_title.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.tv_photo_action_title.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_photo_action_title.setVisibility(View.GONE);
                }

                ArrayList<String> imgThumbList = new ArrayList<>();
                ArrayList<String> imgList = new ArrayList<>();
                for (int i = 0; i < bean.imgList.size(); i++) {
                    imgThumbList.add(bean.imgList.get(i).src);
                    imgList.add(bean.imgList.get(i).bigSrc);
                }

                if (bean.imgList.isEmpty() || bean.content.equals("{{delete}}")) {
                    holder.layout_photo_nine_grid.setVisibility(View.GONE);
                } else {
                    holder.layout_photo_nine_grid.setVisibility(View.VISIBLE);

                    holder.layout_photo_nine_grid.setGridWidth(mPhotoGridWidth);
                    holder.layout_photo_nine_grid.setPhotoAndGridColumn(bean.imgList, bean.imgList);
                }

                setItemClick(holder.layout_content_photo, bean);

            } else if (bean.typeName.equals("res")) {
                holder.layout_content_post.setVisibility(View.GONE);
                holder.layout_content_photo.setVisibility(View.GONE);
                holder.layout_content_res.setVisibility(View.VISIBLE);
                holder.layout_content_text.setVisibility(View.GONE);

                // The content is shown when present; otherwise the action title fills the line.
                if (TextUtils.isEmpty(bean.content)) {
                    holder.tv_res_title.setText(bean.actionTitle);
                } else {
                    holder.tv_res_title.setText(bean.content.replaceAll("&nbsp", " "));
                }
                holder.tv_res_name.setText(bean.title);
                holder.tv_res_type.setText(bean.resource_ext);
                holder.tv_res_size.setText(bean.resource_size);

                // The file icon is set only for a non-blank extension.
                if (bean.resource_ext != null && !bean.resource_ext.trim().equals("")) {
                    holder.iv_res.setImageResource(getResourceIcon(bean.resource_ext));
                }
                // Tapping the resource card builds its ResourcesBean through getResDetail.
                holder.layout_res.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getResDetail(bean);
                    }
                });

            } else if (bean.typeName.equals("msg")) {
                holder.layout_content_post.setVisibility(View.GONE);
                holder.layout_content_photo.setVisibility(View.GONE);
                holder.layout_content_res.setVisibility(View.GONE);
                holder.layout_content_text.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(bean.content)) {
                    holder.tv_text_title.setVisibility(View.GONE);
                } else {
                    holder.tv_text_title.setVisibility(View.VISIBLE);
                    holder.tv_text_title.setText(bean.content.replaceAll("&nbsp", " "));
                }

                if (bean.imgList.isEmpty() || bean.content.equals("{{delete}}")) {
                    holder.layout_text_nine_grid.setVisibility(View.GONE);
                } else {
                    holder.layout_text_nine_grid.setVisibility(View.VISIBLE);

                    ArrayList<String> imgThumbList = new ArrayList<>();
                    ArrayList<String> imgList = new ArrayList<>();
                    for (int i = 0; i < bean.imgList.size(); i++) {
                        imgThumbList.add(bean.imgList.get(i).src);
                        imgList.add(bean.imgList.get(i).bigSrc);
                    }

                    holder.layout_text_nine_grid.setGridWidth(mPhotoGridWidth);
                    holder.layout_text_nine_grid.setPhotoAndGridColumn(bean.imgList, bean.imgList);
                }
            } else {
                holder.layout_content_post.setVisibility(View.GONE);
                holder.layout_content_photo.setVisibility(View.GONE);
                holder.layout_content_res.setVisibility(View.GONE);
                holder.layout_content_text.setVisibility(View.GONE);
            }
        } else {
            holder.layout_content.setVisibility(View.GONE);
            holder.layout_forward_content.setVisibility(View.VISIBLE);

            // The forwarder's own note is shown above the forwarded content only when it is
            // non-empty.
            if (!TextUtils.isEmpty(bean.content_forward)) {
                holder.tv_forward_desc.setVisibility(View.VISIBLE);
                holder.tv_forward_desc.setText(bean.content_forward);
            } else {
                holder.tv_forward_desc.setVisibility(View.GONE);
            }

            holder.tv_date.setText(bean.pubDateStr);

            // preStr holds the name and action, title the 《title》; together they make one line
            // with three styled spans.
            String preStr = "";
            String title = "";

            // A deleted item shows only the deleted text, with no title. Otherwise, for a name of
            // 3 characters and an action of 2, preStr is 6 characters, or 9 with the extra "到相册"
            // for an album.
            if (bean.content.equals("{{delete}}")) {
                preStr = "该内容已删除";
            } else if (!TextUtils.isEmpty(bean.startidUserName)) {
                if (bean.typeName.equals("album")) {
                    preStr = bean.startidUserName + " " + bean.actionTitle + "到相册";
                } else {
                    preStr = bean.startidUserName + " " + bean.actionTitle;
                }
            }

            if (!TextUtils.isEmpty(bean.title)) {
                title = "《" + bean.title + "》";
            }

            // The title is added only when the item is not deleted. Continuing the example, a
            // 3-character 《title》 after a 6-character preStr makes text 9 long.
            String text = preStr;
            if (!bean.content.equals("{{delete}}")) {
                text = preStr + title;
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // A deleted item shows only "该内容已删除", which a long name would overrun.
            int nameEnd = bean.startidUserName == null ? 0 : Math.min(bean.startidUserName.length(), preStr.length());
            // First span colors the name, 0 to nameEnd; its click does nothing.
            builder.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View view) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#5b6a92"));
                    ds.setUnderlineText(false);
                }

            }, 0, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Second span covers the action text between the name and the title, nameEnd to the
            // end of preStr, in a different color; its click does nothing.
            builder.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#353535"));
                    ds.setUnderlineText(false);
                }

            }, nameEnd, preStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Third span covers the title, the end of preStr to the end of text (6 to 9 in the
            // example), and opens the item page.
            builder.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    gotoDetail(bean.url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#5b6a92"));
                    ds.setUnderlineText(false);
                }

            }, preStr.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (bean.typeName.equals("post")) {
                holder.layout_forward_content_post.setVisibility(View.VISIBLE);
                holder.layout_forward_content_photo.setVisibility(View.GONE);
                holder.layout_forward_content_res.setVisibility(View.GONE);
                holder.layout_forward_content_text.setVisibility(View.GONE);

                // The same span builder is used as the title for whichever forwarded kind is
                // shown.
                holder.tv_forward_post_title.setText(builder);
                holder.tv_forward_post_title.setMovementMethod(LinkMovementMethod.getInstance());

                // Body text is hidden for a deleted item, even when content holds the marker.
                if (!TextUtils.isEmpty(bean.content) && !bean.content.equals("{{delete}}")) {
                    holder.tv_forward_post_content.setVisibility(View.VISIBLE);
                    holder.tv_forward_post_content.setText(bean.content.replaceAll("&nbsp", " "));
                } else {
                    holder.tv_forward_post_content.setVisibility(View.GONE);
                }

                if (bean.imgList.isEmpty() || bean.content.equals("{{delete}}")) {
                    holder.layout_forward_post_nine_grid.setVisibility(View.GONE);
                } else {
                    holder.layout_forward_post_nine_grid.setVisibility(View.VISIBLE);

                    ArrayList<String> imgThumbList = new ArrayList<>();
                    ArrayList<String> imgList = new ArrayList<>();
                    for (int i = 0; i < bean.imgList.size(); i++) {
                        imgThumbList.add(bean.imgList.get(i).src);
                        imgList.add(bean.imgList.get(i).bigSrc);
                    }

                    // Forwarded grids use the narrower mForwardGridWidth to fit the extra frame.
                    holder.layout_forward_post_nine_grid.setGridWidth(mForwardGridWidth);
                    holder.layout_forward_post_nine_grid.setPhotoAndGridColumn(bean.imgList, bean.imgList);
                }

                setItemClick(holder.layout_forward_content_post, bean);

            } else if (bean.typeName.equals("album")) {
                holder.layout_forward_content_post.setVisibility(View.GONE);
                holder.layout_forward_content_photo.setVisibility(View.VISIBLE);
                holder.layout_forward_content_res.setVisibility(View.GONE);
                holder.layout_forward_content_text.setVisibility(View.GONE);

                holder.tv_forward_photo_title.setText(builder);
                holder.tv_forward_photo_title.setMovementMethod(LinkMovementMethod.getInstance());

                ArrayList<String> imgThumbList = new ArrayList<>();
                ArrayList<String> imgList = new ArrayList<>();
                // Nothing is collected for a deleted album.
                if (!bean.content.equals("{{delete}}")) {
                    for (int i = 0; i < bean.imgList.size(); i++) {
                        imgThumbList.add(bean.imgList.get(i).src);
                        imgList.add(bean.imgList.get(i).bigSrc);
                    }
                }

                if (bean.imgList.isEmpty() || bean.content.equals("{{delete}}")) {
                    holder.layout_forward_photo_nine_grid.setVisibility(View.GONE);
                } else {
                    holder.layout_forward_photo_nine_grid.setVisibility(View.VISIBLE);

                    holder.layout_forward_photo_nine_grid.setGridWidth(mForwardGridWidth);
                    holder.layout_forward_photo_nine_grid.setPhotoAndGridColumn(bean.imgList, bean.imgList);
                }

                setItemClick(holder.layout_forward_content_photo, bean);

            } else if (bean.typeName.equals("msg")) {
                holder.layout_forward_content_post.setVisibility(View.GONE);
                holder.layout_forward_content_photo.setVisibility(View.GONE);
                holder.layout_forward_content_res.setVisibility(View.GONE);
                holder.layout_forward_content_text.setVisibility(View.VISIBLE);

                holder.tv_forward_text_title.setText(builder);
                holder.tv_forward_text_title.setMovementMethod(LinkMovementMethod.getInstance());

                if (!TextUtils.isEmpty(bean.content) && !bean.content.equals("{{delete}}")) {
                    holder.tv_forward_text_content.setVisibility(View.VISIBLE);
                    holder.tv_forward_text_content.setText(bean.content.replaceAll("&nbsp", " "));
                } else {
                    holder.tv_forward_text_content.setVisibility(View.GONE);
                }

                if (bean.imgList.isEmpty() || bean.content.equals("{{delete}}")) {
                    holder.layout_forward_text_nine_grid.setVisibility(View.GONE);
                } else {
                    holder.layout_forward_text_nine_grid.setVisibility(View.VISIBLE);

                    ArrayList<String> imgThumbList = new ArrayList<>();
                    ArrayList<String> imgList = new ArrayList<>();
                    for (int i = 0; i < bean.imgList.size(); i++) {
                        imgThumbList.add(bean.imgList.get(i).src);
                        imgList.add(bean.imgList.get(i).bigSrc);
                    }

                    holder.layout_forward_text_nine_grid.setGridWidth(mForwardGridWidth);
                    holder.layout_forward_text_nine_grid.setPhotoAndGridColumn(bean.imgList, bean.imgList);
                }

            } else if (bean.typeName.equals("res")) {
                holder.layout_forward_content_post.setVisibility(View.GONE);
                holder.layout_forward_content_photo.setVisibility(View.GONE);
                holder.layout_forward_content_res.setVisibility(View.VISIBLE);
                holder.layout_forward_content_text.setVisibility(View.GONE);

                // Sets the text of a view that stays hidden after inflation.
                holder.tv_forward_res_title.setText(builder);

                // With no content the default line "分享了资源" is shown instead, so this line is
                // always visible for a forwarded resource.
                if (TextUtils.isEmpty(bean.content.replaceAll("&nbsp", " "))) {
                    holder.tv_forward_res_content.setText("分享了资源");
                    holder.tv_forward_res_content.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_forward_res_content.setVisibility(View.VISIBLE);
                    holder.tv_forward_res_content.setText(bean.content.replaceAll("&nbsp", " "));
                }
                holder.tv_forward_res_name.setText(bean.title);
                holder.tv_forward_res_type.setText(bean.resource_ext);
                holder.tv_forward_res_size.setText(bean.resource_size);
                if (bean.resource_ext != null && !bean.resource_ext.trim().equals("")) {
                    holder.iv_forward_res.setImageResource(getResourceIcon(bean.resource_ext));
                }
                holder.layout_forward_res.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getResDetail(bean);
                    }
                });

            } else {
                holder.layout_forward_content_post.setVisibility(View.GONE);
                holder.layout_forward_content_photo.setVisibility(View.GONE);
                holder.layout_forward_content_res.setVisibility(View.GONE);
                holder.layout_forward_content_text.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Picks a drawable from the extension after lowercasing it, so "DOCX" matches docx; null or
     * unknown extensions keep the generic icon. Only mp4 and avi map to the video icon here.
     */
    private int getResourceIcon(String mfile_ext) {
        int resourceIcon = R.drawable.icon_work_extra_other;
        if (mfile_ext != null) {
            String file_ext = mfile_ext.toLowerCase();
            if (file_ext.equals("doc") || file_ext.equals("docx")) {
                resourceIcon = R.drawable.icon_work_extra_doc;
            } else if (file_ext.equals("ppt") || file_ext.equals("pptx")) {
                resourceIcon = R.drawable.icon_work_extra_ppt;
            } else if (file_ext.equals("xls") || file_ext.equals("xlsx")) {
                resourceIcon = R.drawable.icon_work_extra_xls;
            } else if (file_ext.equals("mp3")) {
                resourceIcon = R.drawable.icon_work_extra_audio;
            } else if (file_ext.equals("mp4") || file_ext.equals("avi")) {
                resourceIcon = R.drawable.icon_work_extra_video;
            } else if (file_ext.equals("pdf")) {
                resourceIcon = R.drawable.icon_work_extra_pdf;
            } else if (file_ext.equals("png") || file_ext.equals("bmp") || file_ext.equals("gif")
                    || file_ext.equals("jpg") || file_ext.equals("jpeg")) {
                resourceIcon = R.drawable.icon_work_extra_image;
            } else if (file_ext.equals("txt")) {
                resourceIcon = R.drawable.icon_work_extra_txt;
            } else if (file_ext.equals("html")) {
                resourceIcon = R.drawable.icon_work_extra_html;
            } else if (file_ext.equals("url")) {
                resourceIcon = R.drawable.icon_work_extra_link;
            } else if (file_ext.equals("tir")) {
                resourceIcon = R.drawable.icon_work_extra_courseware;
            }
        }
        return resourceIcon;
    }

    /**
     * Shows the praise count, the praised or unpraised icon and the praiser names, and sets the
     * praise click only while the user has not praised yet.
     */
    private void setPraiseNumView(final ViewHolder holder, final SpatialBean bean) {
        holder.tv_praise.setText(bean.praiseNum + "");

        boolean isPraised = false;
        // isPraised becomes true only if some praise entry has the signed-in user's id.
        if (!bean.praiseList.isEmpty()) {
            for (SpatialPraiseBean praiseBean : bean.praiseList) {
                if (praiseBean.userId.equals(mUserId)) {
                    isPraised = true;
                    break;
                }
            }
        }

        if (bean.praiseList.isEmpty()) {

            holder.layout_praise_user.setVisibility(View.GONE);
            // Hides the divider when nobody has praised; setCommentNumView may show it again if
            // there are comments.
            holder.span_a_v_line.setVisibility(View.GONE);
        } else {

            holder.span_a_v_line.setVisibility(View.VISIBLE);

            holder.layout_praise_user.setVisibility(View.VISIBLE);
            holder.layout_praise_user.removeAllName();
            for (int i = 0; i < bean.praiseList.size(); i++) {
                holder.layout_praise_user.addPraiseName(bean.praiseList.get(i));
            }
        }

        if (isPraised) {

            holder.iv_praise.setImageResource(R.drawable.icon_spatial_praised);

            // An already praised item gets no click handler, so tapping again sends nothing and a
            // praise cannot be undone here.
            holder.layout_praise.setOnClickListener(null);

        } else {

            holder.iv_praise.setImageResource(R.drawable.icon_spatial_unpraised);

            holder.layout_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The presenter call leads to onSendPraiseStarted, which adds the user's
                    // praise and rebinds the row; the row then counts as praised and its listener
                    // is removed, which blocks a second send.
                    holder.iv_praise.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_small));
                    mSpatialHomeAdapterPresenter.sendPraise(bean.id, mUsessionid, bean);
                }
            });
        }
    }

    /**
     * Same praise count, icon and click setup as setPraiseNumView, without touching the praise
     * name list or the divider.
     */
    private void delSpatialView(final ViewHolder holder, final SpatialBean bean) {
        holder.tv_praise.setText(bean.praiseNum + "");

        boolean isPraised = false;
        if (!bean.praiseList.isEmpty()) {
            for (SpatialPraiseBean praiseBean : bean.praiseList) {
                if (praiseBean.userId.equals(mUserId)) {
                    isPraised = true;
                    break;
                }
            }
        }

        if (isPraised) {

            holder.iv_praise.setImageResource(R.drawable.icon_spatial_praised);

            holder.layout_praise.setOnClickListener(null);

        } else {

            holder.iv_praise.setImageResource(R.drawable.icon_spatial_unpraised);

            holder.layout_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.iv_praise.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_small));
                    mSpatialHomeAdapterPresenter.sendPraise(bean.id, mUsessionid, bean);
                }
            });
        }
    }

    /**
     * Shows the comment count, picks the commented or uncommented icon, and sets the count area to
     * open the comment input for a top-level comment.
     */
    private void setCommentNumView(final ViewHolder holder, final SpatialBean bean, final int position) {
        holder.tv_comment_num.setText(bean.commentNum + "");

        boolean isCommented = false;
        if (!bean.commentList.isEmpty()) {
            for (SpatialCommentBean commentBean : bean.commentList) {
                if (commentBean.userId.equals(mUserId)) {
                    isCommented = true;
                    break;
                }
            }
        }

        // Shows the divider when there is at least one comment, after setPraiseNumView may have
        // hidden it.
        if (!bean.commentList.isEmpty()) {
            if (bean.commentList.size() > 0) {
                holder.span_a_v_line.setVisibility(View.VISIBLE);
            }
        }

        // The comment icon's visibility follows bean.showPraise.
        if (bean.showPraise) {
            holder.iv_comment_num.setVisibility(View.VISIBLE);
        } else {
            holder.iv_comment_num.setVisibility(View.GONE);
        }

        if (isCommented) {
            holder.iv_comment_num.setImageResource(R.drawable.icon_spatial_comment);
        } else {
            holder.iv_comment_num.setImageResource(R.drawable.icon_spatial_uncomment);
        }

        holder.layout_comment_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickComment(holder, position, null);
            }
        });
    }

    /**
     * Sets up the forward button and the delete label for the row.
     */
    private void setForwardView(final ViewHolder holder, final SpatialBean bean, final int position) {

        holder.layout_share.setVisibility(View.VISIBLE);
        holder.layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				
				// Forwarding works only when showForward is set; otherwise a toast says forwarding
				// is not available.
				if(bean.showForward){
					clickForward(holder, position);
				}else{
					ToastUtil.showLongToast(mContext, "暂不可转发");
				}
                
            }
        });
		
		if(bean.isDel){
			holder.tv_type_del.setVisibility(View.VISIBLE);
			holder.tv_type_del.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	showDeleteArchives(bean);
	            }
	        });
		}else{
			// INVISIBLE keeps the label's space in the header; clearing the listener stops a
			// reused row from deleting the item it showed before.
			holder.tv_type_del.setVisibility(View.INVISIBLE);
			holder.tv_type_del.setOnClickListener(null);
		}
    }

    /**
     * Asks for confirmation; only the right-hand button sends the delete, and the row is removed
     * only when onDelSpatailSuccessed reports success.
     */
    private void showDeleteArchives(final SpatialBean bean) {

        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mContext);
        dialogBuilder.withTitle("确认删除这条动态？").withMessage(null).withDividerColor(null).withButtonLeftText("取消").withButtonRightText("确认").setButtonLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        }).setButtonRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                mSpatialHomeAdapterPresenter.delSpatail(mUserId, bean.id, mUsessionid, bean);
            }
        }).show();
    }

    /**
     * Rebuilds the comment list: removeAllViews drops the previous item's views, then one
     * SpatialCommentLayout is added per comment.
     */
    private void setCommentView(final ViewHolder holder, final SpatialBean bean, final int position) {

        if (bean.commentList.isEmpty()) {
            holder.layout_comment_content.setVisibility(View.GONE);
        } else {
            holder.layout_comment_content.setVisibility(View.VISIBLE);

            holder.layout_comment_content.removeAllViews();
            for (int i = 0; i < bean.commentList.size(); i++) {
                final SpatialCommentBean commentBean = bean.commentList.get(i);

                SpatialCommentLayout commentLayout = new SpatialCommentLayout(mContext);
                commentLayout.addComment(commentBean);
                holder.layout_comment_content.addView(commentLayout);
                commentLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping someone else's comment starts a reply to it; tapping one's own
						// comment does nothing.
						if(!commentBean.userId.equals(mUserId)){
							clickComment(holder, position, commentBean);
						}
					}
				});

                commentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long press asks the host to delete the comment when it is marked is_del
                        // or was written by the signed-in user.
                        if (commentBean.is_del || commentBean.userId.equals(mJyUser.getPersonid())) {
                            mSpatialHomeAdapterListener.onDeleteComment(commentBean, bean.id);
                        }
                        // Returning true consumes the long press, so the comment's click handler
                        // does not also run.
                        return true;
                    }
                });

            }

            // The "more comments" bar shows once there are 20 or more comments.
            if (bean.commentList.size() > 19) {
                holder.ll_morecomment.setVisibility(View.VISIBLE);
                holder.ll_morecomment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                holder.ll_morecomment.setVisibility(View.GONE);
            }
        }

        // The edit area always opens a top-level comment, whatever the list holds.
        holder.layout_comment_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickComment(holder, position, null);
            }
        });
    }

    /**
     * Records the row, its edit view and the reply target, then gives the host the saved draft and
     * a hint. These fields must be set before readCommentInfo, whose draft key is built from them.
     */
    private void clickComment(final ViewHolder holder, int position, final SpatialCommentBean commentBean) {
        if (mSpatialHomeAdapterListener == null) {
            return;
        }
        mLastClickForComment = true;
        holder.layout_comment_edit.forceLayout();
        mLastClickCommentPosition = position;
        mLastClickCommentView = holder.layout_comment_edit;
        mLastClickCommentBean = commentBean;
        String hint;
        if (mLastClickCommentBean == null) {
            hint = "评论";
        } else {
            // A reply hint names the comment's author; a top-level comment gets the plain hint
            // "评论".
            hint = "回复" + mLastClickCommentBean.userName + "：";
        }
        mSpatialHomeAdapterListener.onRefreshEditContent(readCommentInfo(), hint);
        mSpatialHomeAdapterListener.onShowKeyboard();
    }

    /**
     * Points the next send at a forward of this row's item, with an empty input and the hint
     * "转发理由". mLastClickCommentBean is left as it was.
     */
    private void clickForward(final ViewHolder holder, int position) {
        if (mSpatialHomeAdapterListener == null) {
            return;
        }
        mLastClickForComment = false;
        holder.layout_comment_edit.forceLayout();
        mLastClickCommentPosition = position;
        mLastClickCommentView = holder.layout_comment_edit;
        String content = "";
        String hint = "转发理由";
        mSpatialHomeAdapterListener.onRefreshEditContent(content, hint);
        mSpatialHomeAdapterListener.onShowKeyboard();
    }

    /**
     * Called by the host with the input text; sends a comment or a forward depending on which was
     * tapped last.
     */
    public void clickSendBtn(String desc) {
        if (mLastClickForComment) {
            sendComment(desc);
        } else {
            sendForward(desc);
        }
    }

    /**
     * Sends a comment on the item at the last clicked position; the reply parent id is empty for a
     * top-level comment.
     */
    private void sendComment(String desc) {

        SpatialBean bean = mSpatialList.get(mLastClickCommentPosition);
        String pCommentId = "";
        if (mLastClickCommentBean != null) {
            pCommentId = mLastClickCommentBean.id;
        }
        mSendingCommentSpatial = bean;
        // Item and key are saved before the request so the success callback can attach the comment
        // and clear this draft later.
        mSendingCommentKey = getCommentKey();
        mSpatialHomeAdapterPresenter.sendComment(bean.id, pCommentId, desc, mUsessionid);
    }

    private void sendForward(String desc) {

        // The forward goes to the item at the last clicked position; nothing is recorded for the
        // result.
        SpatialBean bean = mSpatialList.get(mLastClickCommentPosition);
        mSpatialHomeAdapterPresenter.sendForward(bean.id, desc, mUsessionid);
    }

    /**
     * When the keyboard closes during a comment the unsent text is saved as a draft; forward text
     * is never saved.
     */
    public void onKeyBoardVisible(boolean visible, String content) {
        if (!visible && mLastClickForComment) {
            saveCommentInfo(content);
        }
    }

    private void saveCommentInfo(String content) {
        // Blank or whitespace-only text is ignored, so clearing the input does not erase an
        // earlier saved draft.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            return;
        }
        // Stored in EyuPreference, so the draft outlives this adapter and is offered again by the
        // next clickComment for the same key.
        EyuPreference.I().putString(getCommentKey(), content);
    }


    private String readCommentInfo() {
        String content = EyuPreference.I().getString(getCommentKey(), "");
        return content;
    }

    /**
     * Deletes the draft stored under the current key.
     */
    private void removeCommentInfo() {
        EyuPreference.I().removeKey(getCommentKey());
    }

    /**
     * The key depends on mLastClickCommentPosition and mLastClickCommentBean, so it must be read
     * while they still describe the last click. sendComment relies on this to record the draft key
     * that is removed after the send succeeds.
     */
    private String getCommentKey() {
        // The key uses the replied comment's id when there is one, otherwise the item id. For user
        // "u1" and item "42" it is "Spatial_u1_42"; replying to comment "c7" makes it
        // "Spatial_u1_c7".
        String id = mSpatialList.get(mLastClickCommentPosition).id;
        if (mLastClickCommentBean != null && mLastClickCommentBean.id != null) {
            id = mLastClickCommentBean.id;
        }
        return "Spatial_" + mUserId + "_" + id;
    }

    /**
     * Asks the host to scroll so the last tapped edit area lands just above the keyboard and input
     * bar; does nothing before a click or without a listener.
     */
    public void resizeItemHeight(int keyboardHeight, int statusBarHeight, int bottomCommentHeight, int screenHeight) {
        if (mLastClickCommentView == null || mSpatialHomeAdapterListener == null) {
            return;
        }
        int scrollY = resizeViewLocation(mLastClickCommentView, keyboardHeight, statusBarHeight, bottomCommentHeight, screenHeight);
        mSpatialHomeAdapterListener.onScrollListView(scrollY);
    }

    /**
     * Returns how far the view's top sits below the top of the keyboard and input bar. With screen
     * 1920, status bar 60, input bar 120 and keyboard 800, that line is 1060; a view at y 1300
     * gives 240, and a negative value means the view is already above it.
     */
    private int resizeViewLocation(View view, int keyboardHeight, int statusBarHeight, int bottomCommentHeight, int screenHeight) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int viewY = loc[1];
        int scrollY = viewY - (screenHeight + statusBarHeight - bottomCommentHeight - keyboardHeight);
        Log.i("SpatialHomeAdapter", "viewY = " + viewY + ", statusBarHeight = " + statusBarHeight + ", bottomCommentHeight = " + bottomCommentHeight + ", keyboardHeight = " + keyboardHeight + ", screenHeight = " + screenHeight + ", scrollY = " + scrollY);
        return scrollY;
    }

    /**
     * Receives presenter results and updates items in mSpatialList, then rebinds rows with
     * notifyDataSetChanged.
     */
    class MyHomeAdapterPresenterCallback implements SpatialHomeAdapterPresenter.HomeAdapterPresenterCallback {

        @Override
        public void onSendPraiseStarted(SpatialBean bean) {
            // Praise is shown as soon as sending starts: the count goes up and an entry for the
            // user is added, and onSendPraiseFailed takes both back.
            bean.praiseNum++;
            SpatialPraiseBean praiseBean = new SpatialPraiseBean();
            praiseBean.userId = mUserId;
            praiseBean.userName = mUserName;
            bean.praiseList.add(praiseBean);
            notifyDataSetChanged();
        }

        @Override
        public void onSendPraiseSuccessed(SpatialBean bean) {
        }

        @Override
        public void onSendPraiseFailed(SpatialBean bean) {
            bean.praiseNum--;
            // Removes only the first entry with the user's id; the break ends the loop right after
            // removing, before the iterator can touch the changed list.
            for (SpatialPraiseBean praiseBean : bean.praiseList) {
                if (praiseBean.userId.equals(mUserId)) {
                    bean.praiseList.remove(praiseBean);
                    break;
                }
            }
            notifyDataSetChanged();
            Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDelSpatailStarted(SpatialBean bean) {
			
        }

        @Override
        public void onDelSpatailSuccessed(SpatialBean bean) {
            Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
            // Removes the item whose equals matches the bean given to delSpatail, then rebinds the
            // list.
            mSpatialList.remove(bean);
            notifyDataSetChanged();
        }

        @Override
        public void onDelSpatailFailed(SpatialBean bean) {
            Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSendCommentStarted(String content) {
        }

        @Override
        public void onSendCommentSuccessed(String content, String commentId) {
            // Builds the comment with SpatialCommentBean.paserBean from the string the presenter
            // returns.
            SpatialCommentBean tempCommentBean = SpatialCommentBean.paserBean(commentId);
            // The new comment is attached to the item recorded when the comment was sent, so
            // later list changes or clicks do not change its target.
            mSendingCommentSpatial.commentList.add(tempCommentBean);
            notifyDataSetChanged();
            // Clears the draft recorded in sendComment, not the one for the current click.
            EyuPreference.I().removeKey(mSendingCommentKey);
        }

        @Override
        public void onSendCommentFailed(String content) {
            Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSendForwardSuccessed() {
            Bundle bundle = new Bundle();
            // Posts an empty Bundle on the default EventBus; any subscriber for Bundle events is
            // told that the forward succeeded.
            EventBus.getDefault().post(bundle);
            Toast.makeText(mContext, "转发成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSendForwardFailed(String message) {

            // Shows the message the presenter supplies, not fixed text.
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetCommentStarted() {
        }

        @Override
        public void onGetCommentSuccessed(String commentId) {
        }

        @Override
        public void onGetCommentFailed() {
        }
    }

    /**
     * Width in pixels for image grids in plain items, set in the constructor.
     */
    private int mPhotoGridWidth;
    /**
     * Width in pixels for image grids in forwarded items; smaller than mPhotoGridWidth by two more
     * margins.
     */
    private int mForwardGridWidth;
    /**
     * Holds one row's views, found once in getView and kept in the row's tag; the plain and
     * forwarded blocks each have post, album, resource and text parts, and setContentView shows
     * one of them.
     */
    public class ViewHolder {
        //头像
        RoundedImageView iv_user_logo;

        //昵称
        TextView tv_user_name;

        //消息描述
        TextView tv_type_desc;

        //删除消息
        TextView tv_type_del;

        // 正常的文章信息content容器
        LinearLayout layout_content;
        // 帖子类型容器
        LinearLayout layout_content_post;
        // 帖子类型标题
        TextView tv_post_title;
        // 帖子类型内容
        TextView tv_post_content;
        // 帖子类型图片容器
        SpatialNineGridLayout layout_post_nine_grid;
        // 相册类型容器
        LinearLayout layout_content_photo;
        // 相册类型描述
        TextView tv_photo_title;
        // 相册类型动作
        TextView tv_photo_action_title;
        // 相册类型图片
        SpatialNineGridLayout layout_photo_nine_grid;
        // 资源类型容器
        LinearLayout layout_content_res;
        // 资源类型描述
        TextView tv_res_title;
        // 资源
        LinearLayout layout_res;
        /**
         * Icon chosen by getResourceIcon from the extension.
         */
        ImageView iv_res;
        TextView tv_res_name;
        TextView tv_res_type;
        TextView tv_res_size;
        // 普通类型容器
        LinearLayout layout_content_text;
        // 普通类型描述
        TextView tv_text_title;
        // 普通类型图片
        SpatialNineGridLayout layout_text_nine_grid;

        // 转发的信息forward容器
        LinearLayout layout_forward_content;
        /**
         * Forwarder's own note, hidden when empty.
         */
        TextView tv_forward_desc;
        // 帖子类型容器
        LinearLayout layout_forward_content_post;
        // 帖子类型标题
        TextView tv_forward_post_title;
        // 帖子类型内容
        TextView tv_forward_post_content;
        // 帖子类型图片容器
        SpatialNineGridLayout layout_forward_post_nine_grid;
        // 相册类型容器
        LinearLayout layout_forward_content_photo;
        // 相册类型描述
        TextView tv_forward_photo_title;
        // 相册类型图片
        SpatialNineGridLayout layout_forward_photo_nine_grid;
        // 资源类型容器
        LinearLayout layout_forward_content_res;
        // 资源类型描述
        TextView tv_forward_res_title;
        // 资源类型内容
        TextView tv_forward_res_content;
        /**
         * Tapping this card builds the forwarded resource's details.
         */
        LinearLayout layout_forward_res;
        ImageView iv_forward_res;
        TextView tv_forward_res_name;
        TextView tv_forward_res_type;
        TextView tv_forward_res_size;
        // 普通类型容器
        LinearLayout layout_forward_content_text;
        // 普通类型描述
        TextView tv_forward_text_title;
        // 普通类型内容
        TextView tv_forward_text_content;
        // 转发图片
        SpatialNineGridLayout layout_forward_text_nine_grid;

        //日期
        TextView tv_date;

        //点赞
        LinearLayout layout_praise;
        ImageView iv_praise;
        TextView tv_praise;

        //评论
        LinearLayout layout_comment_num;
        ImageView iv_comment_num;
        TextView tv_comment_num;

        //转发
        LinearLayout layout_share;
        ImageView iv_share;

        //赞列表
        SpatialPraiseLayout layout_praise_user;

        //评论编辑框
        RelativeLayout layout_comment_edit;

        //评论列表
        LinearLayout layout_comment_content;
        /**
         * "More comments" bar, shown for 20 or more comments and reset on every reuse.
         */
        LinearLayout ll_morecomment;

        /**
         * Divider shown when there are praises or comments.
         */
        View span_a_v_line;

        /**
         * Root view of the row; its click handles the whole item.
         */
        View v_parent;
    }

    /**
     * Implemented by the host that owns the comment input and the list; the adapter calls it for
     * delete, input refresh, keyboard and scroll.
     */
    public interface SpatialHomeAdapterListener {

        /**
         * Called on long press of a comment the user may delete, with the item id it belongs to.
         */
        void onDeleteComment(SpatialCommentBean commentBean, String spatialId);

        /**
         * Gives the saved draft (empty when there is none) and the hint to put in the input.
         */
        void onRefreshEditContent(String readCommentInfo, String hint);

        void onShowKeyboard();

        /**
         * Distance from resizeViewLocation that the host should scroll the list by.
         */
        void onScrollListView(int scrollY);

    }
}
