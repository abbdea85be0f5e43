package com.renrovan.aics.bean;

/** Whether a sent message reached the server, and why not. */
public class MessageReceiptBean {
    private boolean success;
    private int errCode;
    private String errorMsg;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
