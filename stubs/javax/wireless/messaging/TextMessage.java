/*
 * A small replacement of the J2ME porting layer on Android, compile-only: the JSR-120 text message
 * the game's (unreached) SMS path names.
 */
package javax.wireless.messaging;

public interface TextMessage {

    void setAddress(String address);

    void setPayloadText(String text);
}
