/*
 * STAND-IN for the endpoint server. The real server commands other machines and is not rebuilt here; this plain
 * stand-in answers the requests the library's HttpClient makes (paths of EndpointUrls), with the dto shapes the
 * client parses, taking each command to send from its own small script. It listens on the loopback address at the
 * port the run chooses (0: any free one).
 *
 * Script: one step a line, handed out in order as the answer to each POST .../sessions, GET .../commands and
 * PUT .../commands/{id}; once the script is used up these get 204 (no more commands):
 *   ISSUE|UPDATE|REVOKE|UNINSTALL <apdu hex> ...   a command with these APDUs
 *   POLL <millis>                                 ask the client to poll again after a while
 *   ERROR <status> <body>                         an error answer
 * Every other request (properties, readbacks) gets 204. All requests are recorded as "METHOD path?query body".
 */
package app.secure;

import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

public class EndpointServerStub {

    private final HttpServer server;
    private final Queue<String> script = new ArrayDeque<String>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private int commandCount;

    public EndpointServerStub(int port, String script) throws IOException {
        for (String line : script.split("\n")) {
            if (!line.trim().isEmpty()) {
                this.script.add(line.trim());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to hand the client. */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String method = exchange.getRequestMethod();
        requests.add(method + " " + path + (query == null ? "" : "?" + query) + " " + readAll(exchange.getRequestBody()));

        boolean scripted = ("POST".equals(method) && path.endsWith("/sessions"))
                || ("GET".equals(method) && path.endsWith("/commands"))
                || ("PUT".equals(method) && path.contains("/commands/"));
        String step;
        synchronized (this) {
            step = scripted ? script.poll() : null;
        }
        if (step == null) {
            reply(exchange, 204, null);
            return;
        }
        String[] words = step.split("\\s+", 3);
        if ("ERROR".equals(words[0])) {
            reply(exchange, Integer.parseInt(words[1]), words.length > 2 ? words[2] : "");
            return;
        }
        SeosCommand command = new SeosCommand()
                .withCommandId("c" + (++commandCount))
                .withSeosCommandType(SeosCommandType.valueOf(words[0]));
        if ("POLL".equals(words[0])) {
            command.withPollIntervalMillis(Long.parseLong(words[1]));
        } else {
            String[] apdus = step.split("\\s+");
            command.withSnmpApdus(Arrays.asList(apdus).subList(1, apdus.length));
        }
        reply(exchange, 200, new Gson().toJson(command));
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
