/*
 * Stand-in for the ksoap2 SOAP client (no registry here serves it): POSTs the envelope as
 * SOAP 1.2 over HTTP and reads the reply into it.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer xml = factory.newSerializer();
        xml.setOutput(request, "UTF-8");
        soap.write(xml);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // The content type is always SOAP 1.2 here, whatever the envelope's version holds, and
            // no separate SOAPAction header is sent. ksoap2 sends text/xml with a SOAPAction
            // header for non-1.2 envelopes.
            connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8"
                    + (soapAction == null ? "" : "; action=\"" + soapAction + "\""));
            OutputStream out = connection.getOutputStream();
            out.write(request.toByteArray());
            out.close();
            int status = connection.getResponseCode();
            String type = connection.getContentType();
            if (type == null || !type.startsWith("application/soap+xml")) {
                throw new HttpResponseException(status);
            }
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            try {
                XmlPullParser xp = factory.newPullParser();
                xp.setInput(in, "UTF-8");
                soap.parse(xp);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
