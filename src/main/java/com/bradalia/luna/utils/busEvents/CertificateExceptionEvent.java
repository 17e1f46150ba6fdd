package com.bradalia.luna.utils.busEvents;

/**
 * Posted on the bus by the API client when the server's certificate is not trusted.
 */
public class CertificateExceptionEvent {
}
