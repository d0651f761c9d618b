/*
 * Requests the detail data of one score entry, sent as scoreid, and returns the reply body
 * unchanged, so callers must parse the string themselves.
 */
package net.cylalix.app.country.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 成绩报告
 *
 */
public class ResultStringManager extends AbstractWebLoadManager<String> {

    /**
     * 加载学生成绩详情
     *
     */
    public void loadDetail(String resultId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("scoreid", resultId);

        startLoad("http://open.schoolcloud.example/edu_messenger/score/getNewMScoreResultData",
                params);
    }

    @Override
    protected String paserJSON(String string) {
        return string;
    }

}
