/*
 * Declares a hook that receives a typed result once some work completes.
 */
package app.secure;

public interface Callback<TCallbackObject> {
    void onComplete(TCallbackObject tcallbackobject);
}
