package com.renrovan.aics.bean;

import org.json.JSONObject;

/** The "selfService" section of the help home page, kept as the server sent it. */
public class SelfServiceBean {
    public JSONObject json;

    public static SelfServiceBean parseJson(JSONObject json) {
        SelfServiceBean bean = new SelfServiceBean();
        bean.json = json;
        return bean;
    }
}
