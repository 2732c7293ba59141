package alvevel.event;

import alvevel.I_EventHandler;

/**
 * Something that happens at a time of the simulation (in microseconds), delivered to its handler.
 */
public abstract class SimEvent implements Cloneable {

    protected long time;
    protected I_EventHandler handler;

    protected SimEvent(long time, I_EventHandler handler) {
        this.time = time;
        this.handler = handler;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public I_EventHandler getHandler() {
        return handler;
    }

    public void setHandler(I_EventHandler handler) {
        this.handler = handler;
    }

    /** 1 for a message, 0 for any other event. */
    public int eventType() {
        return 0;
    }
}
