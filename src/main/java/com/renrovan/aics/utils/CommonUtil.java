package com.renrovan.aics.utils;

import android.text.TextUtils;

import com.renrovan.aics.http.HttpApi;
import com.renrovan.aics.listener.IHttpRspDataListener;

public class CommonUtil {

    /**
     * Asks the server list at InitParams.host for the customer-service address and keeps it in
     * InitParams.aicsUrl. The callback always runs, with "" when no address came.
     */
    public static void getAicsServerAddress(IHttpRspDataListener<String> callback) {
        HttpApi.getInstance().getAicsServerAddress(ConstantUtil.InitParams.host, bean -> {
            String address = bean != null && bean.isSuccess() && !TextUtils.isEmpty(bean.getMsg()) ? bean.getMsg() : "";
            if (!address.isEmpty()) {
                ConstantUtil.InitParams.aicsUrl = address;
            }
            callback.onResult(address);
        });
    }
}
