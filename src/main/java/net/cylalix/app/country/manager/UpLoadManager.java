/*
 * Sends a new profile picture to the server in one of two ways. upload posts base64 image data
 * through startLoad with explicit numeric options. saveHeadLogo posts the person id, the login
 * platform code and optional large and small logo values through startJsonLoad. Both return the
 * reply text unparsed.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改头像操作
 *
 */
public class UpLoadManager extends AbstractWebLoadManager<String> {

    /**
     * 修改头像
     *
     * @param base64Str
     *            头像数据
     */
    public void upload(String base64Str) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userHeadLogo", base64Str);
        startLoad(2, 30000, 1, 3,
                "http://open.schoolcloud.example/edu_messenger/usermanage/uploadHeadPic", params);
    }

    @Override
    protected String paserJSON(String string) {
        return string;
    }


    /**
     * 修改头像
     */
    public void saveHeadLogo(String personId,String loginPlatformCode,String largeLogoBase64,String smallLogoBase64){
        Map<String,String> params = new HashMap<String, String>();
        params.put("personid",personId);
        params.put("loginPlatformCode",loginPlatformCode);
        // Empty logo values are left out of the map rather than sent blank, so a call can send
        // just one of the two sizes.
        if(!TextUtils.isEmpty(largeLogoBase64))
            params.put("largeLogoUrl",largeLogoBase64);
        if(!TextUtils.isEmpty(smallLogoBase64))
            params.put("smallLogoUrl",smallLogoBase64);
        startJsonLoad("http://open.schoolcloud.example/edu_messenger/account/saveUserHeadLogoByUrl?diandino=",params);
    }

}
