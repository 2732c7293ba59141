/*
 * Dialog that lists the event history of one protocol node and shows the details of the selected
 * event. setHCNode copies the node's event list and fills the left list with one timestamped
 * summary per entry. For AlvevelHyperCastAppl nodes it also copies the console lines into the
 * lower text area. Selecting a list row looks up the entry at the same index in that copy; Update
 * rebuilds from the node, and Clear empties the node's own list first.
 */
package alvevel.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;

import alvevel.I_ProtocolInterface;
import alvevel.AlvevelHyperCastAppl;
import alvevel.history.EventHistoryEntry;

/**
 * This is the window that displays the events.
 */

public class EventWindow extends Dialog implements ActionListener, ItemListener {
    I_ProtocolInterface hcNode;

    List lt_mt;  // list of event summaries

    TextArea ta_details; // details of the selected event
    TextArea ta_output;
    
    Button b_update;  // button to reload the event list
    Button b_clear;
    Button b_close;

    /**
     * Copy taken in setHCNode. List row i shows entry i, so itemStateChanged indexes into this
     * copy and not into the node's live list.
     */
    LinkedList entries;
    LinkedList console;


    public EventWindow(I_ProtocolInterface n){
        // The owner is a fresh hidden Frame, and the dialog is non-modal. The Close button
        // disposes that frame as well.
        super(new Frame(),"Event History",false);
        setSize(800, 600);
        setLocation(300,100);
        setLayout(new BorderLayout());

        Panel p1=new Panel();

        b_update=new Button("Update"); b_update.addActionListener(this); p1.add(b_update);
        b_clear=new Button("Clear"); b_clear.addActionListener(this); p1.add(b_clear);
        b_close=new Button("Close"); b_close.addActionListener(this); p1.add(b_close);

        add(p1,"South"); // the buttons are at the south
        
        Panel p2=new Panel();
        p2.setLayout(new BorderLayout());

        lt_mt=new List();
        lt_mt.addItemListener(this);
        p2.add(lt_mt,"West");
        Panel p3=new Panel();
        p3.setLayout(new BorderLayout());
        Panel p4=new Panel();
        p4.setLayout(new BorderLayout());
        Panel p5=new Panel();
        p5.setLayout(new BorderLayout());
        p3.add(p4,"North");
        p3.add(p5,"Center");

        p4.setSize(200, 100);
        ta_details=new TextArea("<Empty>", 15, 80, TextArea.SCROLLBARS_VERTICAL_ONLY);
        p4.add(ta_details,"Center");

        ta_output=new TextArea("<no output>", 25, 80 , TextArea.SCROLLBARS_VERTICAL_ONLY);
        ta_output.setEditable(false);
        p5.add(ta_output,"Center");
        
        p2.add(p3,"Center");

        add(p2,"Center");

        setHCNode(n);  // initialize the list/text boxes.
    }

    public void setHCNode(I_ProtocolInterface h){
        hcNode=h;
        if(hcNode!=null){
            setTitle("Event History: "+h.getName());
            ta_details.setText("<Empty>");
            lt_mt.clear();
            // Cloning keeps the indices stable while the node goes on adding events after the list
            // is filled.
            entries = (LinkedList) h.getEventList().clone();
            for(int i=0; i<entries.size(); i++){
                EventHistoryEntry ehe =(EventHistoryEntry) entries.get(i);
                // The timestamp string is right-padded with zeros to nine characters, so 1.5
                // becomes 1.5000000. Longer strings are left as they are.
                String s = ""+ehe.getTimestamp();
                while(s.length() < 9) s = s + "0";
                lt_mt.add( s + "s : " + ehe.getSummary());
            }
            // Console output is shown only for AlvevelHyperCastAppl nodes. For other nodes the
            // output area keeps its previous text.
            if(hcNode instanceof AlvevelHyperCastAppl){
                AlvevelHyperCastAppl h2 = (AlvevelHyperCastAppl) hcNode;
                ta_output.setText("");
                console = (LinkedList) h2.getConsoleList().clone();
                for(int i = 0; i<console.size(); i++){
                    ta_output.append(console.get(i) +"\n");
                }
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        if(e.getSource()==b_close) {dispose(); getOwner().dispose();}
        else if(e.getSource()==b_update) { if(hcNode!=null) setHCNode(hcNode); }
        else if(e.getSource()==b_clear) {
            if(hcNode!=null){
                // Clears the node's own event list, not just the copy, and then rebuilds the view
                // from the now empty list.
                hcNode.getEventList().clear();
                setHCNode(hcNode);
            }
        }
    }

    public void itemStateChanged(ItemEvent e){
        if(e.getSource() == lt_mt){
            int index = lt_mt.getSelectedIndex();
            // A negative index means no row is selected, and the details area goes back to its
            // placeholder.
            if(index>=0){
                EventHistoryEntry entry = (EventHistoryEntry) entries.get(index);
                ta_details.setText(entry.getDetails());
            }else{
                ta_details.setText("<Empty>");
            }
        }
    }
}
