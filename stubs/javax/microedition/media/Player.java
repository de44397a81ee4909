/*
 * A small replacement of the J2ME porting layer on Android: the MIDP Player calls the game makes.
 */
package javax.microedition.media;

public interface Player {

    int STARTED = 400;

    void start();

    /** -1 loops for ever; may be called while started. */
    void setLoopCount(int count);

    /** "VolumeControl" gives a javax.microedition.media.control.VolumeControl; others null. */
    Object getControl(String controlType);

    int getState();

    void stop();

    void close();
}
