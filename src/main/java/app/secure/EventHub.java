/*
 * Keeps one event hub for each Context and lets receivers register for an event class.
 * Registration, removal and lookup of hubs are synchronized. publish works on a copy of the list,
 * so receivers run outside the lock.
 */
package app.secure;

import android.content.Context;

import com.assaabloy.mobilekeys.api.EventReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands published events to the receivers registered for the event's class, one hub per application context.
 */
public final class EventHub {

    /**
     * Weak keys let an entry go once its Context is no longer strongly referenced elsewhere.
     */
    private static final Map<Context, EventHub> HUBS = new WeakHashMap<>();

    private final List<Registration> registrations = new ArrayList<>();

    private EventHub() {
    }

    public static synchronized EventHub getInstance(Context context) {
        EventHub hub = HUBS.get(context);
        if (hub == null) {
            hub = new EventHub();
            HUBS.put(context, hub);
        }
        return hub;
    }

    public synchronized void register(EventReceiver receiver, Class<?> eventType) {
        // Duplicates are kept: a pair registered twice receives each event twice.
        registrations.add(new Registration(receiver, eventType));
    }

    public synchronized void unregister(EventReceiver receiver, Class<?> eventType) {
        // Walking backwards removes every matching pair without skipping the entry after a removed
        // one. Receiver and class are matched by identity.
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.receiver == receiver && r.eventType == eventType) {
                registrations.remove(i);
            }
        }
    }

    /** Calls every receiver registered for a class that the event is an instance of. */
    public void publish(Object event) {
        List<Registration> current;
        synchronized (this) {
            // The copy lets a receiver register or unregister while an event is being delivered.
            current = new ArrayList<>(registrations);
        }
        for (Registration r : current) {
            // A receiver registered for a supertype also gets subtype events; a null event reaches
            // no one.
            if (r.eventType.isInstance(event)) {
                r.receiver.onEvent(event);
            }
        }
    }

    private static final class Registration {
        final EventReceiver receiver;
        final Class<?> eventType;

        Registration(EventReceiver receiver, Class<?> eventType) {
            this.receiver = receiver;
            this.eventType = eventType;
        }
    }
}
