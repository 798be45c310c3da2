package app.secure

import android.os.AsyncTask

/** Runs a function on a background thread. */
class CallbackTask(private val function: () -> Unit) : AsyncTask<Void, Void, Unit>() {

    override fun doInBackground(vararg params: Void) = function()
}
