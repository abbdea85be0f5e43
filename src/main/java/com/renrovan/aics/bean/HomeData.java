/*
 * Gathers the three help home page sections into one result, each a wrapper around the raw JSON
 * the server sent, next to the request status inherited from BaseBean.
 */
package com.renrovan.aics.bean;

/** The help home page: self service, FAQ focus and help center sections. */
public class HomeData extends BaseBean {
    private SelfServiceBean selfServiceBean;
    private ImportantAttentionBean importantAttentionBean;
    private HelpCenterBean helpCenterBean;

    public void setSelfServiceBean(SelfServiceBean selfServiceBean) {
        this.selfServiceBean = selfServiceBean;
    }

    public void setImportantAttentionBean(ImportantAttentionBean importantAttentionBean) {
        this.importantAttentionBean = importantAttentionBean;
    }

    public void setHelpCenterBean(HelpCenterBean helpCenterBean) {
        this.helpCenterBean = helpCenterBean;
    }
}
