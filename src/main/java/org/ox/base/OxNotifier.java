package org.ox.base;

/**
 * Receives the result of init and of every action, on the library's own threads.
 */
public interface OxNotifier {
    /**
     * Implementations must switch to the main thread themselves before touching views.
     */
    void onActionResult(OxRequestResult result);
}
