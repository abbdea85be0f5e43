package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat OpenSDK's WXMediaMessage: a shared message. The stand-in WeChat never
 * receives it, so it keeps only what the app sets directly.
 */
public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;

    public WXMediaMessage(IMediaObject mediaObject) {
    }

    public final void setThumbImage(Bitmap bitmap) {
    }
}
