/*
 * Turns a scanned code into a homework lookup. scan installs its own listener and then starts a
 * GET whose path ends in the code. The listener either opens audio recording for the question or
 * toasts the reply's description.
 */
package net.cylalix.app.country.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.zbar.lib.work.QrcodeAudioRecordActivity;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.entity.QrcodeWork;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.ToastUtil;

/** 扫码后按二维码查询作业：成功则打开录音提交作业，否则提示服务器返回的说明 */
public class QrcodeWorkManager extends AbstractWebLoadManager<QrcodeWork> {

	public void scan(final Context context, String code) {
		// The listener is replaced on every scan and must be set before startLoadGet, so the reply
		// reaches the context of this scan.
		setOnWebLoadListener(new OnWebLoadListener<QrcodeWork>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				ToastUtil.showToast(context, error);
			}

			@Override
			public void OnEnd(QrcodeWork work) {
				if ("000000".equals(work.result)) {
					QrcodeAudioRecordActivity.launchToCommit(context, EyuPreference.I().getPersonId(),
							work.data.resCodeInfo.queId, work);
				} else {
					ToastUtil.showToast(context, work.resultDesc);
				}
			}
		});
		startLoadGet(HttpActions.GET_WORKINFO_BY_SCAN_QRCODE + code, null);
	}

	@Override
	protected QrcodeWork paserJSON(String string) {
		return new Gson().fromJson(string, QrcodeWork.class);
	}
}
