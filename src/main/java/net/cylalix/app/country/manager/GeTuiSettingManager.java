package net.cylalix.app.country.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.utils.HttpActions;

/**
 * 个推 client id: binds it to the signed-in user on the server (settingCid) and unbinds it
 * (deleteCid, at logout).
 */
public class GeTuiSettingManager extends AbstractWebLoadManager<String> {

	/** Pref key of the client id last bound, read back by deleteCid. */
	private static final String KEY_CID = "getui_cid";

	public void settingCid(String cid, String tag) {
		EyuPreference.I().putString(KEY_CID, cid);
		Map<String, String> params = new HashMap<String, String>();
		params.put("personid", EyuPreference.I().getPersonId());
		params.put("account", EyuPreference.I().getAccount());
		params.put("cid", cid);
		params.put("tag", tag);
		params.put("deviceType", "android");
		startLoad(HttpActions.GETUI_ADD_CID, params);
	}

	public void deleteCid() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("personid", EyuPreference.I().getPersonId());
		params.put("account", EyuPreference.I().getAccount());
		params.put("cid", EyuPreference.I().getString(KEY_CID, ""));
		startLoad(HttpActions.GETUI_DELETE_CID, params);
	}

	@Override
	protected String paserJSON(String string) {
		return string;
	}
}
