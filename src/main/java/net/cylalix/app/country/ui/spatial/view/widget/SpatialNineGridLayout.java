/*
 * Lays out a set of image thumbnails in a grid of one, two or three columns and opens a full-size
 * viewer when one is tapped. Sizes start from the screen width and a 2dp gap, and setGridColum
 * derives the column count and cell size from a photo count. setPhotoAndGridColumn sets columns
 * from one list, copies the display list from another and builds a fresh adapter. setPhoto and
 * clearPhoto only refresh an adapter that already exists. The adapter reads the shared mUrlList
 * for counts, images and the viewer's URL list.
 */
package net.cylalix.app.country.ui.spatial.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.ui.archives.MGridView;
import net.cylalix.app.country.ui.spatial.bean.SpatialImgBean;
import net.cylalix.app.country.ui.work.WorkExtraUtil;
import net.cylalix.app.country.utils.DisplayUtil;

public class SpatialNineGridLayout extends RelativeLayout {

	private MGridView mGridView;
	private Context mContext = null;
	private ArrayList<SpatialImgBean> mUrlList = new ArrayList<SpatialImgBean>();
	private MyGridAdapter mAdapter;

	/**
	 * Total width used for cell sizing; defaults to the full screen width.
	 */
	private int mGridWidth; // 自定义控件宽度, 单个图片的尺寸按照此宽度计算
	private float mOffsetDP = 2;
	private float mOffsetPX; // GridView中间的间隔
	private int mItemWidth;
	private int mItemHeight;

	public SpatialNineGridLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SpatialNineGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public SpatialNineGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		initDefaultParams();
		LayoutInflater.from(mContext).inflate(R.layout.spatial_nine_grid_layout, this);
		mGridView = (MGridView) findViewById(R.id.grid);
	}

	/**
	 * Example: a 1080px screen at density 3 gives a 6px gap, so each of three cells is (1080 - 12)
	 * / 3 = 356px square.
	 */
	private void initDefaultParams() {
		mGridWidth = DisplayUtil.getScreenWidth(mContext);
		mOffsetPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mOffsetDP, mContext.getResources()
                .getDisplayMetrics());
		mItemWidth = (int) ((mGridWidth - mOffsetPX * 2) / 3);
		mItemHeight = mItemWidth;
	}

	/**
	 * One photo spans the full width at 350dp tall, two photos share the width minus one gap, and
	 * any other count, including zero, uses three columns.
	 */
	private void setGridColum(int count) {
		if (count == 1) {
			mGridView.setNumColumns(1);
			mItemWidth = mGridWidth; // 单个图片设置为控件的宽度
			mItemHeight = DisplayUtil.dip2px(mContext, 350);
		} else if (count == 2) {
			mGridView.setNumColumns(2);
			mItemWidth = (int) ((mGridWidth - mOffsetPX * 1) / 2);
			mItemHeight = mItemWidth;
		} else {
			mGridView.setNumColumns(3);
			mItemWidth = (int) ((mGridWidth - mOffsetPX * 2) / 3);
			mItemHeight = mItemWidth;
		}
	}

	/**
	 * Cell sizes are not recomputed here; they change only at the next setGridColum call.
	 */
	public void setGridWidth(int width) {
		mGridWidth = width;
	}

	/**
	 * Converts the dp gap to pixels immediately, but cell sizes use it only after the next
	 * setGridColum call.
	 */
	public void setOffset(float offset) {
		mOffsetDP = offset;
		mOffsetPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mOffsetDP, mContext.getResources()
                .getDisplayMetrics());
	}

	/**
	 * 固定三列显示, 只刷新已有的适配器
	 */
	public void setPhoto(ArrayList<SpatialImgBean> photosList, ArrayList<SpatialImgBean> urlList) {
		// Before setPhotoAndGridColumn has created an adapter, the new list is stored but nothing
		// is displayed.
		setGridColum(3);
		mUrlList.clear();
		mUrlList.addAll(urlList);

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 按图片数量设置列数, 并重新创建适配器
	 */
	public void setPhotoAndGridColumn(ArrayList<SpatialImgBean> photosList, ArrayList<SpatialImgBean> urlList) {
		// Column count comes from photosList, while the displayed items come from urlList.
		setGridColum(photosList.size());

		mUrlList.clear();
		mUrlList.addAll(urlList);

		mAdapter = new MyGridAdapter(mContext);
		mGridView.setAdapter(mAdapter);
	}

	public void clearPhoto() {
		mUrlList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	class MyGridAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public MyGridAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mUrlList.size();
		}

		@Override
		public Object getItem(int position) {
			return mUrlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.spatial_nine_grid_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.img_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A single image is sized from its own dimensions instead of the grid cell.
			if (getCount() == 1) { // 只有一张图片的时候, 按图片尺寸动态设置宽高
				float h = mUrlList.get(position).src_h;
				float w = mUrlList.get(position).src_w;
                int maxHeight = 260;
				// Tall images are scaled to 260 units high with the same aspect ratio: 390 wide by
				// 520 high becomes 195 by 260.
				if (h > maxHeight) {
					w = w / h * maxHeight;//260为view的最高高度
					h = maxHeight;
				}

				// Treats the source dimensions as dp and converts them to pixels before comparing
				// them with the pixel grid width.
				h = DisplayUtil.dip2px(mContext, h);
				w = DisplayUtil.dip2px(mContext, w);

				// Example: 1200px wide by 600px high on a 1080px grid becomes 1080 by 540.
				if (w > mGridWidth) { // 宽度超出控件时按比例缩小
					h = h / w * mGridWidth;
					w = mGridWidth;
				}
				holder.imageView.setLayoutParams(new FrameLayout.LayoutParams((int) w, (int) h));
			} else {// 大于1张图片的时候, 按照原来的默认值设置
				holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(mItemWidth, mItemHeight));
			}

			Glide.with(mContext).load(mUrlList.get(position).src).into(holder.imageView);

			// Each tap rebuilds the full list of large-image URLs so the viewer can page through
			// all images, starting at the tapped one.
			holder.imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("wren", "onClick-----> position = " + position);
					ArrayList<String> imgList = new ArrayList<String>();
					ImagePackage imagePackage = new ImagePackage();

					for (int i = 0; i < mUrlList.size(); i++) {
						imgList.add(mUrlList.get(i).bigSrc);
					}
					imagePackage.setUrls(imgList);
					WorkExtraUtil.openPic(context,imagePackage,position);
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
		}
	}

	
}
