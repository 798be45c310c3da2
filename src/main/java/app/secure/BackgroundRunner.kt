/*
 * Hands function to a new CallbackTask and calls its execute.
 */
package app.secure

fun runInBackground(function: () -> Unit) {
    CallbackTask(function).execute()
}
