/*
 * Registers a file already stored in cloud object storage by posting a JSON body with the storage
 * key, user id, file name, MD5 and length; the reply text is logged and returned unchanged.
 */
package net.cylalix.app.country.manager;

import android.util.Log;

import java.io.File;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileCmsManager extends AbstractWebLoadManager<String> {

    public void send(String bosKey, String userId, File file, String fileMD5) {

        try {
            JSONObject json = new JSONObject();
            json.put("bosKey", bosKey);
            json.put("userId", userId);
            json.put("fileName", file.getName());
            json.put("md5", fileMD5);
            json.put("fileLength", file.length());
            startWorkJSONObjectLoad(HttpActions.CMS_UPLOAD_BOS_FILE, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String paserJSON(String string) {
        Log.i("uploader", "UploadFileCmsManager, string = "+string);
        return string;
    }
}
