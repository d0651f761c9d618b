/*
 * Asks for a user's logo URL by appending the id to the query string with an empty parameter map,
 * and returns the raw response text unchanged.
 */
package net.cylalix.app.country.manager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LogoManager extends AbstractWebLoadManager<String> {

    public void send(String diandiNo) {
        Map<String, String> map = new HashMap<String, String>();
        this.startLoad("http://open.eduplatform.example/edu_messenger/usermanage/getUserLogoUrl?diandino=" + diandiNo, map);
    }

    @Override
    protected String paserJSON(String arg0) {
        Log.i("peng", "LogoManager, string = " + arg0);

        return arg0;
    }
}
