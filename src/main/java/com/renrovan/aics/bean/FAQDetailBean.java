/*
 * Carries one FAQ answer's title and content, next to the request status it inherits from
 * BaseBean.
 */
package com.renrovan.aics.bean;

/** One FAQ answer. */
public class FAQDetailBean extends BaseBean {
    private String title;
    private String content;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
