// Stand-in for the phone's SMS service, which MicroEmulator lacks. MicroEmulator's Connector opens
// "sms://<number>" through this class. A text message sent through it is delivered to a file: its
// number and text are appended as a line to the file that the system property "sms.outbox" names,
// or printed when no file is named.
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection connection = new Connection();
        connection.number = name.substring(name.indexOf("://") + 3);
        return connection;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (number.length() == 0) {
            throw new IllegalArgumentException("no number to send to");
        }
        String line = number + ": " + ((Text) message).payload;
        String outbox = System.getProperty("sms.outbox");
        if (outbox == null) {
            System.out.println("SMS " + line);
            return;
        }
        Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
        try {
            out.write(line + "\n");
        } finally {
            out.close();
        }
    }

    public void close() {
    }

    static class Text implements TextMessage {

        String payload;

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
