/*
 * Thin SoundPool wrapper that maps caller-chosen keys to pool sample ids. loadSound records the id
 * the pool returns, and playSound looks it up. The map is concurrent because loading can run on
 * another thread while playback reads it.
 */
package com.rendania.api;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.mh.library.util.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//播放声音的类-SoundPlayer

public class SoundPlayer {

    private SoundPool soundPool;
    private Map<Integer, Integer> soundIds;
    private Context context;
    int volume;

    public SoundPlayer(Context context) {
        this.context = context;
        initSoundPool();
    }

    //申明并初始化对象
    public void initSoundPool() {
        // A limit of one stream means at most one sound plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        soundIds = new ConcurrentHashMap<Integer, Integer>();
        volume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 加入音频，这个函数在合适的时候load进对应的声音对象
     *
     * @param resId，音频文件的id
     * @param soundId，在SoundPool对象中的id
     */
    public void loadSound(int resId, int soundId) {
        int poolId = soundPool.load(context, resId, soundId);
        soundIds.put(soundId, poolId);
    }

    /**
     * 播放声音
     *
     * @param soundId，SoundPool对象的成员ID
     */
    public void playSound(int soundId) {
        //主要是这里的第二个和第三个参数，对应着左右声道，用于平衡左右音量，我这里默认使用最高音量。

        try {
            // A key with no entry unboxes null and throws; the catch logs it, so the call plays
            // nothing. The remaining arguments give full volume on both channels, one play with no
            // loop, and normal rate.
            soundPool.play(soundIds.get(soundId), 1, 1, 1, 0, 1);
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
    }
}
