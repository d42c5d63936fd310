/*
 * Stand-in for the ksoap2 SOAP client (no registry here serves it): only the members the app
 * calls, written from the app's callers. The README lists it with the other stand-ins.
 */
package org.ksoap2;

/**
 * A SOAP envelope: the request body going out, and what the reply carried.
 */
public class SoapEnvelope {
    public static final int VER12 = 120;
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    public Object bodyOut;
    public Object bodyIn;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
