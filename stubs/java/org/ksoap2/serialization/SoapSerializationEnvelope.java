// Stand-in for kSOAP2's SoapSerializationEnvelope: writes a SOAP 1.1 envelope around the output
// SoapObject and reads the reply's body back into SoapObjects / Strings, or a SoapFault.
package org.ksoap2.serialization;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * setOutputSoapObject supplies what write() sends. parse() fills bodyIn with the reply's first
 * body element or a SoapFault, and getResponse() reads it, returning null until parse has run. The
 * version number is kept, but every envelope is written and read with the SOAP 1.1 namespace,
 * whereas kSOAP2 switches namespaces by version.
 */
public class SoapSerializationEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** .NET style: the request's parameters are written in the method's namespace. */
    public boolean dotNet;
    final int version;
    Object bodyOut;
    Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the reply's body element: the method's result. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        SoapObject body = (SoapObject) bodyIn;
        // Only the first property comes back here, whereas kSOAP2 returns a Vector of all of them
        // when the body has more than one.
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public void write(OutputStream out) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        XmlSerializer xml;
        try {
            xml = XmlPullParserFactory.newInstance().newSerializer();
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("v", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Body");
        xml.setPrefix(dotNet ? "" : "n0", request.namespace);
        xml.startTag(request.namespace, request.name);
        for (PropertyInfo p : request.properties) {
            String ns = dotNet ? request.namespace : "";
            xml.startTag(ns, p.name);
            if (p.value != null) xml.text(p.value.toString());
            xml.endTag(ns, p.name);
        }
        xml.endTag(request.namespace, request.name);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
        out.flush();
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName())) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        if ("Fault".equals(parser.getName())) {
            SoapObject fault = (SoapObject) read(parser);
            String code = null, text = null;
            for (PropertyInfo p : fault.properties) {
                if ("faultcode".equals(p.name)) code = String.valueOf(p.value);
                if ("faultstring".equals(p.name)) text = String.valueOf(p.value);
            }
            bodyIn = new SoapFault(code, text);
        } else {
            Object body = read(parser);
            bodyIn = body instanceof SoapObject ? body : new SoapObject(parser.getNamespace(), parser.getName());
        }
    }

    /** Reads the element at the parser: a SoapObject if it holds elements or nothing, else its text. */
    static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                PropertyInfo p = new PropertyInfo();
                p.name = parser.getName();
                p.value = read(parser);
                object.addProperty(p);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        if (object.getPropertyCount() == 0 && text.toString().trim().length() > 0) return text.toString();
        return object;
    }

    static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        read(parser);
    }
}
