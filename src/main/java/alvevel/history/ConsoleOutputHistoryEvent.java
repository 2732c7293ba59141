package alvevel.history;

public class ConsoleOutputHistoryEvent implements EventHistoryEntry {

    String node;
    String message;
    float timestamp;
    
    public ConsoleOutputHistoryEvent(long time, String node, String message) {
        this.node = node;
        this.message = message;
        // Simulation time is divided by 1,000,000 to give seconds, e.g. 2,500,000 becomes 2.5.
        timestamp = time / 1000000.0f;
    }

    /**
     *  Details for an ConsoleOutput event.
     */
    public String getDetails() {
        return message;
    }
    
    /**
     *  Summary information for an ConsoleOutput event.
     */
    public String getSummary() {
        return "Console Output";
    }
    
    /**
     *  Returns a time in seconds, in simulation time, when the event occurs.
     */
    public float getTimestamp() {
        return timestamp;
    }

    public String logEntry() {
        String entry = "<event node=\"" + node + "\" type=\"ConsoleOutput" + "\">\n";
        entry += "\t<timestamp>" + timestamp + "</timestamp>\n";
        entry += "\t<output>" + replaceSpecialChars(message) + "</output>\n";
        entry += "</event>";
        return entry;
    }
    
    private String replaceSpecialChars(String message) {
        // & is replaced first so the ampersands brought in by &lt; and &gt; are not escaped a
        // second time.
        return message.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }   
}
