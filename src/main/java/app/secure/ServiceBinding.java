package app.secure;

import android.os.Handler;

/** A binding to a service, whose messages are handled on a handler. */
public abstract class ServiceBinding {

    protected Handler handler;
}
