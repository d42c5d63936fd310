/*
 * Stand-in for the ksoap2 SOAP client (no registry here serves it): the text of a reply's
 * result element.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
