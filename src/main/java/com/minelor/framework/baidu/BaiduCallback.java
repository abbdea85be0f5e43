/*
 * Callback contract through which push setup results and arriving push notifications reach the
 * caller.
 */
package com.minelor.framework.baidu;

public interface BaiduCallback
{
    void OnInit(boolean success, String pushInfo);
    void OnRemotePushArrive(String pushid, String PushType);
}
