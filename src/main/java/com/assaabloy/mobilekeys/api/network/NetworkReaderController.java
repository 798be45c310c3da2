package com.assaabloy.mobilekeys.api.network;

import android.content.Context;
import android.net.Uri;

import app.secure.EventHub;
import app.secure.NetworkConnectionReporter;
import app.secure.SessionFactory;
import app.secure.SocketResource;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.SeosResource;
import com.assaabloy.mobilekeys.api.SeosResourceException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Opens network readers: connects to the reader that a URI names, hands each command read from it to the
 * applet's reader session and writes the answer back, until the reader ends the stream.
 */
public class NetworkReaderController {

    private static final Logger LOG = LoggerFactory.getLogger(NetworkReaderController.class);
    private static final int BUFFER_SIZE = 1024 * 1024;

    private final Context context;
    private final MobileKeys mobileKeys;
    private final NetworkParameters parameters;
    private final Executor executor = Executors.newSingleThreadExecutor();

    public NetworkReaderController(Context context, MobileKeys mobileKeys, NetworkParameters parameters) {
        this.context = context.getApplicationContext();
        this.mobileKeys = mobileKeys;
        this.parameters = parameters;
        NfcTagNetworkReaderActivity.Companion.setEnabled(true);
    }

    /** Opens the reader in the background. */
    public void openNetworkReader(final Uri uri) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                openNetworkReaderSynchronous(uri);
            }
        });
    }

    /**
     * Runs a whole connection to the reader in the calling thread.
     *
     * @return false if the reader could not be reached
     */
    public boolean openNetworkReaderSynchronous(Uri uri) {
        SeosResource resource = new SocketResource(parameters, uri, BUFFER_SIZE);
        try {
            resource.open();
        } catch (SeosResourceException e) {
            LOG.warn("Cannot reach network reader {}", uri, e);
            return false;
        }
        ReaderSession session = SessionFactory.create(mobileKeys,
                new NetworkConnectionReporter(uri.toString(), EventHub.getInstance(context)));
        try {
            ApduCommand command;
            while ((command = resource.read()) != null) {
                resource.write(session.process(command));
            }
        } catch (SeosResourceException e) {
            LOG.warn("Network reader connection {} failed", uri, e);
        } finally {
            session.close();
            try {
                resource.close();
            } catch (SeosResourceException e) {
                LOG.warn("Cannot close network reader connection {}", uri, e);
            }
        }
        return true;
    }
}
