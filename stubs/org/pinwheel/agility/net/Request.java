// Replacement for org.pinwheel.agility (unavailable): an HTTP GET request with its parser and callbacks.
package org.pinwheel.agility.net;

import org.pinwheel.agility.net.parser.IDataParser;

public class Request {

    private String url;
    private String noEncyptUrl;
    private Object tag;
    private int timeOut;
    private int retryTime;
    private IDataParser<?> parser;
    private HttpClientAgent.OnRequestAdapter<?> adapter;

    private Request() {
    }

    public <T> void setResponseParser(IDataParser<T> parser, HttpClientAgent.OnRequestAdapter<T> adapter) {
        this.parser = parser;
        this.adapter = adapter;
    }

    public IDataParser<?> getResponseParser() {
        return parser;
    }

    public HttpClientAgent.OnRequestAdapter<?> getRequestAdapter() {
        return adapter;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The plain (unencrypted) form of the GET url, falling back to the url itself.
     */
    public String getNoEncyptUrlByMethod() {
        return noEncyptUrl != null ? noEncyptUrl : url;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * @return seconds; 0 keeps the agent's default
     */
    public int getTimeOut() {
        return timeOut;
    }

    /**
     * @return how many times a failed transfer is tried again
     */
    public int getRetryTime() {
        return retryTime;
    }

    public static class Builder {
        private final Request request = new Request();

        public Builder url(String url) {
            request.url = url;
            return this;
        }

        public Builder noEncyptUrl(String noEncyptUrl) {
            request.noEncyptUrl = noEncyptUrl;
            return this;
        }

        public Builder tag(Object tag) {
            request.tag = tag;
            return this;
        }

        /**
         * @param seconds      time-out of connect, read and write
         * @param numOfRetries retries; a later retryTime call replaces it
         */
        public Builder timeOut(int seconds, int numOfRetries) {
            request.timeOut = Math.max(0, seconds);
            request.retryTime = Math.max(0, numOfRetries);
            return this;
        }

        public Builder retryTime(int retryTime) {
            request.retryTime = Math.max(0, retryTime);
            return this;
        }

        public Request create() {
            return request;
        }
    }
}
