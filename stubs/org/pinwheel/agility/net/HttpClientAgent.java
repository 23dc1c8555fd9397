// Replacement for org.pinwheel.agility (unavailable): base of the asynchronous HTTP agents.
package org.pinwheel.agility.net;

/**
 * An agent runs requests off the main thread and hands their results to the request's
 * {@link OnRequestAdapter} on the main thread.
 */
public abstract class HttpClientAgent {

    public abstract void enqueue(Request request);

    /**
     * Drops every pending or running request whose tag equals the given one; they deliver nothing.
     */
    public abstract void cancel(Object tag);

    /**
     * Cancels everything and stops the agent; it accepts no request afterwards.
     */
    public abstract void release();

    /**
     * Callbacks of one request, in this order: onRequestPrepare and onRequestResponse on the worker
     * thread, then onDeliverSuccess or onDeliverError on the main thread.
     */
    public static abstract class OnRequestAdapter<T> {

        /**
         * @return true to skip the network; nothing is delivered then.
         */
        public boolean onRequestPrepare(Request request) {
            return false;
        }

        /**
         * @param response the raw okhttp3.Response, body not yet read
         * @return true when the response is consumed here; it is then neither parsed nor delivered.
         */
        public boolean onRequestResponse(Object response) {
            return false;
        }

        public abstract void onDeliverSuccess(T obj);

        public abstract void onDeliverError(Exception e);
    }
}
