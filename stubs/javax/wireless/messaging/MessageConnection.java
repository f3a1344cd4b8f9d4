// Stand-in for the phone's Wireless Messaging API (JSR 120), which no registry serves: only the
// members that GameData calls. The phone supplies the real one, opened by
// Connector.open("sms://..."); MicroEmulator has no sms connection, so every send fails there.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
