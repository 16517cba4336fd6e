// Stand-in for the WMA (JSR 120) API, which neither MicroEmulator nor a registry serves:
// only what SmsSender uses.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Lacks WMA's binary and multipart types, receive and its message listener.
 */
public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
