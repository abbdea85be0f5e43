package com.renrovan.aics.bean;

import org.json.JSONObject;

/** The "faqFocus" section of the help home page, kept as the server sent it. */
public class ImportantAttentionBean {
    public JSONObject json;

    public static ImportantAttentionBean parseJson(JSONObject json) {
        ImportantAttentionBean bean = new ImportantAttentionBean();
        bean.json = json;
        return bean;
    }
}
