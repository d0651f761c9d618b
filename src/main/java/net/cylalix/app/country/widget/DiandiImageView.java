/*
 * Shows a user's head image, keyed by the passed number, from a local JPEG cache or from the
 * server. Both display methods first check the cache file under the user photo path. A file
 * younger than three minutes is loaded through ImageLoader; otherwise it is deleted and
 * QueryHeadManager is asked for the image. The listener then decodes the returned small logo
 * bytes, writes them back to the same cache path and sets the bitmap, or falls back to the default
 * user icon. The two methods differ only in the second flag passed to displayOptions for the
 * cached file.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.UserHeadLogo;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.QueryHeadManager;
import net.cylalix.app.country.utils.ImageFile;
import net.cylalix.app.country.utils.LocalFileControl;

public class DiandiImageView extends ImageView {
	/**
	 * Points at the view itself so the anonymous listeners below, where this means the listener,
	 * can hand the view to ImageLoader.
	 */
	private DiandiImageView webImageView=this;

	public DiandiImageView(Context context) {
		this(context, null);
	}

	public DiandiImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DiandiImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void displayImage(final String diandiNo) {
		 String filePath=LocalFileControl.getInstance(getContext()).getUserPhotoPath()
	                + diandiNo + ".jpg";
		 
		 File file=new File(filePath);
		 // The freshness window is 3*60*1000 = 180000 ms: a file modified 100 seconds ago is shown
		 // from disk, while one modified 200 seconds ago is deleted and fetched again.
		 if(file.exists()&&System.currentTimeMillis()-file.lastModified()<3*60*1000){
			 filePath="file://"+filePath;
			 ImageLoader.getInstance().displayImage(filePath, webImageView,EyuApplication.displayOptions(true,false));
		 }else{
			if(file.exists()){
				file.delete();
			}
			QueryHeadManager manager=new QueryHeadManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserHeadLogo>() {
				
				@Override
				public void OnStart() {
				}
				@Override
				public void OnError(String message) {
					// An empty or null message leaves whatever image the view already shows.
					if(!TextUtils.isEmpty(message)){
						ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ico_user_default, webImageView,EyuApplication.displayOptions(false,false));
					}
				}
				@Override
				public void OnEnd(UserHeadLogo result) {
					if (result != null) {
							// Rebuilt from the same path rule so the downloaded image lands on the
							// cache file that the freshness check reads on the next call.
							String filePath=LocalFileControl.getInstance(getContext()).getUserPhotoPath()
				                    + diandiNo + ".jpg";
				            byte[] head=result.getSmallLogo();
				            Bitmap bitmap=bytes2Bimap(head);
				            ImageFile imgFile = new ImageFile();
				            imgFile.writeBitmapToFile(bitmap, filePath, Bitmap.CompressFormat.JPEG, 50 * 1024);
				            // The decoded bitmap is shown directly without going through
				            // ImageLoader; if decoding gave null the view is cleared.
				            setImageBitmap(bitmap);
					 }else{
						 ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ico_user_default, webImageView,EyuApplication.displayOptions(false,false));
					 }
						
					
				}
			});
			manager.queryHead(diandiNo);
		 }
	}
	public void displayWeiboImage(final String diandiNo) {
		 String filePath=LocalFileControl.getInstance(getContext()).getUserPhotoPath()
	                + diandiNo + ".jpg";
		 
		 File file=new File(filePath);
		 if(file.exists()&&System.currentTimeMillis()-file.lastModified()<3*60*1000){
			 filePath="file://"+filePath;
			 ImageLoader.getInstance().displayImage(filePath, webImageView,EyuApplication.displayOptions(true,true));
		 }else{
			if(file.exists()){
				file.delete();
			}
			QueryHeadManager manager=new QueryHeadManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserHeadLogo>() {
				
				@Override
				public void OnStart() {
				}
				@Override
				public void OnError(String message) {
					if(!TextUtils.isEmpty(message)){
						ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ico_user_default, webImageView,EyuApplication.displayOptions(false,false));
					}
				}
				@Override
				public void OnEnd(UserHeadLogo result) {
					if (result != null) {
							String filePath=LocalFileControl.getInstance(getContext()).getUserPhotoPath()
				                    + diandiNo + ".jpg";
				            byte[] head=result.getSmallLogo();
				            Bitmap bitmap=bytes2Bimap(head);
				            ImageFile imgFile = new ImageFile();
				            imgFile.writeBitmapToFile(bitmap, filePath, Bitmap.CompressFormat.JPEG, 50 * 1024);
				            setImageBitmap(bitmap);
					 }else{
						 ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ico_user_default, webImageView,EyuApplication.displayOptions(false,false));
					 }
						
					
				}
			});
			manager.queryHead(diandiNo);
		 }
	}
	 /**
	  * Decodes image bytes into a Bitmap. An empty array gives null without calling BitmapFactory,
	  * and BitmapFactory itself returns null for bytes it cannot decode. The array must not be
	  * null, since its length is read first.
	  */
	 public Bitmap bytes2Bimap(byte[] b) {
	       if (b.length != 0) {
	          return BitmapFactory.decodeByteArray(b, 0, b.length);
	     }
	       return null;
	     }
}
