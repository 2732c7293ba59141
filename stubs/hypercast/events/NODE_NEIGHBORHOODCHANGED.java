// Stand-in for the HyperCast library: the member's overlay neighbours changed; the info lists them.
package hypercast.events;

public class NODE_NEIGHBORHOODCHANGED extends NOTIFICATION_EVENT {

    public NODE_NEIGHBORHOODCHANGED(long timestamp, Object info) {
        super(timestamp, info);
    }
}
