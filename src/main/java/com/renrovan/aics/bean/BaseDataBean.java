package com.renrovan.aics.bean;

/** The status fields every report and redemption response carries. */
public class BaseDataBean {
    public boolean success;
    public String code;
    public String errorMsg;
    public String errorCode;
    public String message;
}
