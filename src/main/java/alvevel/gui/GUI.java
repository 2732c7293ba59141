/*
 * Builds the simulator's window and drives the simulation from it. main loads the settings and
 * then builds the window on the AWT event thread. The constructor creates the network and a
 * SimEventProcessor, lays out four control rows and starts a Swing timer. Each tick runs one tick
 * of simulated time and repaints, so simulation, mouse handling and painting all share the event
 * thread. actionPerformed and itemStateChanged turn the buttons, choices and checkboxes into
 * settings on the display panel or the network, then repaint.
 */
package alvevel.gui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Timer;

import alvevel.ApplicationEntry;
import alvevel.PhysicalNetwork;
import alvevel.ProtocolEntry;
import alvevel.SecuritySettingEntry;
import alvevel.SimConfig;
import alvevel.SimEventProcessor;
import alvevel.simHCNetwork;

/**
 * The main window: the controls at the top, the display panel in the center and a status line
 * at the bottom. The simulation runs on the event thread, driven by a Swing timer.
 */
public class GUI extends Frame implements ActionListener, ItemListener
{
    // colors of the display panel
    public static Color dwColor = new Color(176, 196, 222);
    public static Color packetColor = Color.black;
    public static Color sendingColor = Color.red;

    // every TICK milliseconds the simulation advances by TICK milliseconds
    static final int TICK = 50;

    /**
     * Mode and node type reach the panel as the selected index into these arrays, so their order
     * is the numbering the panel receives.
     */
    static final String[] EDIT_MODES = {"Pan", "Add Node", "Delete Node", "Add Link", "Delete Link",
            "Start/Stop Node", "Multicast Tree", "Route Source", "Route Destination", "Select/Move"};
    static final String[] NODE_TYPES = {"Static Wired", "Static Wireless", "Static Both", "Mobile Wireless"};
    /**
     * cb_display and cb_name are built in the order of these arrays, and itemStateChanged picks
     * them by the same indices, so cb_display[7] is the Wireless Range box.
     */
    static final String[] DISPLAY_FLAGS = {"Display", "Logical", "Physical", "Messages", "Message Labels",
            "Node Labels", "Multicast", "Wireless Range"};
    static final String[] NAME_PARTS = {"Protocol", "Logical Address", "Physical Address", "Security"};

    SimEventProcessor simulation;
    simHCNetwork network;
    GUI_DisplayWindow display;

    Choice ch_mode, ch_type, ch_mobility, ch_application, ch_protocol, ch_security;
    TextField tf_speed;
    Button b_run, b_zoomin, b_zoomout, b_restore, b_bestfit;
    Checkbox[] cb_display = new Checkbox[DISPLAY_FLAGS.length];
    Checkbox[] cb_name = new Checkbox[NAME_PARTS.length];
    Label l_status;

    Timer timer;
    boolean running;
    AWTEventListener ctrlListener;

    public static void main(String[] args) throws Exception
    {
        // Settings come first because the constructor reads SimConfig's entry lists to fill the
        // choices; with no argument, null is passed on.
        SimConfig.load(args.length > 0 ? args[0] : null);
        // The window is built and shown on the event thread, where the timer and all handlers also
        // run.
        EventQueue.invokeLater(new Runnable() {
            public void run()
            {
                new GUI().setVisible(true);
            }
        });
    }

