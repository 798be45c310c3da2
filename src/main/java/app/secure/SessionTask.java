/*
 * Computes a session outcome as a Callable. When the event sink is not ready, it asks the producer
 * for a payload and wraps it in an outcome flagged true. Otherwise, it returns the shared DONE
 * outcome without calling the producer.
 */
package app.secure;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionTask implements Callable<SessionResults.Outcome> {

    private static final Logger LOG = LoggerFactory.getLogger(SessionTask.class);

    private final EventSink sink;

    private final Producer producer;

    public SessionTask(EventSink sink, Producer producer) {
        this.sink = sink;
        this.producer = producer;
    }

    @Override
    public SessionResults.Outcome call() throws Exception {
        SessionResults.Outcome outcome;
        if (!sink.isReady()) {
            producer.getClass().getSimpleName();
            Payload payload = producer.createPayload();
            outcome = new SessionResults.Outcome(true, payload);

        } else {
            outcome = SessionResults.DONE;
        }
        return outcome;
    }
}
