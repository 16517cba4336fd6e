// Stand-in for the WMA (JSR 120) API, which neither MicroEmulator nor a registry serves:
// only what SmsSender uses.
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String data);
}
