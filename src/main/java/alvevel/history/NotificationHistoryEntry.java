package alvevel.history;

import hypercast.events.NOTIFICATION_EVENT;

/**
 *  History entry for a notification received by a node.
 */
public class NotificationHistoryEntry implements EventHistoryEntry {

    float timestamp;
    hypercast.events.NOTIFICATION_EVENT notification;

    /**
     * notification is received by node with nodeName at time.
     */
    public NotificationHistoryEntry(long time, NOTIFICATION_EVENT notification, String nodeName) {
        // Converted to seconds by dividing by 1,000,000, as in the other history entries.
        timestamp = time / 1000000.0f;
        this.notification = notification;
    }

    public float getTimestamp() {
        return timestamp;
    }

    public String getSummary() {
        return "Notification Event";
    }

    public String getDetails() {
        String result = "";
        result += "Type = " + notification.getClass().getName() + "\n\n";
        // The notification's own timestamp is in milliseconds, so dividing by 1,000 gives seconds,
        // the same scale as getTimestamp.
        result += "Occurred at " + notification.getTimestamp() / 1000.0f + "s" + "\n\n";
        result += "Information = " + notification.getInfo() + "\n\n";

        return result;
    }

    public String logEntry() {
        // Always null, so callers writing a log must handle entries that have no log form.
        return null;
    }
}
