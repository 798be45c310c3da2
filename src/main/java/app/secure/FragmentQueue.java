package app.secure;

import java.util.ArrayDeque;

/** The queue of fragments waiting to be sent to the reader. */
public class FragmentQueue {

    private final ArrayDeque<Fragment> queue = new ArrayDeque<>();

    /** Queues the fragments of a message; a null message queues nothing. */
    public void enqueue(byte[] data, Fragmenter fragmenter) {
        if (data != null) {
            queue.addAll(fragmenter.fragment(data));
        }
    }

    /** Whether fragments wait to be sent. */
    public boolean hasFragments() {
        return !queue.isEmpty();
    }

    public boolean isIdle() {
        return queue.isEmpty();
    }

    /** Takes the next fragment to send, or null when none waits. */
    public Fragment nextFragment() {
        return queue.poll();
    }

    public void reset() {
        queue.clear();
    }
}
