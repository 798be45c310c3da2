/*
 * An outcome pairs whether something was produced with its payload, and DONE is the one shared
 * outcome with nothing produced and no payload.
 */
package app.secure;

/** Results of a {@link SessionTask}. */
public final class SessionResults {

    /** Nothing was left to do. */
    public static final Outcome DONE = new Outcome(false, null);

    private SessionResults() {
    }

    public static class Outcome {
        private final boolean produced;
        private final Payload payload;

        public Outcome(boolean produced, Payload payload) {
            this.produced = produced;
            this.payload = payload;
        }

        public boolean isProduced() {
            return produced;
        }

        public Payload getPayload() {
            return payload;
        }
    }
}
