/*
 * Classifies the device as low, mid or high by combining a memory tier from judgeMemory with a CPU
 * tier from judgeCPU. GetDeviceLevel calls both and maps the pair to a DEVICE_LEVEL constant.
 */
package com.minelor.engine.utils.system;

public class DevicePerformanceLevel {
	public static final String TAG="TFF-DPL";
	
	public static final int DEVICE_LEVEL_UNKNOWN = 0;
	public static final int DEVICE_LEVEL_LOW = 1;
	public static final int DEVICE_LEVEL_MID = 2;
	public static final int DEVICE_LEVEL_HIGH = 3;
	
	public static int GetDeviceLevel(){
		int ramLevel = judgeMemory();
		int cpuLevel = judgeCPU();
		
		int deviceLevel = 0;
		// Any RAM tier up to 3000 MB, or a CPU of at most 1600 MHz, gives low. For example, 4000
		// MB (tier 2) with 1800 MHz (tier 1) gives mid, and 8000 MB (tier 4) with 2200 MHz (tier
		// 2) gives high.
		if (ramLevel == 0 || ramLevel == 1 || cpuLevel == 0) {
			deviceLevel = DEVICE_LEVEL_LOW;
		} else if (ramLevel == 2 && cpuLevel >= 1) {
			deviceLevel = DEVICE_LEVEL_MID;
		} else if (ramLevel > 2) {
			if(cpuLevel > 1){
				deviceLevel = DEVICE_LEVEL_HIGH;
			}else{
				deviceLevel = DEVICE_LEVEL_MID;
			}
		}
		
		DebugUtil.LogVerbose(TAG, String.format("ramLevel:%d, cpuLevel:%d, deviceLevel:%d", ramLevel, cpuLevel, deviceLevel));
		
		return deviceLevel;
	}

	//MHz
	public static int judgeCPU() {
		int level = 0;
		// Integer division turns kHz into MHz, so 1600999 kHz counts as 1600 MHz and stays in tier
		// 0.
		long cpuMaxFreq = CPUInfo.GetCPUMaxFreqKHz()/1000;
		
		DebugUtil.LogVerbose(TAG, String.format("judgeCPU cpu name:%s, cores:%d, freq:%d MHz", 
				CPUInfo.GetCPUName(), CPUInfo.GetNumberOfCPUCores(), cpuMaxFreq));

		if (cpuMaxFreq <= 1600) {
			level = 0;
		} else if (cpuMaxFreq <= 2000) {
			level = 1;
		} else if (cpuMaxFreq <= 2500) {
			level = 2;
		} else {
			level = 3;
		}
		return level;
	}

	//MB
	public static int judgeMemory() {
		int level = 0;
		
		// Integer division turns bytes into mebibytes. MEMInfo returns 0 when reading fails, which
		// lands in tier 0.
		long totalMem = MEMInfo.GetTotalMemoryInB() / 1048576L;
		DebugUtil.LogVerbose(TAG, String.format("judgeMemory memory:%d MB", totalMem));
		
		if (totalMem <= 2000) {
			level = 0;
		} else if (totalMem <= 3000) {
			level = 1;
		} else if (totalMem <= 4000) {
			level = 2;
		} else if (totalMem <= 6000) {
			level = 3;
		} else{
			level = 4;
		}
		return level;
	}

}
