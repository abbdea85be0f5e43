package com.renrovan.aics.listener;

import com.renrovan.aics.bean.Message;

/** Receives the chat messages of the customer-service websocket, on the socket's thread. */
public interface IGetMessageListener {
    void onReceiveMessage(Message message);
}
