package app.secure;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the endpoint server's URLs from its base URL, the endpoint's id and its access token:
 * <ul>
 * <li>{@code POST base/endpoints/{id}/sessions}: opens a session; the answer is the first command, if any</li>
 * <li>{@code GET base/endpoints/{id}/commands}: the next waiting command, if any</li>
 * <li>{@code PUT base/endpoints/{id}/commands/{commandId}}: acknowledges a command; the answer is the next one</li>
 * <li>{@code PUT base/endpoints/{id}/properties}: the endpoint's properties</li>
 * </ul>
 * The access token, when there is one, goes in the {@code token} query parameter.
 */
public final class EndpointUrls {

    private EndpointUrls() {
    }

    public static String buildSessionsUrl(String baseUrl, String endpointId, String token) {
        return endpointUrl(baseUrl, endpointId, "/sessions", token);
    }

    public static String buildCommandsUrl(String baseUrl, String endpointId, String token) {
        return endpointUrl(baseUrl, endpointId, "/commands", token);
    }

    public static String buildCommandUrl(String baseUrl, String endpointId, String commandId, String token) {
        return endpointUrl(baseUrl, endpointId, "/commands/" + encode(commandId), token);
    }

    public static String buildPropertiesUrl(String baseUrl, String endpointId, String token) {
        return endpointUrl(baseUrl, endpointId, "/properties", token);
    }

    private static String endpointUrl(String baseUrl, String endpointId, String path, String token) {
        StringBuilder url = new StringBuilder(baseUrl);
        if (baseUrl.endsWith("/")) {
            url.setLength(url.length() - 1);
        }
        url.append("/endpoints/").append(encode(endpointId)).append(path);
        if (token != null && !token.isEmpty()) {
            url.append("?token=").append(encode(token));
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
