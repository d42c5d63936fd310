/*
 * Stand-in for the ksoap2 SOAP client (no registry here serves it): writes the request body as
 * a SOAP 1.2 envelope and reads the reply's result or fault.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.Map;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Properties are written in the method's namespace, as a .NET service reads them. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The text of the reply's result element, or null when no reply was read.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        return bodyIn;
    }

    public void write(XmlSerializer xml) throws IOException {
        SoapObject body = (SoapObject) bodyOut;
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", ENV12);
        xml.startTag(ENV12, "Envelope");
        xml.startTag(ENV12, "Body");
        xml.setPrefix("n0", body.namespace);
        xml.startTag(body.namespace, body.name);
        String ns = dotNet ? body.namespace : "";
        for (Map.Entry<String, Object> property : body.properties.entrySet()) {
            xml.startTag(ns, property.getKey());
            if (property.getValue() != null) {
                xml.text(property.getValue().toString());
            }
            xml.endTag(ns, property.getKey());
        }
        xml.endTag(body.namespace, body.name);
        xml.endTag(ENV12, "Body");
        xml.endTag(ENV12, "Envelope");
        xml.endDocument();
    }

    /**
     * Reads the first element of the reply's Body: a Fault, or the method's response element
     * whose first child holds the result text.
     */
    public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
        bodyIn = null;
        int event = xp.next();
        while (!(event == XmlPullParser.START_TAG && "Body".equals(xp.getName()))) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body in the reply");
            }
            event = xp.next();
        }
        if (xp.nextTag() != XmlPullParser.START_TAG) {
            return;
        }
        if ("Fault".equals(xp.getName())) {
            String reason = "SOAP fault";
            while (!(xp.next() == XmlPullParser.END_TAG && "Fault".equals(xp.getName()))) {
                if (xp.getEventType() == XmlPullParser.START_TAG && "Text".equals(xp.getName())) {
                    reason = xp.nextText();
                }
            }
            bodyIn = new SoapFault(reason);
        } else if (xp.nextTag() == XmlPullParser.START_TAG) {
            bodyIn = new SoapPrimitive(xp.nextText());
        }
    }
}
