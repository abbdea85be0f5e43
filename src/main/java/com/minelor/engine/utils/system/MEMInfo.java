/*
 * Reads total memory in kB from the first line of /proc/meminfo and scales it. The two public
 * getters only multiply or divide the result of getTotalMemoryFromProc.
 */
package com.minelor.engine.utils.system;

import android.annotation.TargetApi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MEMInfo {
	public static final String TAG = "TFF-MemoryInfo";
	
	@TargetApi(16)
	public static long GetTotalMemoryInB(){
		return getTotalMemoryFromProc()*1024;
	}
	
	@TargetApi(16)
	public static long GetTotalMemoryInMB(){
		return getTotalMemoryFromProc()/1024;
	}
	
    public static long getTotalMemoryFromProc() {
        long memoryKBytes = 0;
        try {
            FileReader reader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(reader, 2048);

            String memoryLine = bufferedReader.readLine();

            // Expects a line such as "MemTotal: 3785412 kB". The text after the colon is trimmed
            // to "3785412 kB", then cut before " kB" and parsed.
            memoryLine = memoryLine.substring(memoryLine.indexOf(":") + 1).trim();
            memoryKBytes = Long.valueOf(memoryLine.substring(0, memoryLine.indexOf(" kB")));

            bufferedReader.close();
        } catch (IOException exception) {
        	DebugUtil.LogException(TAG, exception);
        }
        
        return memoryKBytes;
    }
}
