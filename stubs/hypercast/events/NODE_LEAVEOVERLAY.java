// Stand-in for the HyperCast library: the member left the overlay.
package hypercast.events;

public class NODE_LEAVEOVERLAY extends NOTIFICATION_EVENT {

    public NODE_LEAVEOVERLAY(long timestamp, Object info) {
        super(timestamp, info);
    }
}
