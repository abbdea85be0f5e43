package com.minelor.engine.utils.audio;

/**
 * Record of a sound whose asynchronous load is still pending, kept until the load completes.
 */
public class SoundItem {
	//是否需要立马播放
	public Boolean needPlay;
	//是否循环
	public Boolean loop;
	//音频资源路径
	public String path;
	//音频id
	public Integer soundId;
}
