/*
 * Fetches the subject list with no request parameters and uses Gson to turn the reply into a List
 * of Subject.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.country.entity.Subject;

public class SubjectsManager extends AbstractWebLoadManager<List<Subject>> {

    public void load() {
        startLoad("http://open.schoolcloud.example/edu_messenger/dataService/getSubjects",
                null);
    }

    @Override
    protected List<Subject> paserJSON(String string) {
        Type type = new TypeToken<List<Subject>>(){}.getType();
        Gson gson = new Gson();
        List<Subject> name = null;
        // Empty or null text gives null, not an empty list; malformed JSON makes Gson throw.
        if(!TextUtils.isEmpty(string)) {
            name = gson.fromJson(string, type);
        }
        return name;
    }

}
