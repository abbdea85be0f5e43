package com.renrovan.aics.listener;

import com.renrovan.aics.bean.BaseBean;

/** Receives the bean of one customer-service request, on the request's worker thread. */
public interface IBaseBeanListener {
    void onResult(BaseBean bean);
}
