package app.secure;

import android.util.Base64;

import com.assaabloy.mobilekeys.api.tsm.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Queue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Sends JSON requests to the servers over {@link HttpURLConnection}.
 * <p>
 * Retry rules: a request whose connection fails is tried again, up to the retry policy's attempts in all, when
 * retrying on connection failure is on; a busy answer (502, 503, 504) is asked again up to the policy's retry limit.
 * A PUT given to {@link #send} that can't reach the server is kept in the pending queue (when one is set and has
 * room) and goes out first on the next {@link #execute}, which starts every exchange with the endpoint server.
 * </p>
 * <p>
 * For an HTTPS URL under a known environment that names a public key, the server's key must match it.
 * </p>
 */
public class HttpClient {

    public enum HttpMethod {
        GET,
        POST,
        PUT
    }

    /** What a request is for. */
    public enum RequestType {
        /** Device statistics. */
        STATISTICS,
        /** An exchange with the endpoint server. */
        ENDPOINT,
        /** A PUT reporting done work; kept for later when the server can't be reached. */
        UPDATE;

        public static RequestType fromString(String name) {
            return name == null ? null : valueOf(name);
        }
    }

    private static final String JSON = "application/json; charset=utf-8";

    private final List<Environment> environments;
    private final RetryPolicy retryPolicy = RetryPolicy.defaults();
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean retryOnConnectionFailure;
    private volatile Queue<KeyReference> pending;

    /** A client with the default retry policy's timeout, retrying failed connections. */
    public HttpClient(List<Environment> environments) {
        this(environments, defaultTimeout(), defaultTimeout(), defaultTimeout(), true);
    }

    /**
     * A client with the given timeouts in milliseconds. HttpURLConnection writes the body before it waits for the
     * answer, so the write timeout is spent within the read timeout: the longer of the two is used.
     */
    public HttpClient(List<Environment> environments, int connectTimeoutMillis, int readTimeoutMillis,
                      int writeTimeoutMillis, boolean retryOnConnectionFailure) {
        this.environments = environments;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = Math.max(readTimeoutMillis, writeTimeoutMillis);
        this.retryOnConnectionFailure = retryOnConnectionFailure;
    }

    /** Sets where PUTs that can't reach the server wait for the next exchange. */
    public void setPendingQueue(Queue<KeyReference> pending) {
        this.pending = pending;
    }

    /** Starts an exchange with the endpoint server: the waiting PUTs go out first, then this request. */
    public HttpResult execute(String url, String body, HttpMethod method) throws RequestFailedException {
        sendPending();
        return request(url, method.name(), body, RequestType.ENDPOINT);
    }

    /** Sends a request within an exchange; a PUT that can't reach the server is kept for the next one. */
    public HttpResult send(String url, String body, HttpMethod method) throws RequestFailedException {
        return request(url, method.name(), body, method == HttpMethod.PUT ? RequestType.UPDATE : RequestType.ENDPOINT);
    }

    /** Sends a request with the retry rules; the body, if any, is JSON. */
    public HttpResult request(String url, String method, String body, RequestType type) throws RequestFailedException {
        int attempts = retryOnConnectionFailure ? Math.max(1, retryPolicy.getMaxAttempts()) : 1;
        int busyAnswers = 0;
        IOException failure = null;
        for (int attempt = 0; attempt < attempts; ) {
            try {
                HttpResult result = connect(url, method, body);
                if (isBusy(result.getStatusCode()) && busyAnswers < retryPolicy.getRetryLimit()) {
                    busyAnswers++;
                    continue;
                }
                return result;
            } catch (IOException e) {
                failure = e;
                attempt++;
            }
        }
        Queue<KeyReference> queue = pending;
        if (type == RequestType.UPDATE && queue != null) {
            queue.offer(new KeyReference(url, body, type));
        }
        throw new RequestFailedException(method + " " + url + " failed", failure);
    }

    private void sendPending() throws RequestFailedException {
        Queue<KeyReference> queue = pending;
        if (queue == null) {
            return;
        }
        for (KeyReference waiting = queue.peek(); waiting != null; waiting = queue.peek()) {
            // Still in the queue if this fails; any answer takes it out.
            request(waiting.getName(), HttpMethod.PUT.name(), waiting.getValue(), RequestType.ENDPOINT);
            queue.poll();
        }
    }

    private HttpResult connect(String url, String method, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", JSON);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", JSON);
            }
            connection.connect();
            checkServerKey(connection, url);
            if (body != null) {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResult(status, readAll(in));
        } finally {
            connection.disconnect();
        }
    }

    private void checkServerKey(HttpURLConnection connection, String url) throws IOException {
        if (!(connection instanceof HttpsURLConnection)) {
            return;
        }
        for (Environment environment : environments) {
            String base = environment.url();
            String key = environment.publicKey();
            if (base != null && !base.isEmpty() && url.startsWith(base) && key != null && !key.isEmpty()) {
                Certificate[] chain = ((HttpsURLConnection) connection).getServerCertificates();
                if (!key.equals(hash(chain[0].getPublicKey().getEncoded()))) {
                    throw new SSLPeerUnverifiedException("Unexpected server key for " + base);
                }
                return;
            }
        }
    }

    private static String hash(byte[] encodedKey) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(encodedKey);
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isBusy(int statusCode) {
        return statusCode == 502 || statusCode == 503 || statusCode == 504;
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static int defaultTimeout() {
        RetryPolicy policy = RetryPolicy.defaults();
        return (int) policy.getTimeUnit().toMillis(policy.getTimeout());
    }
}
