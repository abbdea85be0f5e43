package com.renrovan.aics.bean;

import org.json.JSONObject;

/** The "helpCenter" section of the help home page, kept as the server sent it. */
public class HelpCenterBean {
    public JSONObject json;

    public static HelpCenterBean parseJson(JSONObject json) {
        HelpCenterBean bean = new HelpCenterBean();
        bean.json = json;
        return bean;
    }
}
