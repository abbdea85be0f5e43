package com.renrovan.aics.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One FAQ category: its title and its items, each opening a URL. */
public class FAQListBean extends BaseBean {
    private String title;
    private List<Item> data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Item> getData() {
        return data;
    }

    public void setData(List<Item> data) {
        this.data = data;
    }

    /** An entry that is not an object becomes null, so positions stay those of the array. */
    public static ArrayList<Item> parseJson(JSONArray items) {
        ArrayList<Item> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject obj = items.optJSONObject(i);
            list.add(obj == null ? null : new Item(obj.optString("title"), obj.optString("url")));
        }
        return list;
    }

    public static class Item {
        private final String title;
        private final String url;

        public Item(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
