package cn.ixbetec.fire.events;

/**
 * @PackageName: package cn.ixbetec.fire.events;
 * @ClassName: EventSms
 */
public class EventSms {
    /**
     * Holds the message text exactly as passed in; nothing checks it for null.
     */
    public String content;

    public EventSms(String content) {
        this.content = content;
    }
}
