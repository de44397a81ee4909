/*
 * A small replacement of the J2ME porting layer on Android, compile-only: the JSR-120 message
 * connection the game's (unreached) SMS path names. Connector.open never returns one.
 */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection {

    TextMessage newMessage(String type);

    void send(TextMessage message) throws IOException;

    void close() throws IOException;
}