    /**
     * Builds the window on a new simulation. The settings must be loaded already.
     */
    public GUI()
    {
        super("Alvevel");
        setSize(1000, 750);
        setLayout(new BorderLayout());

        network = new simHCNetwork();
        // Creating the processor clears the shared queue and resets the clock to 0, so each window
        // starts a fresh simulation; getOverlay returns this processor's network.
        simulation = new SimEventProcessor(network);

        l_status = new Label("");
        tf_speed = new TextField("1", 4);
        display = new GUI_DisplayWindow(this);

        // row 1: editing and running
        Panel p1 = row();
        ch_mode = choice(p1, "Mode:", EDIT_MODES);
        ch_type = choice(p1, "Node:", NODE_TYPES);
        ch_type.select(GUI_DisplayWindow.NODE_STATIC_WIRELESS);
        ch_mobility = choice(p1, "Mobility:", new String[] {"Linear Motion", "Random Motion"});
        p1.add(new Label("Speed:"));
        p1.add(tf_speed);
        b_run = button(p1, "Pause");

        // row 2: what new nodes run, and the view
        Panel p2 = row();
        ch_application = choice(p2, "Application:", names(SimConfig.applications));
        ch_protocol = choice(p2, "Protocol:", names(SimConfig.protocols));
        ch_security = choice(p2, "Security:", names(SimConfig.securities));
        b_zoomin = button(p2, "Zoom In");
        b_zoomout = button(p2, "Zoom Out");
        b_restore = button(p2, "Restore");
        b_bestfit = button(p2, "Best Fit");

        // row 3: what the panel shows
        Panel p3 = row();
        p3.add(new Label("Show:"));
        for (int i = 0; i < DISPLAY_FLAGS.length; i++)
            cb_display[i] = checkbox(p3, DISPLAY_FLAGS[i], true);

        // row 4: the parts of a node's name
        Panel p4 = row();
        p4.add(new Label("Name:"));
        // The name checkboxes start from the network's current flags, in NAME_PARTS order.
        boolean[] parts = {network.displayNodeProtocol, network.displayNodeLogicalAddress,
                network.displayNodePhysicalAddress, network.displaySecuritySetting};
        for (int i = 0; i < NAME_PARTS.length; i++)
            cb_name[i] = checkbox(p4, NAME_PARTS[i], parts[i]);

        // Four rows of equal height, one per control panel.
        Panel controls = new Panel(new GridLayout(4, 1));
        controls.add(p1);
        controls.add(p2);
        controls.add(p3);
        controls.add(p4);
        add(controls, "North");
        add(display, "Center");
        add(l_status, "South");

        // the panel starts as the choices show
        display.setEditMode(ch_mode.getSelectedIndex());
        display.setNodeType(ch_type.getSelectedIndex());
        display.setMobileMode(ch_mobility.getSelectedItem());

        // CTRL held while clicking appends to the selection; AWT event listeners hear the
        // mouse event before the panel's own listener does
        ctrlListener = new AWTEventListener() {
            public void eventDispatched(AWTEvent e)
            {
                // Set on every mouse event, whether a click or not, so it holds the CTRL state of
                // the most recent mouse event.
                display.appendSelectedNode = ((InputEvent) e).isControlDown();
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(ctrlListener, AWTEvent.MOUSE_EVENT_MASK);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                // The log is closed before exit so the trace ends with its closing tag; the
                // shutdown hook calls close as well, but a second call returns at once.
                if (SimConfig.log != null)
                    SimConfig.log.close();
                System.exit(0);
            }
        });

