package org.ox.stub;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * Stand-in for the carriers' token service, shared by the carrier SDK stand-ins (which issue the
 * tokens) and by OxServer (which, as the aggregator server does with the carrier, turns a token
 * back into the app id it was issued to and the number of the SIM it was issued for).
 */
public final class CarrierTokens {

    private CarrierTokens() {
    }

    /**
     * A token for the SIM's number, or null when there is no app id or no number.
     */
    public static String issue(String appId, String number) {
        if (appId == null || appId.isEmpty() || number == null || number.isEmpty()) {
            return null;
        }
        String text = appId + "\n" + number + "\n" + UUID.randomUUID();
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The app id and number a token was issued for, or null for a token no carrier issued.
     */
    public static String[] open(String token) {
        try {
            String[] parts = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).split("\n");
            return parts.length == 3 ? new String[]{parts[0], parts[1]} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The number as a carrier shows it on its page: 138****0000.
     */
    public static String mask(String number) {
        if (number == null || number.length() < 7) {
            return number;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }
}
