package IxdaLor;

import android.os.HandlerThread;

/**
 * 音频播放器的工作线程
 */
public class PlayerThread extends HandlerThread {

    public PlayerThread() {
        super("AudioPlayerThread");
    }
}
