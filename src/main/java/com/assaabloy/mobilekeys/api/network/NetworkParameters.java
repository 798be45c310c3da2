package com.assaabloy.mobilekeys.api.network;

/** Timeouts of network reader connections, in milliseconds. */
public class NetworkParameters {

    private final int connectionTimeout;
    private final int packetTimeout;

    public NetworkParameters(int connectionTimeout, int packetTimeout) {
        this.connectionTimeout = connectionTimeout;
        this.packetTimeout = packetTimeout;
    }

    /** How long to wait for the reader to accept the connection. */
    public int connectionTimeout() {
        return connectionTimeout;
    }

    /** How long to wait for the reader's next command. */
    public int packetTimeout() {
        return packetTimeout;
    }
}
