/*
 * Carries a request's body string, built with ClientBuilder; an unset body is "", and HttpUtils
 * reads the package-private field.
 */
package com.fenvabex.network.http;

/**
 * A request's body, sent as JSON.
 */
public class HttpRequest {
    final String body;

    private HttpRequest(ClientBuilder builder) {
        this.body = builder.body;
    }

    public static class ClientBuilder {
        private String body = "";

        public ClientBuilder addBodyParams(String body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