        // the run loop, on the event thread like the mouse handlers and painting
        timer = new Timer(TICK, new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // TICK milliseconds become microseconds: 50 * 1000 = 50000, so each 50 ms of wall
                // time runs 50 ms of simulated time. runUntil leaves the clock at that time even
                // when no event is due.
                if (running)
                    simulation.runUntil(SimEventProcessor.getSimTime() + TICK * 1000L);
                // Repaints while paused too, so edits made with the mouse still show.
                display.repaint();
            }
        });
        // Running is set before the timer starts, so the first tick already advances; the button
        // label Pause set at construction matches this state.
        setRunning(true);
        timer.start();
    }

    public PhysicalNetwork getOverlay()
    {
        // The network the processor was built on, the same one the constructor created.
        return simulation.network;
    }

    public void printWarning(String s)
    {
        l_status.setText(s);
    }

    /** Runs or pauses the simulation; nodes send nothing while paused. */
    void setRunning(boolean run)
    {
        running = run;
        // Besides the flag the run loop checks, the network gets the state as well.
        getOverlay().setRunning(run);
        b_run.setLabel(run ? "Pause" : "Run");
    }

    /** Stops the run loop and the CTRL listener along with the window. */
    public void dispose()
    {
        timer.stop();
        // The CTRL listener is registered on the toolkit, not on the window, so it would keep
        // firing after the window goes unless removed here.
        Toolkit.getDefaultToolkit().removeAWTEventListener(ctrlListener);
        super.dispose();
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == b_run)
            setRunning(!running);
        else if (source == b_zoomin)
            display.scaleBy(2f);
        else if (source == b_zoomout)
            display.scaleBy(0.5f);
        else if (source == b_restore)
            display.restore();
        else if (source == b_bestfit)
            display.bestfit();
        // Every button leads to a repaint, whatever its source.
        display.repaint();
    }

    public void itemStateChanged(ItemEvent e)
    {
        Object source = e.getSource();
        if (source == ch_mode)
            display.setEditMode(ch_mode.getSelectedIndex());
        else if (source == ch_type)
            display.setNodeType(ch_type.getSelectedIndex());
        else if (source == ch_mobility)
            display.setMobileMode(ch_mobility.getSelectedItem());
        else if (source == ch_application)
            network.application = (ApplicationEntry) SimConfig.applications.get(ch_application.getSelectedIndex());
        else if (source == ch_protocol)
            network.protocol = (ProtocolEntry) SimConfig.protocols.get(ch_protocol.getSelectedIndex());
        else if (source == ch_security)
            network.security = (SecuritySettingEntry) SimConfig.securities.get(ch_security.getSelectedIndex());
        else if (source == cb_display[0])
            display.setDisplayOn(cb_display[0].getState());
        else if (source == cb_display[1])
            display.setDisplayLogical(cb_display[1].getState());
        else if (source == cb_display[2])
            display.setDisplayPhysical(cb_display[2].getState());
        else if (source == cb_display[3])
            display.setDisplayMessages(cb_display[3].getState());
        else if (source == cb_display[4])
            display.setDisplayMessageLabels(cb_display[4].getState());
        else if (source == cb_display[5])
            display.setDisplayNodeLabels(cb_display[5].getState());
        else if (source == cb_display[6])
            display.setDisplayMulticast(cb_display[6].getState());
        else if (source == cb_display[7])
            display.setDisplayWirelessRange(cb_display[7].getState());
        else if (source == cb_name[0])
            network.displayNodeProtocol = cb_name[0].getState();
        else if (source == cb_name[1])
            network.displayNodeLogicalAddress = cb_name[1].getState();
        else if (source == cb_name[2])
            network.displayNodePhysicalAddress = cb_name[2].getState();
        else if (source == cb_name[3])
            network.displaySecuritySetting = cb_name[3].getState();
        display.repaint();
    }

    //
    // helpers to build the control rows
    //

    private Panel row()
    {
        // Left aligned, with 4 pixels between controls and 2 above and below.
        return new Panel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    }

    /**
     * Adds the label, then the choice, and makes this window the choice's item listener.
     */
    private Choice choice(Panel p, String label, String[] items)
    {
        Choice c = new Choice();
        for (int i = 0; i < items.length; i++)
            c.add(items[i]);
        c.addItemListener(this);
        p.add(new Label(label));
        p.add(c);
        return c;
    }

    private Button button(Panel p, String label)
    {
        Button b = new Button(label);
        b.addActionListener(this);
        p.add(b);
        return b;
    }

    private Checkbox checkbox(Panel p, String label, boolean state)
    {
        Checkbox c = new Checkbox(label, state);
        c.addItemListener(this);
        p.add(c);
        return c;
    }

    /**
     * Uses each entry's toString as its name, keeping the list's order so a selected index maps
     * back to its entry.
     */
    private static String[] names(Vector entries)
    {
        String[] names = new String[entries.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = entries.get(i).toString();
        return names;
    }
}
