package app.secure;

/** Where the library keeps the session host of its emulated secure element. */
public interface ConfigStore {

    SeosSessionHost getSessionHost();
}
