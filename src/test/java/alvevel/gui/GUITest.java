/*
 * Tests the main window end to end. Each test opens a fresh GUI, drives it with synthetic item,
 * action and mouse events (one uses real Robot clicks), and checks the network model, the view
 * state and rendered pixels. Every read or change of window state goes through edt or onEdt so it
 * runs on the event dispatch thread. waitFor polls for results that the window's timer or event
 * handling produce later, and all windows are disposed after each test.
 */
package alvevel.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import alvevel.PhysicalNetwork;
import alvevel.PhysicalNode;
import alvevel.SimConfig;
import alvevel.SimEventProcessor;

/**
 * Drives the real window under a display (e.g. xvfb-run -a mvn test). Mouse events go to the
 * panel through its own listeners; the simulation runs on the event thread as the window runs it.
 */
class GUITest
{
    GUI gui;
    PhysicalNetwork network;

    /**
     * Configuration is loaded before the GUI is built. The window sits at the screen origin so
     * Robot coordinates are predictable. The test waits until the panel is shown and taller than
     * 300 pixels, because tests click at y up to 400.
     */
    @BeforeEach
    void open() throws Exception
    {
        SimConfig.load(null);
        EventQueue.invokeAndWait(() -> {
            gui = new GUI();
            gui.setLocation(0, 0);
            gui.setVisible(true);
        });
        network = gui.getOverlay();
        waitFor("panel on screen", () -> gui.display.isShowing() && gui.display.getHeight() > 300);
    }

