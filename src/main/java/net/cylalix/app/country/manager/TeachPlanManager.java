/*
 * Requests teaching designs and cases for a knowledge point and uses Gson to turn the reply into a
 * list of TeachPlan.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.TeachPlan;

/**
 * 通过知识点获取教学设计和教学案例
 *
 */
public class TeachPlanManager extends AbstractWebLoadManager<List<TeachPlan>>{
    
    /**
     * userType and the user's name wrapped in single quotes are written into the caller's map, so
     * the map is changed in place and must be mutable.
     */
    public void teachPlan(Map<String, String> map) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        map.put("userType", user.getUsertype());
        map.put("personName", "'" +  user.getName() + "'");
        startLoad("http://open.schoolcloud.example/edu_messenger/synClassroom/loadTeachPlanForMobile",
                map);
    }
    
    @Override
    protected List<TeachPlan> paserJSON(String string) {
        List<TeachPlan> teachPlans = null;
        // Empty text gives null instead of an empty list.
        if(!TextUtils.isEmpty(string)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<TeachPlan>>(){}.getType();
            teachPlans = gson.fromJson(string, type);
        }
        return teachPlans;
    }

}
