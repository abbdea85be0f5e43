/*
 * Keeps the OpenGL vendor, renderer, version and extension strings in static fields that the
 * setters fill in. GetGPUType returns the stored vendor.
 */
package com.minelor.engine.utils.system;

public class GPUInfo {
	public static String GetGPUType(){
		// Null until SetVendor has been called.
		return gl_vendor;
	}
	
	public static long GetTotalMemoryInMB(){
		return GetTotalMemory()/1024/1024;
	}
	
	/**
	 * Returns 0, so GetTotalMemoryInMB gives 0 as well.
	 */
	public static long GetTotalMemory(){
		return 0;
	}
	
	public static void SetExtensions(String extensions){
		gl_extensions = extensions;
	}
	public static void SetRenderer(String renderer){
		gl_renderer = renderer;
	}
	public static void SetVendor(String vendor){
		gl_vendor = vendor;
	}
	public static void SetVersion(String version){
		gl_version = version;
	}
	
	public static String gl_extensions;
	public static String gl_renderer;
	public static String gl_vendor;
	public static String gl_version;
}
