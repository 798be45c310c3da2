package app.secure;

import java.util.ArrayDeque;
import java.util.Queue;

/** Runs one action at a time: an action asked for while another one runs waits until that one completes. */
public class Scheduler {

    private final Queue<Action> waiting = new ArrayDeque<Action>();
    private boolean busy;

    public synchronized boolean isReady() {
        return !busy;
    }

    /** Runs the action now if nothing runs, else once the running ones complete. */
    public void runWhenReady(Action action) {
        synchronized (this) {
            if (busy) {
                waiting.add(action);
                return;
            }
            busy = true;
        }
        action.perform();
    }

    /** Tells that the running action is done; the next waiting one runs. */
    public void actionCompleted() {
        Action next;
        synchronized (this) {
            next = waiting.poll();
            busy = next != null;
        }
        if (next != null) {
            next.perform();
        }
    }
}
