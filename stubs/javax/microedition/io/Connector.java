/*
 * A small replacement of the J2ME porting layer on Android, compile-only: there are no MIDP
 * connections here, so open always throws IOException. (The game's SMS path is never reached.)
 */
package javax.microedition.io;

import java.io.IOException;

public class Connector {

    private Connector() {
    }

    public static Object open(String name) throws IOException {
        throw new IOException("no connection for " + name);
    }
}
