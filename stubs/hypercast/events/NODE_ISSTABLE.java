// Stand-in for the HyperCast library: the member's neighbours stayed the same over a heartbeat after a change.
package hypercast.events;

public class NODE_ISSTABLE extends NOTIFICATION_EVENT {

    public NODE_ISSTABLE(long timestamp, Object info) {
        super(timestamp, info);
    }
}
