/*
 * Reads one questionnaire item from its JSON object into public fields and holds the player's
 * answer to it. parseJSON copies the scalar fields first, then puts the options in array order
 * into an ordered map from option id to text. The QuestionType constants name the values the type
 * field can take, and currentValue starts empty until an answer is stored.
 */
package com.renrovan.aics.bean.questionnaire;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One item of a questionnaire: {"id","type","title","tag","required","options":[{"id","text"}]}.
 * A "paginator" item ends its page and may limit the time on it: {"type":"paginator","max_time":seconds}.
 * currentValue holds the answer: option ids, the text typed or the picked file URIs.
 */
public class QuestionnaireCommonBean {
    public static class QuestionType {
        public static final String radio = "radio";
        public static final String checkbox = "checkbox";
        public static final String input = "input";
        public static final String file_upload = "file_upload";
        public static final String paginator = "paginator";
    }

    public String id;
    public String type;
    public String title;
    public String tag;
    public boolean required;
    /**
     * Seconds allowed on the page; 0 when the item has no max_time.
     */
    public int maxTime;
    /**
     * LinkedHashMap keeps the options in the server's order; a repeated option id keeps its first
     * position but takes the last text.
     */
    public final Map<String, String> options = new LinkedHashMap<>();
    public final List<String> currentValue = new ArrayList<>();

    public static QuestionnaireCommonBean parseJSON(JSONObject obj) {
        QuestionnaireCommonBean bean = new QuestionnaireCommonBean();
        bean.id = obj.optString("id");
        bean.type = obj.optString("type");
        bean.title = obj.optString("title");
        bean.tag = obj.optString("tag");
        bean.required = obj.optBoolean("required");
        bean.maxTime = obj.optInt("max_time");
        JSONArray options = obj.optJSONArray("options");
        // A missing options array leaves the map empty, and entries that are not objects are
        // skipped.
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject option = options.optJSONObject(i);
            if (option != null) {
                bean.options.put(option.optString("id"), option.optString("text"));
            }
        }
        return bean;
    }
}
