/*
 * Callback pair receiving either a response string or an exception.
 */
package ers.clock_pro.internet;

public interface ResponseHandler {
    void handleResponse(String response);
    void handleError(Exception ex);
}
