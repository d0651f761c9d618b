package net.cylalix.app.country.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cylalix.app.country.R;

/**
 * Progress of an upload: "正在上传 current/total" and the percent of the file being sent.
 */
public class UploadDialog extends Dialog {

	private ProgressBar mProgressBar;
	private TextView mCountTv;
	private TextView mPercentTv;
	private int mTotal = 1;
	private int mCurrent = 0;
	private float mProgress = 0;

	public UploadDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.work_upload_dialog);
		setCanceledOnTouchOutside(false);
		mProgressBar = (ProgressBar) findViewById(R.id.upload_progress);
		mCountTv = (TextView) findViewById(R.id.upload_count);
		mPercentTv = (TextView) findViewById(R.id.upload_percent);
		mProgressBar.setMax(100);
		refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refresh();
	}

	public void setTotal(int total) {
		mTotal = total;
		refresh();
	}

	/** The number of the file being sent (1-based); 0 before the first. */
	public void setCurrent(int current) {
		mCurrent = current;
		refresh();
	}

	/** Percent (0-100) of the file being sent. */
	public void setProgress(float progress) {
		mProgress = progress;
		refresh();
	}

	private void refresh() {
		mCountTv.setText("正在上传 " + Math.max(mCurrent, 1) + "/" + mTotal);
		mProgressBar.setProgress((int) mProgress);
		mPercentTv.setText((int) mProgress + "%");
	}
}
