/*
 * Holds an immutable HTTP status code and body, with helpers that test for success and for a body.
 */
package app.secure;

public class HttpResult {
    private final String body;
    private final int statusCode;

    public HttpResult(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public String getBody() {
        return this.body;
    }

    public boolean isSuccess() {
        return isSuccessCode(this.statusCode);
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * A null body and an empty body both report false.
     */
    public boolean hasBody() {
        return (this.body == null || this.body.isEmpty()) ? false : true;
    }

    /**
     * Only 200, 201, 202 and 204 count as success; for example, 203 and 206 return false.
     */
    public static boolean isSuccessCode(int code) {
        switch (code) {
            case 200:
            case 201:
            case 202:
            case 204:
                return true;
            default:
                return false;
        }
    }
}
