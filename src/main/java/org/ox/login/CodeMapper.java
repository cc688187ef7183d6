package org.ox.login;

/**
 * Carrier result codes as the library reports them.
 */
public final class CodeMapper {

    private CodeMapper() {
    }

    /**
     * A carrier's success code ("103000" China Mobile, "0" China Telecom) becomes "00000"; any
     * other code is passed on as it is.
     */
    public static String mapCode(String code) {
        // Needs an exact match, so "0000" or " 0" pass through unchanged. A null code stays null.
        if ("103000".equals(code) || "0".equals(code)) {
            return "00000";
        }
        return code;
    }
}
