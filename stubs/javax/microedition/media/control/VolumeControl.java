/*
 * A small replacement of the J2ME porting layer on Android: the volume of a Player.
 */
package javax.microedition.media.control;

public interface VolumeControl {

    /** 0..100; returns the level set. */
    int setLevel(int level);

    void setMute(boolean mute);
}
