/*
 * Plays one looping MIDI background track at a time. setSound picks a track index, and playSound
 * creates a player only when none is held. Changing the index or turning sound off releases the
 * player through stopSound. Volume is soundLevel times 2, and soundLevel SOUND_OFF means silence.
 */
package cn.teldafen.nt;

import java.io.InputStream;

import javax.microedition.lcdui.Util;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class Sound {

	public static final byte SOUND_OFF = 0, SOUND_MENU = 1, 
	SOUND_MAX = 8;
	public static byte nCurrentSoundIndex = SOUND_MENU, /*当前播放的音效*/
			soundLevel = 0;
	
	private static Player s_currentSound = null;

	public static void setSound(byte soundID) {
		//更改并设置
		playSound(soundID);
	}

	//声音开启时停止播放背景音乐
	public static void hideSoundNotify() {
		if (Sound.soundLevel != Sound.SOUND_OFF) {
		   stopSound();
		}
	}

	private static void playSound(byte soundID) {
		// Another track replaces the one loaded.
		if (soundID != nCurrentSoundIndex) {
			stopSound();
		}
		nCurrentSoundIndex = soundID;
		//是否需要静音
		if (soundLevel == SOUND_OFF) {
			stopSound();//直接停止播放音乐
		//是否需要播放
		} else {	
			if (s_currentSound == null) {
				// Example: index 1 loads "u/1m.mid".
				String path = "u/"+nCurrentSoundIndex + "m.mid";
				try (InputStream is = Util.getInputStream(path)) {
					s_currentSound = Manager.createPlayer(path, "audio/midi"); 
					SetMusicVolume(soundLevel*2);
					s_currentSound.start();
					// A loop count of -1 repeats the track without end.
					s_currentSound.setLoopCount(-1);
				} catch (Exception ex) {
					// A player that did not start is dropped, so the next call tries again.
					stopSound();
				} 
			} else {
				SetMusicVolume(soundLevel*2);
			}
		}
	}

	private static void SetMusicVolume(int level){
		try{
			if(s_currentSound!=null){
				VolumeControl vc = (VolumeControl)s_currentSound.getControl("VolumeControl");//声音控制
				if(vc != null){
					vc.setLevel(level);//设置音量
					vc.setMute(false);
				}
			}
		}catch(Exception ex){}
	}

	/**
	 * 关闭背景音乐
	 */
	private static void stopSound() {
		// If stop or close throws, s_currentSound stays set and the next call tries again.
		if (s_currentSound != null) {
			try {
				if(s_currentSound.getState() == Player.STARTED)
				  SetMusicVolume(0);
					s_currentSound.stop();
					s_currentSound.close();
					s_currentSound = null;
			} catch(Exception ex) {}
		}
		
	}
}
