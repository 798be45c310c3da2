/*
 * Runs HttpClient against EndpointServerStub, which answers requests in order from a script of
 * lines and records what it receives. One test covers parsing an issued command after a busy
 * answer, and reporting an error. The other shows a failed PUT being queued and then replayed
 * before the next request.
 */
package app.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;
import com.google.gson.Gson;

import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Queue;

import org.junit.Test;

/** The endpoint server's client: commands and errors handed back, busy answers retried, offline PUTs kept. */
public class EndpointClientTest {

    private final HttpClient client = new HttpClient(Collections.emptyList(), 1000, 1000, 1000, false);

    @Test
    public void serverCommandIsParsedAndBusyAnswerRetriedAndErrorHandedBack() throws Exception {
        // The first scripted answer is 503, so getting the ISSUE command back from a single
        // request call shows that the client retried.
        EndpointServerStub server = new EndpointServerStub(0, "ERROR 503 busy\nISSUE 00A4040000 80A60000\nERROR 500 boom");
        try {
            HttpResult command = client.request(server.url() + "/sessions", "POST", "{}", HttpClient.RequestType.ENDPOINT);
            SeosCommand parsed = new Gson().fromJson(command.getBody(), SeosCommand.class);
            assertEquals(SeosCommandType.ISSUE, parsed.getSeosCommandType());
            assertEquals(Arrays.asList("00A4040000", "80A60000"), parsed.getSnmpApdus());

            // The 500 answer comes back as an unsuccessful result carrying its code and body, not
            // as an exception.
            HttpResult error = client.send(server.url() + "/commands", null, HttpClient.HttpMethod.GET);
            assertFalse(error.isSuccess());
            assertEquals(500, error.getStatusCode());
            assertEquals("boom", error.getBody());
        } finally {
            server.stop();
        }
    }

    @Test
    public void putMadeOfflineWaitsAndGoesOutFirstOnTheNextExchange() throws Exception {
        int port;
        // Opens and closes a socket to get a port that nothing listens on, so the PUT fails to
        // connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Queue<KeyReference> pending = new ArrayDeque<>();
        client.setPendingQueue(pending);
        String base = "http://" + java.net.InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
        assertThrows(RequestFailedException.class,
                () -> client.send(base + "/properties", "{\"a\":1}", HttpClient.HttpMethod.PUT));
        assertEquals(1, pending.size());

        EndpointServerStub server = new EndpointServerStub(port, "");
        try {
            client.execute(server.url() + "/commands", null, HttpClient.HttpMethod.GET);
            // The queued PUT goes out before the GET, and the stub logs each request as method,
            // path and body, hence the trailing space for the GET with no body.
            assertEquals(Arrays.asList("PUT /properties {\"a\":1}", "GET /commands "), server.requests());
            assertEquals(0, pending.size());
        } finally {
            server.stop();
        }
    }
}
