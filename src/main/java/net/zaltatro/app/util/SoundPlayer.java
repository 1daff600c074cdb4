/*
 * Singleton that plays one short sound effect through a SoundPool. The constructor fetches the
 * AudioManager and builds the pool, loadSound loads a raw resource and remembers its sample id,
 * and play starts that sample at the current system-stream volume. Loading is asynchronous, so
 * play called before loading finishes returns false.
 */
package net.zaltatro.app.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

/**
 * 音效播放类
 * after call {@link #loadSound(Context, int)}, you can play sound by
 * call {@link #play()}.
 */


public class SoundPlayer implements SoundPool.OnLoadCompleteListener {

    private static final String TAG = SoundPlayer.class.getSimpleName();
    private static volatile SoundPlayer instance = null;
    private SoundPool soundPool = null;//支持同时播放多个音频
    private AudioManager audioManager; //音频管理类，获取系统声音
    /**
     * Holds only the most recently loaded sample; each loadSound call replaces it.
     */
    private int soundId;

    private SoundPlayer() {
        audioManager = (AudioManager) AppUtil.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        initSoundPool();
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * 设置SoundPool
     */
    public void initSoundPool() {
        // The stream limit equals the maximum volume index of the system stream. Calling this
        // method again replaces the pool, and sample ids from the old pool no longer play in it.
        int maxStreams;
        if (audioManager == null){
            audioManager = (AudioManager) AppUtil.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        }
        maxStreams = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(maxStreams)
                    .build();
        } else {
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_SYSTEM, 0);
        }
        soundPool.setOnLoadCompleteListener(this);
    }

    /**
     * 将音频id加载到SoundPool资源池`soundPool`中
     *
     * @param soundResId 音频文件原始id
     */
    public void loadSound(Context context, int soundResId) {
        if (soundPool != null) {
            soundId = soundPool.load(context, soundResId, 1);
        }
    }

    /**
     * 通过`soundId`播放音频
     *
     * @return boolean 播放结果，true 播放成功，false 播放失败
     */
    public boolean play() {
        int streamId = 0;
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) ;
        if (soundPool != null) {
            int leftVolume = streamVolume;
            int rightVolume = streamVolume;
            int loop = 0;
            int priority = 80;
            // Plays once (loop 0) at normal rate with priority 80, both channels set to the system
            // stream's current volume index; SoundPool returns 0 when it cannot play, which makes
            // this method return false.
            streamId = soundPool.play(soundId, leftVolume, rightVolume, priority, loop, 1.0f);
            Log.d(TAG, "soundId: " + soundId + "; streamId:" + streamId + "; volume:" + streamVolume);
        }
        return streamId != 0;
    }

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {

    }

}