    @AfterEach
    void close() throws Exception
    {
        // Disposes every window, including history, statistics and tree frames a test opened.
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /**
     * Uses a real Robot, so clicks pass through the platform's input queue. Screen positions are
     * the panel's on-screen origin plus panel offsets.
     */
    @Test
    void clicksAddRunningNodesAndTimeAdvances() throws Exception
    {
        choose(gui.ch_mode, GUI_DisplayWindow.EDIT_NODE);
        Point origin = onEdt(() -> gui.display.getLocationOnScreen());
        Robot robot = new Robot();
        robot.setAutoDelay(50);
        for (Point p : new Point[] {new Point(200, 250), new Point(400, 300)}) {
            robot.mouseMove(origin.x + p.x, origin.y + p.y);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            // Lets each click be handled before the mouse moves on.
            robot.waitForIdle();
        }
        waitFor("two nodes", () -> network.nodes.size() == 2);
        // Nodes added by clicking are also activated.
        assertEquals(2, (int) onEdt(() -> network.active_nodes.size()));

        // the timer runs the simulation: a few simulated seconds pass
        long start = onEdt(() -> SimEventProcessor.getSimTime());
        // The start time is read on the event thread, where the window's timer runs the
        // simulation. The wait requires 3000000 us more to pass.
        waitFor("time advances", () -> SimEventProcessor.getSimTime() >= start + 3000000);
    }

    /**
     * ch_type indices 0 to 3 give wired, wireless, both and mobile, in that order, as the asserts
     * show. The nodes are placed 100 px apart on y 300.
     */
    @Test
    void nodesOfEachTypeAreAddedLinkedAndDeleted() throws Exception
    {
        choose(gui.ch_mode, GUI_DisplayWindow.EDIT_NODE);
        for (int type = 0; type < 4; type++) {
            choose(gui.ch_type, type);
            click(100 + 100 * type, 300, 0);
        }
        PhysicalNode wired = node(0), wireless = node(1), both = node(2), mobile = node(3);
        assertTrue(wired.isWired() && !wired.isWireless() && !wired.isMobile());
        assertTrue(!wireless.isWired() && wireless.isWireless() && !wireless.isMobile());
        assertTrue(both.isWired() && both.isWireless());
        assertTrue(mobile.isWireless() && mobile.isMobile() && network.hasMobileNode);
        assertEquals(4, network.active_nodes.size());

        choose(gui.ch_mode, GUI_DisplayWindow.EDIT_LINE);
        // The first drag links the wired nodes at 100 and 300. The second ends on the wireless
        // node at 200 and adds nothing. The one link counts once in each direction, so there are 2
        // edges.
        drag(100, 300, 300, 300, 0);
        drag(100, 300, 200, 300, 0);
        assertEquals(2, network.edges.size(), "a link each way between the wired nodes only");

        choose(gui.ch_mode, GUI_DisplayWindow.EDIT_DELINE);
        // 250 lies on the 100 to 300 line but away from every node, so the click removes the link
        // in both directions.
        click(250, 300, 0);
        assertEquals(0, network.edges.size());
        choose(gui.ch_mode, GUI_DisplayWindow.EDIT_DENODE);
        // Deleting the wireless node at 200 removes it from both nodes and active_nodes.
        click(200, 300, 0);
        assertEquals(3, network.nodes.size());
        assertFalse(network.nodes.contains(wireless) || network.active_nodes.contains(wireless));
    }

    @Test
    void selectionMovePanAndZoomChangeTheView() throws Exception
    {
        choose(gui.ch_mode, GUI_DisplayWindow.EDIT_NODE);
        click(100, 300, 0);
        click(200, 300, 0);
        choose(gui.ch_mode, GUI_DisplayWindow.EDIT_MOVE);
        click(100, 300, 0);
        // CTRL_MASK is combined with button 1 by click().
        click(200, 300, InputEvent.CTRL_MASK);
        assertEquals(2, network.getSelectedNodes().length, "CTRL adds to the selection");
        // Dragging one selected node by (50, 40) moves both: 100 to 150 and 200 to 250.
        drag(100, 300, 150, 340, 0);
        assertEquals(150, node(0).getAddress().getX());
        assertEquals(250, node(1).getAddress().getX(), "every selected node moves");
        // A drag from empty space draws a rubber band. The box 400-500 by 200-400 holds no node,
        // while 100-300 by 200-400 holds both.
        drag(400, 200, 500, 400, 0);
        assertEquals(0, network.getSelectedNodes().length, "the rubber band holds no node");
        drag(100, 200, 300, 400, 0);
        assertEquals(2, network.getSelectedNodes().length);

        choose(gui.ch_mode, GUI_DisplayWindow.EDIT_ARROW);
        // In arrow mode the drag pans the view against the mouse: moving by (-50, -20) gives viewX
        // 50 and viewY 20.
        drag(300, 300, 250, 280, 0);
        assertEquals(50, gui.display.viewX);
        assertEquals(20, gui.display.viewY);
        // Zoom in doubles the scale from 1. Restore resets both scale and pan.
        press(gui.b_zoomin);
        assertEquals(2.0f, gui.display.scale);
        press(gui.b_restore);
        assertEquals(1.0f, gui.display.scale);
        assertEquals(0, gui.display.viewX);
        press(gui.b_bestfit);
        // The left node is at x 150, so viewX 140 means a 10 px border.
        assertEquals(140, gui.display.viewX, "the left node less the border");
        assertNotEquals(1.0f, gui.display.scale);
    }

    /**
     * Checks drawing by counting exact RGB colours in an off-screen render: yellow logical links,
     * blue tree lines after picking a tree root, green route lines after choosing source and
     * destination, and cyan nodes.
     */
    @Test
    void treeRouteAndDisplayOffAreDrawn() throws Exception
    {
        lineOfThree();
        BufferedImage plain = render();
        assertTrue(count(plain, 0xffff00) > 100, "yellow logical links");
        choose(gui.ch_mode, GUI_DisplayWindow.EDIT_TREE);
        click(100, 300, 0);
        // A margin of 100 pixels over the plain render shows that real lines were added, not a few
        // stray pixels.
        assertTrue(count(render(), 0x0000ff) > count(plain, 0x0000ff) + 100, "blue tree lines");
        choose(gui.ch_mode, GUI_DisplayWindow.EDIT_SRC);
        click(100, 300, 0);
        choose(gui.ch_mode, GUI_DisplayWindow.EDIT_DST);
        click(300, 300, 0);
        assertTrue(count(render(), 0x00ff00) > count(plain, 0x00ff00) + 100, "green route lines");

        // The first display checkbox turns off the drawing of nodes and links.
        toggle(gui.cb_display[0]);
        BufferedImage off = render();
        assertEquals(0, count(off, 0x00ffff), "no nodes drawn");
        assertEquals(0, count(off, 0xffff00), "no links drawn");
    }

    @Test
    void nodeMenuOpensHistoryStatisticsAndTree() throws Exception
    {
        lineOfThree();
        choose(gui.ch_mode, GUI_DisplayWindow.EDIT_MOVE);
        edt(() -> {
            // Right-button press and release at the first node select it and open the edit menu
            // used below.
            mouse(MouseEvent.MOUSE_PRESSED, 100, 300, InputEvent.BUTTON3_MASK, MouseEvent.BUTTON3);
            mouse(MouseEvent.MOUSE_RELEASED, 100, 300, InputEvent.BUTTON3_MASK, MouseEvent.BUTTON3);
        });
        assertTrue(network.isNodeSelected(node(0)));

        menu("Event History");
        EventWindow history = window(EventWindow.class);
        assertTrue(history.lt_mt.getItemCount() > 10);
        // The history includes events from the application's start-up.
        assertTrue(history.ta_output.getText().contains("Starting HelloWorld"));

        menu("Statistics");
        StatsWindow stats = window(StatsWindow.class);
        edt(() -> stats.tf_statsname.setText("/PhysicalNode"));
        press(stats.b_get);
        assertTrue(stats.tf_statsvalue.getText().startsWith("<PhysicalNode>"));
        assertTrue(stats.tf_statsvalue.getText().contains("<HelloSent>"));
        edt(() -> stats.tf_statsname.setText("/PhysicalNode["));
        press(stats.b_get);
        // An invalid XPath shows a message in the value field instead of a value.
        assertEquals("Invalid XPath: /PhysicalNode[", stats.tf_statsvalue.getText());
        edt(() -> {
            stats.tf_statsname.setText("/PhysicalNode/NodeID");
            stats.tf_statsvalue.setText("<NodeID>5</NodeID>");
        });
        press(stats.b_set);
        // Setting a read-only counter reports the refusal in l_msg.
        assertTrue(stats.l_msg.getText().contains("NodeID is read-only"), stats.l_msg.getText());

        menu("Statistics Tree");
        // The tree window is the showing Frame that contains an Evan component.
        Frame frame = onEdt(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Frame && w.isShowing() && find((Frame) w, Evan.class) != null)
                    return (Frame) w;
            return null;
        });
        assertNotNull(frame);
        JTree tree = find(frame, JTree.class);
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        assertEquals("PhysicalNode", root.toString());
        assertEquals("NodeID", root.getChildAt(0).toString());
        // The leaf is read before and after 3 more simulated seconds. Reload must rebuild the tree
        // from new statistics for the value to change.
        String sent = onEdt(() -> leaf(root, "TotalPacketsSent"));
        edt(() -> gui.simulation.runUntil(SimEventProcessor.getSimTime() + 3000000));
        edt(() -> find(frame, JButton.class, "Reload").doClick());
        assertNotEquals(sent, onEdt(() -> leaf((TreeNode) tree.getModel().getRoot(), "TotalPacketsSent")), "Reload reads anew");
    }

    // three wired nodes in a line, linked, running long enough for their ring to form
    void lineOfThree() throws Exception
    {
        // Stopping the GUI timer means time advances only through the explicit runUntil below, so
        // renders and counters do not shift during checks.
        edt(() -> gui.timer.stop());
        choose(gui.ch_mode, GUI_DisplayWindow.EDIT_NODE);
        choose(gui.ch_type, GUI_DisplayWindow.NODE_STATIC_WIRED);
        for (int x = 100; x <= 300; x += 100)
            click(x, 300, 0);
        choose(gui.ch_mode, GUI_DisplayWindow.EDIT_LINE);
        drag(100, 300, 200, 300, 0);
        drag(200, 300, 300, 300, 0);
        // Runs 8 simulated seconds on the event thread, the same thread the window's timer would
        // use.
        edt(() -> gui.simulation.runUntil(8000000));
    }

    /**
     * Indexes nodes in the order the test added them, relying on network.nodes keeping that order.
     */
    PhysicalNode node(int i)
    {
        return (PhysicalNode) network.nodes.get(i);
    }

    /**
     * Returns the text of the first child of the child named name (that statistic's value), or
     * null if no such child exists.
     */
    static String leaf(TreeNode root, String name)
    {
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i).toString().equals(name))
                return root.getChildAt(i).getChildAt(0).toString();
        return null;
    }

    /**
     * Paints the panel into an RGB image of its current size, on the event thread.
     */
    BufferedImage render() throws Exception
    {
        return onEdt(() -> {
            BufferedImage image = new BufferedImage(gui.display.getWidth(), gui.display.getHeight(), BufferedImage.TYPE_INT_RGB);
            gui.display.paint(image.getGraphics());
            return image;
        });
    }

    /**
     * Drops alpha so only the 24-bit colour is compared, and counts pixels of exactly that colour.
     */
    static int count(BufferedImage image, int rgb)
    {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if ((image.getRGB(x, y) & 0xffffff) == rgb)
                    n++;
        return n;
    }

    void menu(String label) throws Exception
    {
        // Fires an action at every edit-menu item with that label, without opening the menu.
        edt(() -> {
            for (int i = 0; i < gui.display.pm_edit.getItemCount(); i++) {
                MenuItem item = gui.display.pm_edit.getItem(i);
                if (item.getLabel().equals(label))
                    item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label));
            }
        });
    }

    <T extends Window> T window(Class<T> type) throws Exception
    {
        // Waits for a showing window of that class, then fetches it on the event thread.
        waitFor(type.getSimpleName(), () -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return true;
            return false;
        });
        return onEdt(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return type.cast(w);
            return null;
        });
    }

    static <T extends Component> T find(Container c, Class<T> type)
    {
        return find(c, type, null);
    }

    /**
     * Depth-first search for the first matching component. When text is given, the match is cast
     * to JButton, so text may be passed only with a JButton type.
     */
    static <T extends Component> T find(Container c, Class<T> type, String text)
    {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText())))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    void choose(Choice c, int index) throws Exception
    {
        // In AWT, select on a Choice fires no listeners, so the item event is dispatched by hand.
        edt(() -> {
            c.select(index);
            c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(index), ItemEvent.SELECTED));
        });
    }

    void toggle(Checkbox c) throws Exception
    {
        // As with choose: setState fires no listeners, so the matching item event is sent
        // explicitly.
        edt(() -> {
            c.setState(!c.getState());
            c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getLabel(),
                    c.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        });
    }

    void press(java.awt.Button b) throws Exception
    {
        edt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
    }

    void mouse(int id, int x, int y, int modifiers, int button)
    {
        // Delivers the event straight to the panel in panel coordinates, with a click count of 1.
        gui.display.dispatchEvent(new MouseEvent(gui.display, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button));
    }

    void click(int x, int y, int modifiers) throws Exception
    {
        edt(() -> {
            mouse(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_MASK | modifiers, MouseEvent.BUTTON1);
            mouse(MouseEvent.MOUSE_RELEASED, x, y, InputEvent.BUTTON1_MASK | modifiers, MouseEvent.BUTTON1);
        });
    }

    void drag(int x1, int y1, int x2, int y2, int modifiers) throws Exception
    {
        // Press, drags to the midpoint and the end, then release all run in one event-thread task,
        // so no other event runs between them.
        edt(() -> {
            mouse(MouseEvent.MOUSE_PRESSED, x1, y1, InputEvent.BUTTON1_MASK | modifiers, MouseEvent.BUTTON1);
            mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, InputEvent.BUTTON1_MASK | modifiers, MouseEvent.NOBUTTON);
            mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, InputEvent.BUTTON1_MASK | modifiers, MouseEvent.NOBUTTON);
            mouse(MouseEvent.MOUSE_RELEASED, x2, y2, InputEvent.BUTTON1_MASK | modifiers, MouseEvent.BUTTON1);
        });
    }

    static void edt(Runnable r) throws Exception
    {
        EventQueue.invokeAndWait(r);
    }

    static <T> T onEdt(Callable<T> c) throws Exception
    {
        // Any Exception from the callable is captured on the event thread and rethrown on the
        // calling thread, so it fails the test.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(c.call());
            }
            catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null)
            throw error.get();
        return result.get();
    }

    /** Polls the condition on the event thread until it holds, for at most 30 seconds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        // Each check runs on the event thread. The 50 ms sleeps between checks let the window's
        // own events proceed.
        long deadline = System.currentTimeMillis() + 30000;
        while (!onEdt(condition)) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
