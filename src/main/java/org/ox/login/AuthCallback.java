package org.ox.login;

import java.util.Map;

/**
 * The one answer of a carrier provider to a call: the request's id, the result map ("code", with
 * "00000" on success, "operator_type", "supplier_tag", "msg" and, for the token calls,
 * "dev_token") and the carrier's own answer as text, for the failure report.
 */
public interface AuthCallback {
    /**
     * data's "code" decides success. rawResult goes only into the failure report.
     */
    void onResult(String id, Map<String, Object> data, String rawResult);
}
