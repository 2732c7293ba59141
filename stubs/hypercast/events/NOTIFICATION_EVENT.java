// Stand-in for the HyperCast library: a notification that the overlay raises to its application.
package hypercast.events;

public abstract class NOTIFICATION_EVENT {

    private final long timestamp;
    private final Object info;

    protected NOTIFICATION_EVENT(long timestamp, Object info) {
        this.timestamp = timestamp;
        this.info = info;
    }

    /** When it was raised, in milliseconds of the application's clock. */
    public long getTimestamp() {
        return timestamp;
    }

    public Object getInfo() {
        return info;
    }
}
