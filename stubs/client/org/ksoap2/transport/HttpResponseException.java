/*
 * Stand-in for the ksoap2 SOAP client (no registry here serves it): an HTTP reply that carried
 * no SOAP envelope.
 */
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
    public HttpResponseException(int status) {
        super("HTTP status " + status);
    }
}
