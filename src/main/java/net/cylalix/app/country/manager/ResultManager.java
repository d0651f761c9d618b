/*
 * Builds a score-list request for the signed-in user and turns the JSON reply into a ResultList.
 * result() reads the cached user and picks userId by user type: "0" sends the account, while "2"
 * and every other type send the person id, and those other types also send ispublish=1. It always
 * asks for page 1 with the adapter's page size and passes the map to startLoad; paserJSON converts
 * the reply text.
 */
package net.cylalix.app.country.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.ResultList;
import net.cylalix.app.country.utils.JSONUtils;
import net.cylalix.app.country.widget.AbstractAutoLoadAdapter;

import org.json.JSONObject;

/**
 * 成绩报告
 *
 */
public class ResultManager extends AbstractWebLoadManager<ResultList> {

    /**
     * 加载学生成绩
     *
     */
    public void result() {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        String type = user.getUsertype();
        Map<String, String> params = new HashMap<String, String>();
        if ("0".equals(type)) {
            // 学生
            params.put("userId", user.getAccount());
        } else if ("2".equals(type)) {
            // 家长
            params.put("userId", user.getPersonid());
        } else {
            // 老师
            params.put("ispublish", "1");
            params.put("userId", user.getPersonid());
        }
        params.put("userType", type);
        params.put("page", "1");
        params.put("rows", AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE + "");
        startLoad("http://open.schoolcloud.example/edu_messenger/score/getNewMScoreList",
                params);
    }

    @Override
    protected ResultList paserJSON(String string) {
        // Text that is not a JSON object gives null; otherwise ResultList.paserResultList receives
        // the still-null person together with the parsed object.
        ResultList person = null;
        JSONObject object = JSONUtils.stringToJsonObject(string);
        if (object != null) {
            person = ResultList.paserResultList(person, object);
        }
        return person;
    }

}
