/*
 * Serializable pair of an on/off status and a tip text, plus a force flag; SdkInfo keeps one of
 * these per switch.
 */
package com.prirarel.bean;

import java.io.Serializable;

public class SwitchInfo implements Serializable {
    private static final long serialVersionUID = -9141055309447435215L;

    private Boolean status;  // true or false
    private String tip;      //提示
    /**
     * Defaults to false, so the two-argument constructor yields a non-forced switch. The
     * three-argument constructor and setForce can still store null, because both flags are boxed
     * Booleans.
     */
    private Boolean isForce = false;

    public SwitchInfo(Boolean status, String tip) {
        this.status = status;
        this.tip = tip;
    }

    public SwitchInfo(Boolean status, String tip, Boolean isForce) {
        this.status = status;
        this.tip = tip;
        this.isForce = isForce;
    }

    public Boolean getForce() {
        return isForce;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getTip() {
        return tip;
    }

    public void setForce(Boolean force) {
        isForce = force;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
