/*
 * Publishes one score sheet under the signed-in person's id. The reply text is returned trimmed,
 * so surrounding whitespace or a trailing newline does not spoil a comparison with "1".
 */
package net.cylalix.app.country.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.utils.HttpActions;

/** 发布成绩，返回 "1" 表示成功 */
public class PublishScoreManager extends AbstractWebLoadManager<String> {

    public void publish(String scoreId, String scoreName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("scoreid", scoreId);
        params.put("scorename", scoreName);
        params.put("personid", EyuPreference.I().getPersonId());
        startLoad(HttpActions.PUBLISH_SCORE, params);
    }

    @Override
    protected String paserJSON(String string) {
        return string == null ? null : string.trim();
    }
}
