package alvevel.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import alvevel.PhysicalNetwork;
import alvevel.PhysicalNode;
import alvevel.SimConfig;
import alvevel.SimEventProcessor;

/**
 * Drives the real window under a display (e.g. xvfb-run -a mvn test).
 */
class GUITest
{
    @Test
    void clicksAddRunningNodesAndTimeAdvances() throws Exception
    {
        SimConfig.load(null);
        AtomicReference<GUI> ref = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            GUI g = new GUI();
            g.setLocation(0, 0);
            g.setVisible(true);
            ref.set(g);
        });
        GUI gui = ref.get();
        try {
            waitFor("panel on screen", () -> gui.display.isShowing() && gui.display.getHeight() > 300);

            // choose Add Node through the mode Choice's own listener
            EventQueue.invokeAndWait(() -> {
                gui.ch_mode.select("Add Node");
                gui.ch_mode.dispatchEvent(new ItemEvent(gui.ch_mode, ItemEvent.ITEM_STATE_CHANGED,
                        "Add Node", ItemEvent.SELECTED));
            });
            assertEquals(GUI_DisplayWindow.EDIT_NODE, onEdt(() -> gui.display.getEditMode()));

            // click twice on the panel, well below the legend
            Point origin = onEdt(() -> gui.display.getLocationOnScreen());
            Robot robot = new Robot();
            robot.setAutoDelay(50);
            click(robot, origin.x + 200, origin.y + 250);
            click(robot, origin.x + 400, origin.y + 300);

            PhysicalNetwork network = gui.getOverlay();
            waitFor("two nodes", () -> network.nodes.size() == 2);
            assertEquals(2, (int) onEdt(() -> network.active_nodes.size()));
            for (int i = 0; i < 2; i++) {
                PhysicalNode node = (PhysicalNode) network.nodes.get(i);
                assertNotNull(node.getProtocol(), "node runs the chosen application");
            }

            // the timer runs the simulation: a few simulated seconds pass
            long start = onEdt(() -> SimEventProcessor.getSimTime());
            waitFor("time advances", () -> SimEventProcessor.getSimTime() >= start + 3000000);
            assertTrue(onEdt(() -> gui.running));
        }
        finally {
            EventQueue.invokeAndWait(gui::dispose);
        }
    }

    private static void click(Robot robot, int x, int y)
    {
        robot.mouseMove(x, y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    private static <T> T onEdt(Callable<T> c) throws Exception
    {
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
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        long deadline = System.currentTimeMillis() + 30000;
        while (!onEdt(condition)) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
