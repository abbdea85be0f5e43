// Stand-in for Bugly's BuglyLog: keeps the cache size it is given.
package com.tencent.bugly.crashreport;

public class BuglyLog {
    public static int cacheSize;

    public static void setCache(int size) {
        cacheSize = size;
    }
}
