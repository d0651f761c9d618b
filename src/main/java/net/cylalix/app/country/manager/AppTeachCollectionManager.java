/*
 * Loads a person's article collection as a JSON array, parsed by Gson into a list of
 * AppTeachCollection.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.entity.AppTeachCollection;
import net.cylalix.app.country.utils.HttpActions;

/** 我的收藏（文章） */
public class AppTeachCollectionManager extends AbstractWebLoadManager<List<AppTeachCollection>> {

    public void loadCol(String personId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("personId", personId);
        // The caller supplies personId. Nothing is read from preferences here.
        startLoad(HttpActions.TEACH_COLLECTION_LIST, params);
    }

    @Override
    protected List<AppTeachCollection> paserJSON(String string) {
        // An empty body gives null rather than an empty list.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic element type at runtime. A reply that
        // is a JSON object instead of an array makes Gson throw, and the base class reports a
        // parse failure.
        return new Gson().fromJson(string, new TypeToken<List<AppTeachCollection>>() {
        }.getType());
    }
}
