// Stand-in for Bugly's BuglyLog: there is no log cache to size.
package com.tencent.bugly.crashreport;

public class BuglyLog {
    public static void setCache(int size) {
    }
}
