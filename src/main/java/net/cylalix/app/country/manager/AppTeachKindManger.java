/*
 * Loads the article categories for the stored person and parses the JSON array reply into a list
 * of TeachKind with Gson.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.entity.TeachKind;
import net.cylalix.app.country.utils.HttpActions;

/** 文章分类 */
public class AppTeachKindManger extends AbstractWebLoadManager<List<TeachKind>> {

    public void getTeachKind() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("personId", EyuPreference.I().getPersonId());
        // Form POST with the default 30 s timeout and no retry.
        startLoad(HttpActions.TEACH_KIND, params);
    }

    @Override
    protected List<TeachKind> paserJSON(String string) {
        // An empty reply yields null, which the listener receives through OnEnd.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        // The TypeToken carries the element type, so each array entry becomes a TeachKind. A
        // non-array body throws and becomes a parse failure.
        return new Gson().fromJson(string, new TypeToken<List<TeachKind>>() {
        }.getType());
    }
}
