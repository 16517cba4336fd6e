/*
 * Sends one SMS text message on its own thread when started. It reports the outcome through the
 * static status field and through GameCanvas.lastAnswer.
 */
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

class SmsSender extends Thread {

    private String address;
    private String message;
    private MessageConnection connection = null;
    public static String status = "";

    public SmsSender(String number, String message) {
        this.address = number;
        this.message = message;

    }

    public void run() {
        try {
            // status becomes "yes" before the send is attempted, so it doesn't mean the message
            // went out. Only GameCanvas.lastAnswer is set after send returns, and any exception
            // sets status to "no".
            status = "yes";
            String addr = "sms://" + address; 
            System.out.println(addr);
            connection = (MessageConnection) Connector.open(addr, Connector.WRITE, true); 
            TextMessage sms = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE); 
            sms.setPayloadText(message);             
            connection.send(sms); 
            GameCanvas.lastAnswer = "yes";
        } catch (Exception e) {
            status = "no";
        } finally {
            // Closes the connection whether or not the send succeeded, and ignores errors from
            // close.
            try {
                if (connection != null)
                    connection.close();
            } catch (IOException e) {}
        }

    }
}
