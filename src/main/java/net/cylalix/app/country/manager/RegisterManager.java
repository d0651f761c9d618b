/*
 * Registers an account through two actions that share one parameter builder. register sends only
 * the common fields, while careetRegister adds gender, eduphase and professionpro. Both pass the
 * reply through as text.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.entity.RegisterBean;
import net.cylalix.app.country.utils.HttpActions;

/**
 * 注册新账号：普教（register）与职教（careetRegister），返回接口原文
 */
public class RegisterManager extends AbstractWebLoadManager<String> {

    public void register(RegisterBean bean) {
        startJsonLoad(HttpActions.BASE_REGISTER, baseParams(bean));
    }

    public void careetRegister(RegisterBean bean) {
        Map<String, String> params = baseParams(bean);
        params.put("gender", bean.getGender());
        params.put("eduphase", bean.getEduphase());
        params.put("professionpro", bean.getProfessionpro());
        startJsonLoad(HttpActions.CRREET_REGISTER, params);
    }

    /**
     * Builds a fresh map on each call, so the extra fields of a careetRegister call never reach a
     * later register call. email is added only when it is non-empty; otherwise the key is absent
     * rather than sent blank.
     */
    private Map<String, String> baseParams(RegisterBean bean) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", bean.getAccount());
        params.put("password", bean.getPassword());
        params.put("usertype", bean.getUsertype());
        params.put("mobile", bean.getMobile());
        params.put("validnum", bean.getValidnum());
        if (!TextUtils.isEmpty(bean.getEmail())) {
            params.put("email", bean.getEmail());
        }
        return params;
    }

    @Override
    protected String paserJSON(String string) {
        return string;
    }
}
