/*
 * Sends a text through SmsSender and checks its reported status and what reached the message
 * service. The service stub appends each sent message as a "number: text" line to the file named
 * by the sms.outbox property, and it throws on an empty number.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

// SmsSender in MicroEmulator, through the stand-in message service of stubs/.
public class SmsTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void sendsTheTextToTheNumber() throws Exception {
        File outbox = File.createTempFile("outbox", ".txt");
        outbox.deleteOnExit();
        // Set before start, because the stub reads the property only when it sends.
        System.setProperty("sms.outbox", outbox.getPath());
        SmsSender sender = new SmsSender("5550100", "Привет, герой");
        sender.start();
        // SmsSender runs as its own thread, so join waits up to five seconds before its status is
        // read.
        sender.join(5000);
        assertEquals("yes", SmsSender.status);
        assertEquals("yes", GameCanvas.lastAnswer);
        assertEquals("5550100: Привет, герой\n", new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anAddressWithoutANumberFails() throws Exception {
        SmsSender sender = new SmsSender("", "text");
        sender.start();
        sender.join(5000);
        assertEquals("no", SmsSender.status);
    }
}
