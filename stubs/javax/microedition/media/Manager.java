/*
 * A small replacement of the J2ME porting layer on Android: Players over android.media.MediaPlayer,
 * playing resources of the class path (copied to a file in the cache dir first).
 */
package javax.microedition.media;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Util;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class Manager {

    private Manager() {
    }

    /** A prepared Player for the resource at path (e.g. "u/1m.mid"); the type is not needed. */
    public static Player createPlayer(String path, String type) throws IOException {
        InputStream in = Util.getInputStream(path);
        if (in == null) {
            throw new IOException("no resource " + path);
        }
        Context context = MIDlet.getContext();
        File file = new File(context.getCacheDir(), "snd_" + path.replace('/', '_'));
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(file.getPath());
            mp.prepare();
        } catch (IOException | RuntimeException e) {
            mp.release();
            throw e;
        }
        return new MediaPlayerPlayer(mp);
    }

    /** A Player and its VolumeControl over one MediaPlayer. */
    private static final class MediaPlayerPlayer implements Player, VolumeControl {

        private static final int PREFETCHED = 300, CLOSED = 0;

        private final MediaPlayer mp;
        private int state = PREFETCHED;
        private float volume = 1f;
        private boolean mute;

        MediaPlayerPlayer(MediaPlayer mp) {
            this.mp = mp;
        }

        public synchronized void start() {
            if (state == PREFETCHED) {
                mp.start();
                state = STARTED;
            }
        }

        public synchronized void setLoopCount(int count) {
            if (state != CLOSED) {
                mp.setLooping(count == -1);
            }
        }

        public Object getControl(String controlType) {
            return controlType.endsWith("VolumeControl") ? this : null;
        }

        public synchronized int getState() {
            return state;
        }

        public synchronized void stop() {
            if (state == STARTED) {
                mp.pause();
                state = PREFETCHED;
            }
        }

        public synchronized void close() {
            if (state != CLOSED) {
                mp.release();
                state = CLOSED;
            }
        }

        public synchronized int setLevel(int level) {
            volume = level / 100f;
            applyVolume();
            return level;
        }

        public synchronized void setMute(boolean mute) {
            this.mute = mute;
            applyVolume();
        }

        private void applyVolume() {
            if (state != CLOSED) {
                float v = mute ? 0f : volume;
                mp.setVolume(v, v);
            }
        }
    }
}
