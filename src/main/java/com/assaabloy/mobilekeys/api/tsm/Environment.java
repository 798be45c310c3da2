package com.assaabloy.mobilekeys.api.tsm;

/**
 * A server environment: its base URL, the public key its server presents (Base64 of the SHA-256 of the
 * encoded key; none means not checked), the code that invitation codes of this environment carry, and a name.
 * The known environments carry no address: the app hands in the one to use.
 */
public class Environment {

    /** The code of an environment that no invitation code names. */
    public static final int NO_CODE = -1;

    public static final Environment NONE = new Environment(null, null, NO_CODE, "NONE");
    public static final Environment PROD = new Environment(null, null, 0, "PROD");
    public static final Environment INTEGRATION = new Environment(null, null, 5, "INTEGRATION");

    private final String url;
    private final String publicKey;
    private final int code;
    private final String displayName;

    public Environment(String url, String publicKey, String displayName) {
        this(url, publicKey, NO_CODE, displayName);
    }

    public Environment(String url, String publicKey, int code, String displayName) {
        this.url = url;
        this.publicKey = publicKey;
        this.code = code;
        this.displayName = displayName;
    }

    public String url() {
        return url;
    }

    public String publicKey() {
        return publicKey;
    }

    public int code() {
        return code;
    }

    public String displayName() {
        return displayName;
    }
}
