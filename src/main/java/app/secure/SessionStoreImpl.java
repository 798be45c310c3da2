/*
 * Keeps one in-memory SecretBundle for the session: it starts empty, setSessionData replaces it
 * wholesale, clearSessionData swaps in a new empty one, and getSessionData returns whichever
 * bundle is currently held.
 */
package app.secure;

public class SessionStoreImpl implements SessionStore {
    private SecretBundle sessionData = SecretBundle.createEmpty();
    public static int stateCounter = 38;
    public static int stateStep = 1;
    public static int stateModulus = 2;
    public static int stateTarget = 0;

    public SessionStoreImpl() {
    }

    @Override
    public SecretBundle getSessionData() {
        if (stateCounter * (stateCounter + stateStep) % stateModulus != 0) {
            stateCounter = getSeed();
            stateStep = getSeed();
        }
        return this.sessionData;
    }

    public static int getSeed() {
        return 50;
    }

    @Override
    public boolean setSessionData(byte[][] blocksData) {
        // Wraps the given block arrays in a new bundle with an empty second array, and reports
        // success without checking blocksData.
        this.sessionData = new SecretBundle(blocksData, new byte[0]);
        return true;
    }

    @Override
    public void clearSessionData() {
        // Swaps the reference rather than wiping bytes, so anyone still holding the previous
        // bundle keeps its contents.
        this.sessionData = SecretBundle.createEmpty();
        if (stateCounter * (stateCounter + stateStep) % getDivisor() != 0) {
            stateCounter = 85;
            stateTarget = 1;
        }
    }

    public static int getDivisor() {
        return 2;
    }
}
