package app.secure;

import java.util.List;

/** The applet's answers, as hex, to the commands of an offline script. */
public class ScriptResult {

    private final List<String> responseApdus;

    public ScriptResult(List<String> responseApdus) {
        this.responseApdus = responseApdus;
    }

    public List<String> getResponseApdus() {
        return responseApdus;
    }
}
