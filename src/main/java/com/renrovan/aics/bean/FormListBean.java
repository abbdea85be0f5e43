/*
 * Holds one form as the server described it: parseJSON copies a JSON array's entries into a list
 * unchanged, and the setters store that list with the form's title, submit text and show id, next
 * to the inherited request status.
 */
package com.renrovan.aics.bean;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** A form: its items (kept as the server sent them), title, submit text and show id. */
public class FormListBean extends BaseBean {
    private List items;
    private String title;
    private String submitText;
    private String formShowId;

    /**
     * Each entry keeps its JSON type (object, string, number and so on) and its position, and an
     * empty array gives an empty list.
     */
    public static ArrayList parseJSON(JSONArray items) {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(items.opt(i));
        }
        return list;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubmitText(String submitText) {
        this.submitText = submitText;
    }

    public void setFormShowId(String formShowId) {
        this.formShowId = formShowId;
    }
}
