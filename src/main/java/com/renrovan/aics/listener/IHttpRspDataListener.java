package com.renrovan.aics.listener;

/** Receives the data of one request, or null when it failed, on the request's worker thread. */
public interface IHttpRspDataListener<T> {
    void onResult(T data);
}
