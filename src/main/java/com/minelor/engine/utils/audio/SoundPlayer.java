/*
 * Plays short sound effects through one SoundPool, keyed by file path. Three maps share the state:
 * path to sound id for every load requested, path to the stream ids its plays started, and sound
 * id to a SoundItem for loads whose completion has not yet been handled. preloadEffect and a first
 * playEffect start an asynchronous load and register a SoundItem. The pool's load listener then
 * queues onSoundEffectLoaded onto the GL thread, which drops the item, plays it if asked, and
 * reports to AudioEngine. Stop, pause and volume calls work on stream ids. end rebuilds the pool
 * and maps, while purge nulls them for good.
 */
package com.minelor.engine.utils.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SoundPlayer {
    public int getPlayerID() {
        return playerID;
    }
    public void setPlayerID(int playerID) {
        this.playerID = playerID;
    }
    /**
     * Only stored and returned through the accessors above; nothing else in this class reads it.
     */
    private int playerID;

	private static final String TAG = "SoundPlayer";
	private static final int SOUND_PRIORITY = 1;
	/**
	 * Returned by createSoundIdFromAsset on failure and cached in mPathSoundIdMap just like a real
	 * id.
	 */
	private static final int INVALID_SOUND_ID = -1;
	private static final int INVALID_STREAM_ID = -1;
	private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 4;
	private static final float SOUND_RATE = 1.0f;
	private static final int SOUND_QUALITY = 5;

	// 音效路径StreamID列表
	private HashMap<String, ArrayList<Integer>> mPathStreamIDsMap;
	// 已加载音效列表
	private HashMap<String, Integer> mPathSoundIdMap;
    /**
     * A key here marks a sound whose load was requested but whose completion callback has not yet
     * been handled.
     */
    private HashMap<Integer, SoundItem> mSoundIDPathLoadedMap;
	// 音量控制
	private float mLeftVolume;
	private float mRightVolume;
	private Context mContext;
	private SoundPool mSoundPool;

	public SoundPlayer(Context context) {
		mContext = context;
		initData();
	}

	/**
	 * 预加载音频资源
	 * @param path 音频文件路径
	 */
	public int preloadEffect(final String path) {

		DebugUtil.LogInfo(TAG, "preloadEffect java " + path);
		Integer soundID = mPathSoundIdMap.get(path);
		if (soundID == null) {
		    soundID = preloadEffectInner(path);
		    // A failed load is reported at once. Because preloadEffectInner already cached -1 for
		    // the path, later calls take the else branch and report false again without retrying.
		    if (soundID == INVALID_SOUND_ID) {
                AudioEngine.notifyPreloadFinish(path, false);
            } else {
		        //if loaded,we should create a soundItem to save the info.
                SoundItem si = new SoundItem();
                si.loop = false;
                si.path = path;
                si.needPlay = false;
                si.soundId = soundID;
                // This only means the load was queued; the load callback sends the notification
                // later, and with needPlay false nothing is played.
                mSoundIDPathLoadedMap.put(soundID, si);
            }

		}else{
			//已经加载过，直接发通知
			DebugUtil.LogInfo(TAG, "preloadEffect java notifyPreloadFinish");
			// Repeat calls never load again; the cached id alone decides the result.
			if(soundID == INVALID_SOUND_ID) {
                AudioEngine.notifyPreloadFinish(path, false);
            } else {
                AudioEngine.notifyPreloadFinish(path, true);
            }
		}
        return soundID;
	}

	private int preloadEffectInner(final String path) {
		Integer soundID = mPathSoundIdMap.get(path);
		if (soundID == null) {
			soundID = createSoundIdFromAsset(path);
			DebugUtil.LogInfo(TAG, "preloadEffect " + path+ "soundID = " + soundID);
			// Caches -1 too, so a path that failed once is never retried by either caller.
			mPathSoundIdMap.put(path, soundID);
		}
        return soundID;
	}

	public void unloadEffect(String path) {
		// Stops every stream started for this path before dropping its list and unloading the
		// sample; a path never loaded leaves the pool untouched.
		ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(path);
		if (streamIDs != null) {
			for (Integer streamID : streamIDs) {
				mSoundPool.stop(streamID);
			}
		}

		mPathStreamIDsMap.remove(path);
		Integer soundID = mPathSoundIdMap.get(path);
		if (soundID != null) {
			mSoundPool.unload(soundID);
		}
		mPathSoundIdMap.remove(path);
	}

	public void unloadAllEffects() {
		// Iterates over a copy because the loop removes keys from mPathSoundIdMap, and removing
		// while walking the live key set would throw ConcurrentModificationException.
		for (String path : new ArrayList<String>(mPathSoundIdMap.keySet())) {
			this.stopEffectByPath(path);
			mPathStreamIDsMap.remove(path);
			Integer soundID = mPathSoundIdMap.get(path);
			mSoundPool.unload(soundID);
			mPathSoundIdMap.remove(path);
		}
	}
	/**
	 * @param isLoop 是否循环播放
	 */
	public int playEffect(final String path, boolean isLoop) {
		int streamID = INVALID_STREAM_ID;
		Integer soundId = this.mPathSoundIdMap.get(path);

		// The last call wins, because needPlay and loop are overwritten. The returned stream id
		// stays -1, since playback starts only later.
		if (soundId != null && mSoundIDPathLoadedMap.containsKey(soundId)) {
			// Still loading: the load callback plays it, as for a first play.
			mSoundIDPathLoadedMap.get(soundId).needPlay = true;
			mSoundIDPathLoadedMap.get(soundId).loop = isLoop;
		} else if (soundId != null) {
			DebugUtil.LogInfo(TAG, "soundId != null playEffect " + path);
			// A loop value of -1 repeats until stopped and 0 plays once. The stream id is recorded
			// per path so that stopEffectByPath, setEffectsVolume and stopAllEffects can reach it.
			streamID = mSoundPool.play(soundId, mLeftVolume, mRightVolume, SOUND_PRIORITY, (isLoop) ? -1 : 0, SOUND_RATE);
			ArrayList<Integer> streamIds = mPathStreamIDsMap.get(path);
			if (streamIds == null) {
				streamIds = new ArrayList<Integer>();
				mPathStreamIDsMap.put(path, streamIds);
			}
			streamIds.add(streamID);
		} else {
			DebugUtil.LogInfo(TAG, "soundId == null playEffect " + path);
			// First play of an unknown path: start loading and queue a SoundItem with needPlay
			// true. The load callback calls playEffect again, which then takes the middle branch.
			// This call returns -1.
			soundId = preloadEffectInner(path);
			// The do/while(false) only gives break a block to leave; the body runs once.
			do
			{
                if (soundId == INVALID_SOUND_ID) {
					DebugUtil.LogInfo(TAG, "preloadEffectInner  can not preload effect" + path);
					break;
				} else {
					//if loaded,we should create a soundItem to save the info.
					SoundItem si = new SoundItem();
					si.loop = isLoop;
					si.path = path;
					si.needPlay = true;
					si.soundId = soundId;
					mSoundIDPathLoadedMap.put(soundId, si);
				}
			}while (false);
		}

		return streamID;
	}

	public void stopEffect(int streamID) {
		mSoundPool.stop(streamID);
		// Removes the id from the first path list that holds it.
		for (String path : mPathStreamIDsMap.keySet()) {
			if (mPathStreamIDsMap.get(path).contains(streamID)) {
				// indexOf plus remove(int) removes the element itself. For example, stream id 7 in
				// the list [7] gives index 0 and is removed, whereas remove(7) on an int would
				// treat 7 as a position.
				mPathStreamIDsMap.get(path).remove(mPathStreamIDsMap.get(path).indexOf(streamID));
				break;
			}
		}
	}

	public void stopEffectByPath(final String path) {
		ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(path);
		if (streamIDs != null) {
			for (int i = 0; i < streamIDs.size(); ++i) {
				Integer streamID = streamIDs.get(i);
				mSoundPool.stop(streamID);
			}
			// The list is cleared but its key stays, so the path keeps mapping to an empty list.
			streamIDs.clear();
		}
	}

	public void pauseEffect(final int streamID) {
		mSoundPool.pause(streamID);
	}

	public void resumeEffect(final int streamID) {
		mSoundPool.resume(streamID);
	}

	public void pauseAllEffects() {
		// autoPause and autoResume act on all active streams of the pool, not only on tracked ids.
		mSoundPool.autoPause();
	}

	public void resumeAllEffects() {
		mSoundPool.autoResume();
	}

	public void stopAllEffects() {
	    try{
	        if(!mPathStreamIDsMap.isEmpty()) {
	            Iterator iter = mPathStreamIDsMap.entrySet().iterator();
	            while (iter.hasNext())
	            {
	                Map.Entry<String, ArrayList<Integer>> entry = (Map.Entry<String, ArrayList<Integer>>)iter.next();
	                for(int streamID : entry.getValue()) {
	                    mSoundPool.stop(streamID);
	                }
	            }
	        }
        } catch(Exception e) {
            DebugUtil.LogException("SoundPlayer", e);
        }

		// Cleared even after an exception, so from here on no stream id can be reached by path.
		mPathStreamIDsMap.clear();
	}

	public float getEffectsVolume() {
		// Both channels are always set to the same value, so this returns the last value set, or
		// 0.5 after initData.
		return (mLeftVolume + mRightVolume) / 2.0f;
	}

	public void setEffectsVolume(float volume) {
		// Clamped to [0,1]: 1.7 becomes 1 and -0.2 becomes 0. The value is then applied to every
		// tracked stream and used by later plays.
		if (volume < 0) {
			volume = 0;
		}
		if (volume > 1) {
			volume = 1;
		}
		mRightVolume = volume;
		mLeftVolume = volume;
		if(!mPathStreamIDsMap.isEmpty()) {
            Iterator iter = mPathStreamIDsMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, ArrayList<Integer>> entry = (Map.Entry<String, ArrayList<Integer>>)iter.next();
                for(int streamID : entry.getValue()) {
                    mSoundPool.setVolume(streamID, mLeftVolume, mRightVolume);
                }
            }
        }
	}

	public void end() {
		// initData builds a new SoundPool and new maps and resets volume to 0.5, so pending
		// SoundItems are dropped along with the old loaded map.
		mSoundPool.release();
		mPathStreamIDsMap.clear();
		mPathSoundIdMap.clear();
		initData();
	}

	public void purge() {
		// Unlike end, nothing is rebuilt, so the fields stay null after this.
		mSoundPool.release();
		mPathStreamIDsMap.clear();
		mPathSoundIdMap.clear();
        mSoundIDPathLoadedMap.clear();
		mSoundPool = null;
		mPathStreamIDsMap = null;
		mPathSoundIdMap = null;
		mContext = null;
	}

	public int createSoundIdFromAsset(final String path) {
		int soundID = INVALID_SOUND_ID;
		try {
			// Paths starting with "/" load from the file system; anything else is opened as an
			// asset. The try-with-resources closes the descriptor once load has been called.
			if (path.startsWith("/")) {
				soundID = mSoundPool.load(path, SOUND_PRIORITY);
			} else {
				try (AssetFileDescriptor afd = mContext.getAssets().openFd(path)) {
					soundID = mSoundPool.load(afd, SOUND_PRIORITY);
				}
			}

		} catch (Exception e) {
		    // Any exception, such as a missing asset, leaves the result at -1.
		    DebugUtil.LogException("SoundPlayer", e);
		}	
		return soundID;
	}

	/**
	 * Runs on the GL thread. The id is already in mPathSoundIdMap by now, so playEffect plays
	 * directly instead of queuing again. A failed load is not played and reports false.
	 */
	private void onSoundEffectLoaded(Integer soundId, boolean loaded) {
        SoundItem si = mSoundIDPathLoadedMap.get(soundId);
        if (si != null) {
            DebugUtil.LogInfo(TAG, "find soundId:"+soundId + " path:" + si.path);
            // The removal must come before playEffect. With the id still in the map, playEffect
            // would take the pending branch and only set needPlay again, so the sound would never
            // play.
            this.mSoundIDPathLoadedMap.remove(soundId);
            if (si.needPlay && loaded) {
                this.playEffect(si.path, si.loop);
            }
			DebugUtil.LogInfo(TAG, "onSoundEffectLoaded java notifyPreloadFinish");
			// Sent for both outcomes, after any playback starts. Ids with no SoundItem, such as
			// those dropped by end, are ignored without a notification.
			AudioEngine.notifyPreloadFinish(si.path, loaded);
        }
	}
	private void initData() {
		mPathStreamIDsMap  = new HashMap<String, ArrayList<Integer>>();
		mPathSoundIdMap    = new HashMap<String, Integer>();
        mSoundIDPathLoadedMap = new HashMap<Integer, SoundItem>();

		// Allows up to 4 simultaneous streams on the music stream type; 5 is passed as the quality
		// argument.
		mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT,
                AudioManager.STREAM_MUSIC, SOUND_QUALITY);
		mLeftVolume = 0.5f;
		mRightVolume = 0.5f;

		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, final int sampleId, final int status) {
				// Status 0 means success. Any other status also ends the pending item, and the
				// preload notification reports false.
				DebugUtil.LogInfo(TAG, "sampleId = " + sampleId + "  onLoadComplete " + status);
                // Hands the result to the GL thread through queueGlRunnable instead of touching
                // the maps on the listener's thread.
                CommonUtils.queueGlRunnable(
                        new Runnable() {
                            @Override
                            public void run() {
                                onSoundEffectLoaded(sampleId, status == 0);
                            }
                        });
			}
		});
	}
}
