package com.assaabloy.mobilekeys.api.secureelement;

/** What an uninstall that ends later must send when it is done: the request to call and its acknowledgement. */
public class AsynchronousUninstallParameters {

    private final String afterExecuteRequest;
    private final String acknowledgement;

    public AsynchronousUninstallParameters(String afterExecuteRequest, String acknowledgement) {
        this.afterExecuteRequest = afterExecuteRequest;
        this.acknowledgement = acknowledgement;
    }
}
