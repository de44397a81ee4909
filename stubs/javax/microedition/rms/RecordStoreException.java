/*
 * A small replacement of the J2ME porting layer on Android: the MIDP checked exception of record
 * store failures (missing store, file errors).
 */
package javax.microedition.rms;

public class RecordStoreException extends Exception {

    private static final long serialVersionUID = 1L;

    public RecordStoreException(String message) {
        super(message);
    }
}
