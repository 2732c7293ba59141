package alvevel.event;

import java.util.Objects;

import alvevel.I_EventHandler;

/**
 * A timer of a handler. Two timers are equal when they have the same handler and index, whatever
 * their times, so a timer built with time 0 finds a pending one.
 */
public class SimEventTimer extends SimEvent {

    private final Object index;

    public SimEventTimer(long time, I_EventHandler handler, Object index) {
        super(time, handler);
        this.index = index;
    }

    public Object getIndex() {
        return index;
    }

    public boolean equals(Object o) {
        if (!(o instanceof SimEventTimer))
            return false;
        SimEventTimer t = (SimEventTimer) o;
        return t.handler == handler && Objects.equals(t.index, index);
    }

    public int hashCode() {
        return System.identityHashCode(handler) ^ Objects.hashCode(index);
    }

    public String toString() {
        return "SimEventTimer[time=" + time + ", index=" + index + "]";
    }
}
