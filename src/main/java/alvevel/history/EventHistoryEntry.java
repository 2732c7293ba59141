package alvevel.history;

/**
 *  Interface to be implemented by history entries of events.
 */
public interface EventHistoryEntry {

    /**
     *  Returns a time in seconds, in simulation time, when the event occurs.
     */
    float getTimestamp();

    /**
     *  Returns a short summary of the event.
     */
    String getSummary();

    /**
     *  Returns a long description of the event.
     */
    String getDetails();

    /**
     * Returns an log entry of the event.
     */
    String logEntry();
}
