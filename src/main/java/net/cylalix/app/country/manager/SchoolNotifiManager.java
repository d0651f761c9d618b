/*
 * Reports to the server that a school notification or announcement was received, with message type
 * 19; paserJSON always returns null, so no parsed result is produced.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuPreference;

/**
 * 收到通知或者公告后返回服务端
 *
 */
public class SchoolNotifiManager extends AbstractWebLoadManager<String>{
    
    public void receipt(String schoolnotificationid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("schoolnotificationid", schoolnotificationid);
        String userid = EyuPreference.I().getPersonId();
        // With no stored person id the userid key is left out rather than sent empty.
        if(!TextUtils.isEmpty(userid)) {
            params.put("userid", userid);
        }
        params.put("messagetype", String.valueOf(19));
        
        startLoad("http://open.schoolcloud.example/edu_messenger/schoolnotification/receipt", params);
    }
    
    @Override
    protected String paserJSON(String string) {
        return null;
    }
}
