/*
 * Records a timer being set or expiring for a node, told apart by the sent flag, with the time
 * scaled to seconds as in the other history entries. The summary and details show the delay only
 * for a set timer, but logEntry writes it for both kinds.
 */
package alvevel.history;

/**
 *  History entry for a timer being set or expiring.
 */
public class TimerHistoryEntry implements EventHistoryEntry {

    float timestamp;
    boolean sent;
    Object timer;
    float delay;
    String node;
    
    public TimerHistoryEntry(long time, boolean sent, Object timer, float delay, String node) {
        // Dividing by 1,000,000 gives seconds; 7,000,000 becomes 7.0.
        timestamp = time / 1000000.0f;
        this.sent = sent;
        this.timer = timer;
        this.delay = delay;
        this.node = node;
    }
    
    public float getTimestamp() {
        return timestamp;
    }

    public String getSummary() {
        if (sent)
            return "Timer set delay=" + delay + "s";
        else
            return "Timer expires";
    }
    
    public String getDetails() {
        String result = "";
        // The timer is described only through its class name and toString, so any object type
        // works here.
        result += "Type = " + timer.getClass().getName() + "\n\n";
        result += "Timer.toString() = " + timer + "\n\n";
        if (sent) 
            result += "Delay = " + delay + "s";
        
        return result;
    }

    public String logEntry() {
        String entry = "<event node=\"" + node + "\" type=\"";
        if (sent) {
            entry += "TimerSet" + "\">\n";
        } else {
            entry += "TimerExpire" + "\">\n";
        }
        entry += "\t<timestamp>" + timestamp + "</timestamp>\n";
        entry += "\t<delay>" + delay + "</delay>\n";
        entry += "</event>";
        return entry;
    }   
}
