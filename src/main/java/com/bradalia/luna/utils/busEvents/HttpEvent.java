package com.bradalia.luna.utils.busEvents;

import okhttp3.Request;

/**
 * Posted on the bus by the API client for a request that the server answered with a failure status.
 */
public class HttpEvent {
    public final Request request;
    public final int statusCode;

    public HttpEvent(Request request, int statusCode) {
        this.request = request;
        this.statusCode = statusCode;
    }
}
