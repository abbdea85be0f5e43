/*
 * Static wrapper around one shared VideoPlayer bound to the game activity, plus native hooks. init
 * must run before the other calls, since each one uses player. playMovie sets moviePlaying and
 * starts the movie on the UI thread, and isMovieFinished clears the flag once the player reports
 * completion.
 */
package com.minelor.engine.utils.video;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;

import game.engine.media.video.player.PlayMovieTask;
import game.engine.media.video.player.StopPlaybackTask;
import game.engine.media.video.player.VideoPlayer;

import java.io.File;

public class VideoEngine {
	public static boolean moviePlaying=false;
	public static VideoPlayer player;
	
	public static VideoPlayer getPlayer() {
		return player;
	}
	public static void init(){
		player = new VideoPlayer(GameActivity.instance);
		initJNI();
	}
	public static void release(){
		releaseJNI();
	}
	
	public static void startPlayback(){
		player.startPlayback();
	}

	public static void stopPlayback(){
		// The stop task is queued on the GL view while the player is stopped here. player is then
		// null, so init is needed before another playback.
		GameActivity.instance.glView.queueEvent(new StopPlaybackTask());
		player.stopPlayback();
		player=null;
	}
	
	public static void pausePlayback(){
		player.pausePlayback();
	}
	
	public static boolean isMovieFinished(){
		boolean finished=player.isPlaybackFinished();
		if(finished)moviePlaying=false;
		return finished;
	}
	
	
	public static void playMovie(final String fileName, final boolean isStartFromBegin){
		final File f=new File(fileName);
		if(f.exists()){
			moviePlaying = true;
			// Reset before the task is posted, so isMovieFinished does not report the previous
			// movie's finished state.
			player.setPlaybackFinished(false);
			GameActivity.instance.runOnUiThread(new PlayMovieTask(fileName,isStartFromBegin));
		}else{
			DebugUtil.LogErr("TFF-VideoEngine", fileName+" does not exists!");
		}
	}
	
	public native static void initJNI();
	public native static void releaseJNI();
}
