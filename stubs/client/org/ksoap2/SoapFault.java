/*
 * Stand-in for the ksoap2 SOAP client (no registry here serves it): the fault a SOAP reply
 * carried, thrown by SoapSerializationEnvelope.getResponse().
 */
package org.ksoap2;

public class SoapFault extends Exception {
    public SoapFault(String reason) {
        super(reason);
    }
}
