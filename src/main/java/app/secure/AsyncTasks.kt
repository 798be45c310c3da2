/*
 * Runs a function inside an AsyncTask and reports the outcome through onError or onSuccess in
 * onPostExecute. createTask builds the task, executeOn starts it on a given Executor, and execute
 * uses the shared thread pool.
 */
package app.secure

import android.os.AsyncTask
import java.util.concurrent.Executor

fun <T> Executor.executeOn(
    function: () -> T,
    onError: (Throwable) -> Unit,
    onSuccess: (T) -> Unit
): AsyncTask<Void, Void, T> =
    createTask(function, onError, onSuccess)
        .executeOnExecutor(this)

fun <T> execute(
    function: () -> T,
    onError: (Throwable) -> Unit,
    onSuccess: (T) -> Unit
): AsyncTask<Void, Void, T> =
    AsyncTask.THREAD_POOL_EXECUTOR.executeOn(function, onError, onSuccess)

fun <T> createTask(
    function: () -> T,
    onError: (Throwable) -> Unit,
    onSuccess: (T) -> Unit
): AsyncTask<Void, Void, T> =
    object : AsyncTask<Void, Void, T>() {

        // Set only when function throws; whether it is initialized, not the result, picks the
        // callback, so a function returning null still reaches onSuccess.
        private lateinit var error: Throwable

        override fun doInBackground(vararg params: Void): T? =
            try {
                function()
            } catch (e: Throwable) {
                error = e
                null
            }

        override fun onPostExecute(r: T?) {
            if (this::error.isInitialized)
                onError(error)
            else
                onSuccess(r as T)
        }
    }
