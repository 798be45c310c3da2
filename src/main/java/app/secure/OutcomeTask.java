package app.secure;

/** Releases an outcome (tells its callback). */
public class OutcomeTask implements Runnable {

    private final Switchable outcome;

    public OutcomeTask(Switchable outcome) {
        this.outcome = outcome;
    }

    @Override
    public void run() {
        outcome.release();
    }
}
