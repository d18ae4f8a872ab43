// Stand-in for kSOAP2's HttpTransportSE: POSTs the envelope to the service URL over
// HttpURLConnection with the SOAPAction header and parses the reply (a fault comes with HTTP 500).
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An error status still has its body parsed, so a fault reply reaches getResponse as a SoapFault.
 * Only an error body that cannot be parsed becomes an IOException naming the status.
 */
public class HttpTransportSE {
    final String url;
    int timeout = 20000;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            OutputStream out = connection.getOutputStream();
            envelope.write(out);
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) throw new IOException("HTTP " + status);
            try {
                envelope.parse(in);
            } catch (XmlPullParserException e) {
                if (status >= 400) throw new IOException("HTTP " + status, e);
                throw e;
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
