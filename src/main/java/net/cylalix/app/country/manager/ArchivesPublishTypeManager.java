/*
 * Requests the list of show publish types with no parameters and parses the reply into a list of
 * ArchivesPublishType.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.country.entity.ArchivesPublishType;
import net.cylalix.app.country.utils.HttpActions;

/** 获取发表秀的类型 */
public class ArchivesPublishTypeManager extends AbstractWebLoadManager<List<ArchivesPublishType>> {
	
	/** 获取发表秀的类型 */
	public void getPublishTypes(){
		startLoad(HttpActions.ARCHIVES_GETPUBLISHTYPE, null);
	}

	@Override
	protected List<ArchivesPublishType> paserJSON(String string) {
        if (TextUtils.isEmpty(string))
            return null;
        else {
            // An anonymous TypeToken subclass keeps the element type, so Gson builds
            // ArchivesPublishType objects rather than plain maps.
            Type t = new TypeToken<List<ArchivesPublishType>>() {
            }.getType();
            Gson gson = new Gson();
            List<ArchivesPublishType> archivesPublishTypes = gson.fromJson(string, t);
            return archivesPublishTypes;
        }
    }

}
