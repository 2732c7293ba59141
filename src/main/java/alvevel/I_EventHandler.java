package alvevel;

import alvevel.event.SimEvent;

/**
 * Anything that an event of the simulation is delivered to when its time comes.
 */
public interface I_EventHandler {

    void handleEvent(SimEvent event);
}
