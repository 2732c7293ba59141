/*
 * Records one message that a node sent or received, with the simulation time in seconds, both
 * addresses and the message's byte form. The summary names the other side of the exchange, picked
 * by the sent flag, while getDetails and logEntry both show the message's toString text and a hex
 * dump of the stored bytes.
 */
package alvevel.history;

import hypercast.HTTP_ServerUtility;

import alvevel.event.SimEventMsg;

/**
 *  History entry for a message sent or received by a node.
 */
public class MessageHistoryEntry implements EventHistoryEntry {

    String node;
    float timestamp;
    boolean sent;
    SimEventMsg eventMsg;
    String src;
    String dst;
    byte[] payload;
    
    public MessageHistoryEntry(long time, boolean sent, SimEventMsg eventMsg, String src, String dst, String node) {
        // Dividing by 1,000,000 turns the raw time into the seconds getTimestamp reports;
        // 2,500,000 becomes 2.5.
        timestamp = time / 1000000.0f;
        this.sent = sent;
        this.eventMsg = eventMsg;
        this.src = src;
        this.dst = dst;
        this.node= node;
        // The bytes are taken once here, and the size and hex dump reuse them, while the toString
        // text is asked for again on each call.
        payload = eventMsg.getHCMessage().toByteArray();
    }
    
    public float getTimestamp() {
        return timestamp;
    }

    public String getSummary() {
        if (sent)
            return "Message sent to " + dst;
        else
            return "Message received from " + src;
    }
    
    public String getDetails() {
        String result = "";
        result += "Src=" + src + "    Dst=" + dst + "    Size=" + payload.length + "\n\n";
        result += "Message.toString() = " + eventMsg.getHCMessage().toString() + "\n\n";        
        // Each byte goes through toHexString alone in a one-element array, so every byte gets its
        // own group followed by a space; a three-byte payload gives three groups.
        for (int i = 0; i < payload.length; i++) {
            byte b1[] = new byte[1];
            b1[0] = payload[i];
            result += HTTP_ServerUtility.toHexString(b1) + " ";                        
        }
        
        return result;
    }

    public String logEntry() {
        String entry = "<event node=\"" + node + "\" type=\"";
        // Sent entries record the destination and received ones the source; the other fields are
        // the same in both branches.
        if (sent) {
            entry += "MessageSent" + "\">\n";
            entry += "\t<timestamp>" + timestamp + "</timestamp>\n";
            entry += "\t<destination>" + dst + "</destination>\n";
            entry += "\t<messageToString>" + eventMsg.getHCMessage().toString() + "</messageToString>\n";
            entry += "\t<payload>";
            for (int i = 0; i < payload.length; i++) {
                byte b1[] = new byte[1];
                b1[0] = payload[i];
                entry += HTTP_ServerUtility.toHexString(b1) + " ";                        
            }
            entry += "</payload>\n";            
        } else {
            entry += "MessageReceived" + "\">\n";
            entry += "\t<timestamp>" + timestamp + "</timestamp>\n";
            entry += "\t<source>" + src + "</source>\n";
            entry += "\t<messageToString>" + eventMsg.getHCMessage().toString() + "</messageToString>\n";
            entry += "\t<payload>";
            for (int i = 0; i < payload.length; i++) {
                byte b1[] = new byte[1];
                b1[0] = payload[i];
                entry += HTTP_ServerUtility.toHexString(b1) + " ";                        
            }
            entry += "</payload>\n";            
        }               
        entry += "</event>";
        return entry;
    }
}
