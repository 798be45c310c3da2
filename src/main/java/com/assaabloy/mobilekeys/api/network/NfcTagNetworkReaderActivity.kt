/*
 * An activity started by an NFC tag tap that passes a network-reader URI to the SDK and then
 * finishes. Both onCreate variants call openReader, which fetches the controller from the
 * MobileKeysApi singleton. The overload then gates on the enabled flag, NFC state, intent action,
 * URI scheme and port before calling openNetworkReader.
 */
package com.assaabloy.mobilekeys.api.network

import android.app.Activity
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.PersistableBundle
import app.secure.ClassNames
import app.secure.NetworkReaderConnectionController
import app.secure.NfcSupport
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.R
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Responds to intents created when a NFC TAG NDEF record is scanned/tapped, and opens a network
 * reader for URIs using the network reader scheme.
 */
class NfcTagNetworkReaderActivity : Activity() {

    private val LOGGER: Logger = LoggerFactory.getLogger(NfcTagNetworkReaderActivity::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openReader()
    }

    /**
     * Covers the PersistableBundle form of onCreate too, so either entry point runs openReader.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)

        openReader()
    }

    internal fun openReader() {
        // Only IllegalStateException is caught here. A controller of another type would raise
        // ClassCastException, which still propagates after finish.
        try {
            val mobileKeysApi: MobileKeysApi = MobileKeysApi.getInstance()
            val networkReaderController =
                (mobileKeysApi.getReaderConnectionController() as NetworkReaderConnectionController).getNetworkReaderController()
            openReader(networkReaderController)
        } catch (e: IllegalStateException) {
            LOGGER.warn("Mobile keys API not initialised, network reader not opened", e)
        } finally {
           // Runs on every path, so the activity closes whether or not a reader was opened.
           finish()
        }
    }

    internal fun openReader(networkReaderController: NetworkReaderController) {
        // Nothing happens unless the companion flag has been set to true and NFC is on.
        if (enabled && NfcSupport.isNfcEnabled(this)) {
            // With no intent, processing stops here.
            if (intent == null) {
                val simpleName = ClassNames.simpleNameOf(this)
                java.lang.StringBuilder().append(simpleName).append(" created with no intent. Ignoring.")
                return
            }
            val intent = getIntent()

            if (NfcAdapter.ACTION_NDEF_DISCOVERED == intent.action) {
                val data = getIntent().getData()
                // If data is null, the safe call yields null, which never equals the scheme
                // string.
                if (data?.getScheme() == getString(R.string.networkreaderscheme)) {
                    val port = getIntent().getData()?.getPort()
                    // getPort returns -1 when the URI has no port, so only URIs with an explicit
                    // port open a reader.
                    if (port != -1) {
                        networkReaderController.openNetworkReader(getIntent().data)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * A switch shared by all instances in the process. It starts false, which leaves the
         * activity inert.
         */
        var enabled:Boolean = false;
    }

}
