// Stand-in for ReYun Tracking's init parameters: plain fields, read by the stand-in Tracking.
package com.reyun.tracking.sdk;

public class InitParameters {
    public String appKey;
    public String channelId;
    public String assetFileName;
    public String oaid;
    public String oaidLibraryString;
}
