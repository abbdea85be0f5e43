/*
 * Spreads sound effects over a fixed pool of six SoundPlayer instances built at construction. Each
 * effect path is bound to the player that first preloads or plays it, and new paths take players
 * in round-robin order. That binding routes later preload, play, stop-by-path and unload calls for
 * the path. Playback returns a combined id that packs the player id above the player's own stream
 * id, so stop, pause and resume can decode it and find the player again through the id map.
 */
package com.minelor.engine.utils.audio;

import android.content.Context;

import com.minelor.engine.utils.system.DebugUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SoundPlayerMgr {
	
	private final static String TAG = "SoundPlayerMgr";
	
    private Context 					mContext;
    
    /**
     * Last volume passed to setEffectsVolume; it reads as 0 until that method is called.
     */
    private float 						mVolume = 0;
    
    private static final int SOUNDPLAYERCOUNT 	 = 6;
    /**
     * Multiplier that packs a player id into a returned stream id; decoding recovers both parts
     * only while a player's stream ids are non-negative and below it.
     */
    private static final int SOUNDSTRAMCONST 	 = 10000;
    private static final int INVALID_STREAM_ID   = -1;
    private static final int INVALID_SOUND_ID 	 = -1;
    
    /**
     * Path to the player bound to it; once the pool wraps, several paths can share one player.
     */
    private HashMap<String, SoundPlayer> mPathSoundPlayersMap;
    /**
     * Player id to player, filled with all six pool players in initData and not changed
     * afterwards.
     */
    private HashMap<Integer, SoundPlayer> mPlayerIDSoundPlayersMap;
    
    private SoundPlayer mSoundPlayerPool[];
    
    /**
     * Next pool index to hand out, wrapping from 5 back to 0.
     */
    private int currentPlayerIdx = 0;

    public SoundPlayerMgr(Context context)
    {
    	mContext = context;
    	// mContext is set first because initData passes it to each new SoundPlayer.
    	initData();
    }
    
    // Hands out pool players in round-robin order
    private SoundPlayer _getOneFreePlayer()
    {
    	SoundPlayer sp = mSoundPlayerPool[currentPlayerIdx];
		// The returned player may already hold other paths; after six calls the index is back at
		// 0, so the seventh new path gets player 0 again.
		currentPlayerIdx = (currentPlayerIdx  + 1) % SOUNDPLAYERCOUNT;
		return sp;
    }
 
    /**
     * Preloads effect file
     * @param path effect file path.
     * @return the sound id returned by the player.
     */
    public int preloadEffect(String path){
		
    	DebugUtil.LogInfo(TAG, "preloadEffect " + path);
    	SoundPlayer player = mPathSoundPlayersMap.get(path);
    	int soundId = INVALID_SOUND_ID;
    	// A known path goes to its bound player; a new one takes the next round-robin player and
    	// is bound before loading.
    	if(player != null)
    	{
        	DebugUtil.LogInfo(TAG, "preloadEffect getplayer:"+player.getPlayerID());
    	    soundId = player.preloadEffect(path);
    	}
    	else
    	{
    		player = _getOneFreePlayer();
    		DebugUtil.LogInfo(TAG, "preloadEffect getfreeplayer:"+player.getPlayerID());
    		mPathSoundPlayersMap.put(path, player);
    		soundId = player.preloadEffect(path);
    	}
    	
    	return soundId;
    }
    
    /**
     * Unloads effect file from cache
     * @param path effect file path
     */
    public void unloadEffect(String path) {
    	SoundPlayer player = mPathSoundPlayersMap.get(path);
    	if(player != null)
    	{
    		 player.unloadEffect(path);
    		 // Dropping the binding means a later preload or play of this path takes a fresh
    		 // round-robin player.
    		 mPathSoundPlayersMap.remove(path);
    	}
    }
    
    public void unloadAllEffects(){
    
    }

    
    /**
     * Play effect
     * @return stream id combined with the player id, or -1 if playing failed
     * */
    public int playEffect(String path, boolean isLoop) {
    	DebugUtil.LogInfo(TAG, "playEffect " + path + " isLoop:"+isLoop);
    	SoundPlayer player = mPathSoundPlayersMap.get(path);
    	int newStreamID;
    	if(player != null)
    	{
    		DebugUtil.LogInfo(TAG, "playEffect getplayer:"+player.getPlayerID());
    		 int streamID = player.playEffect(path, isLoop);
    		 // Example: player 3 returning stream 42 gives 42 + 3 * 10000 = 30042; a -1 from the
    		 // player is passed through without encoding.
    		 if(streamID == INVALID_STREAM_ID)
    			 newStreamID = INVALID_STREAM_ID;
    		 else
    		 	 newStreamID = streamID + player.getPlayerID() * SOUNDSTRAMCONST;
    	}
    	else
    	{
    		player = _getOneFreePlayer();
    		DebugUtil.LogInfo(TAG, "playEffect getfreeplayer:"+player.getPlayerID());
    		// Binding before playing lets later stop-by-path and unload calls for this path reach
    		// the same player.
    		mPathSoundPlayersMap.put(path, player);
    		int streamID = player.playEffect(path, isLoop);
    		 if(streamID == INVALID_STREAM_ID)
    			 newStreamID = INVALID_STREAM_ID;
    		 else
    			 newStreamID = streamID + player.getPlayerID() * SOUNDSTRAMCONST;
    	}

    	return newStreamID;
    }

    /**
     * Stop effect
     * @param newStreamID stream id returned by playEffect
     * */
    public void stopEffect(int newStreamID) {
    	// Decoding reverses playEffect: 30042 / 10000 = 3 selects the player and 30042 % 10000 =
    	// 42 is its stream id; a player part outside 0 to 5 finds no player and the call does
    	// nothing.
    	int playerID = newStreamID / SOUNDSTRAMCONST;
    	int streamID = newStreamID % SOUNDSTRAMCONST;
    	SoundPlayer player = mPlayerIDSoundPlayersMap.get(playerID);
    	if(player != null)
    	{
    		player.stopEffect(streamID);
    	}
    }
    
    public void stopEffectByPath(String path) {
    	// A path that was never preloaded or played has no bound player, so nothing is stopped.
    	SoundPlayer player = mPathSoundPlayersMap.get(path);
    	if(player != null)
    	{
    		player.stopEffectByPath(path);
    	}
    }
    
    /**
     * Pause effect
     * @param newStreamID stream id returned by playEffect
     * */
    public void pauseEffect(int newStreamID) {
    	// Same decoding as stopEffect.
    	int playerID = newStreamID / SOUNDSTRAMCONST;
    	int streamID = newStreamID % SOUNDSTRAMCONST;
    	SoundPlayer player = mPlayerIDSoundPlayersMap.get(playerID);
    	if(player != null)
    	{
    		player.pauseEffect(streamID);
    	}
    }

    /**
     * Resume effect
     * @param newStreamID stream id returned by playEffect
     * */
    public void resumeEffect(int newStreamID) {
    	int playerID = newStreamID / SOUNDSTRAMCONST;
    	int streamID = newStreamID % SOUNDSTRAMCONST;
    	SoundPlayer player = mPlayerIDSoundPlayersMap.get(playerID);
    	if(player != null)
    	{
    		player.resumeEffect(streamID);
    	}
    }

    /**
     * Pause all effect
     * */
    public void pauseAllEffects(){
    	
    	// Walks the id map, so every pool player is reached, including players with no path bound.
    	Iterator<Map.Entry<Integer, SoundPlayer>> iter = mPlayerIDSoundPlayersMap.entrySet().iterator();
    	while (iter.hasNext()) {
    		Map.Entry<Integer, SoundPlayer> entry = iter.next();
    	    SoundPlayer sp = entry.getValue();
    	    sp.pauseAllEffects();
    	}
    }

    /**
     * Resume all effect
     * */
    public void resumeAllEffects(){
    	
    	Iterator<Map.Entry<Integer, SoundPlayer>> iter = mPlayerIDSoundPlayersMap.entrySet().iterator();
    	while (iter.hasNext()) {
    		Map.Entry<Integer, SoundPlayer> entry = iter.next();
    	    SoundPlayer sp = entry.getValue();
    	    sp.resumeAllEffects();
    	}
    }
    
    /**
     * Stop all effect
     * */
    public void stopAllEffects(){

    	Iterator<Map.Entry<Integer, SoundPlayer>> iter = mPlayerIDSoundPlayersMap.entrySet().iterator();
    	while (iter.hasNext()) {
    		Map.Entry<Integer, SoundPlayer> entry = iter.next();
    	    SoundPlayer sp = entry.getValue();
    	    sp.stopAllEffects();
    	}
    }
    
    /**
     * Get effect volume
     * @return the last volume set for effects.
     */
    public float getEffectsVolume(){
        
    	return mVolume;
    }
    
    /**
     * Sets the volume of sound effect on every player.
     * @param volume the effect volume.
     */
    public void setEffectsVolume(float volume) {
        
    	mVolume = volume;
    	
    	// Each pool player gets the same volume, whether or not it holds any effect.
    	Iterator<Map.Entry<Integer, SoundPlayer>> iter = mPlayerIDSoundPlayersMap.entrySet().iterator();
    	while (iter.hasNext()) {
    		Map.Entry<Integer, SoundPlayer> entry = iter.next();
    	    SoundPlayer sp = entry.getValue();
    	    sp.setEffectsVolume(mVolume);
    	}
    }

    public void end()
    {
    	// Calls end on every pool player; the maps, pool and round-robin index are left as they
    	// are.
    	Iterator<Map.Entry<Integer, SoundPlayer>> iter = mPlayerIDSoundPlayersMap.entrySet().iterator();
    	while (iter.hasNext()) {
    		Map.Entry<Integer, SoundPlayer> entry = iter.next();
    	    SoundPlayer sp = entry.getValue();
    	    sp.end();
    	}
    }
    
    public void purge()
    {
    	Iterator<Map.Entry<Integer, SoundPlayer>> iter = mPlayerIDSoundPlayersMap.entrySet().iterator();
    	while (iter.hasNext()) {
    		Map.Entry<Integer, SoundPlayer> entry = iter.next();
    	    SoundPlayer sp = entry.getValue();
    	    sp.purge();
    	}
    }
    
    
    private void initData()
    {
    	mPathSoundPlayersMap = new HashMap<String, SoundPlayer>();
    	mPlayerIDSoundPlayersMap = new HashMap<Integer, SoundPlayer>();
    	
    	mSoundPlayerPool = new SoundPlayer[SOUNDPLAYERCOUNT];
    	
    	for(int i=0; i<SOUNDPLAYERCOUNT; i++)
    	{
    		 SoundPlayer sp = new SoundPlayer(mContext);
    		 // Player ids equal pool indices and id-map keys, which lets the player id decoded
    		 // from a combined stream id find the right player.
    		 sp.setPlayerID(i);
    		 mSoundPlayerPool[i] = sp;
    		 mPlayerIDSoundPlayersMap.put(i, sp);
    	}   	
    }
}
