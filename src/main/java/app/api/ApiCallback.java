/*
 * Receives the outcome of an ApiClient request, either a parsed result or an error text.
 */
package app.api;

public abstract class ApiCallback {
    public abstract void onSuccess(Object result);
    public abstract void onError(String error);
}
