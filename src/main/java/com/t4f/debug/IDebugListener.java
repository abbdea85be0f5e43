package com.t4f.debug;

/**
 * Receives what Debug.D logs while debugging is enabled.
 */
public interface IDebugListener {
    void onLog(String msg);
}
