package com.assaabloy.mobilekeys.common.invitation;

/**
 * An invitation code: groups of letters and digits, optionally split by '-'. Its first character, read as a
 * hexadecimal digit, names the environment (0 to 15) whose server issued it.
 */
public final class InvitationCode {

    private InvitationCode() {
    }

    public static int environmentFromCode(String invitationCode) {
        String code = invitationCode == null ? "" : invitationCode.replace("-", "").trim();
        if (code.isEmpty() || !code.matches("[A-Za-z0-9]+")) {
            throw new IllegalArgumentException("Malformed invitation code");
        }
        int environment = Character.digit(code.charAt(0), 16);
        if (environment < 0) {
            throw new IllegalArgumentException("No environment in invitation code");
        }
        return environment;
    }
}
