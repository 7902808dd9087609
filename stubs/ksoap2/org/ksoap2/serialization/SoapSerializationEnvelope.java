// Stand-in for ksoap2's SoapSerializationEnvelope: writes a SoapObject request as a SOAP 1.2 envelope
// and reads the one result element of the reply (the real library can't be had here).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Every caller sets this; requests are always written .NET style (parameters in the method's namespace). */
    public boolean dotNet;
    private Object out;
    private Object response;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        out = soapObject;
    }

    /** SoapPrimitive for a text reply, else a SoapObject with one SoapPrimitive per child element. */
    public Object getResponse() {
        return response;
    }

    @Override
    public String write() {
        SoapObject o = (SoapObject) out;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(ENV12).append("\"><v:Body><").append(o.name)
                .append(" xmlns=\"").append(escape(o.namespace)).append("\">");
        for (int i = 0; i < o.names.size(); i++) {
            Object v = o.values.get(i);
            sb.append('<').append(o.names.get(i)).append('>').append(escape(v == null ? "" : v.toString()))
                    .append("</").append(o.names.get(i)).append('>');
        }
        return sb.append("</").append(o.name).append("></v:Body></v:Envelope>").toString();
    }

    @Override
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        response = null;
        int e;
        while ((e = p.next()) != XmlPullParser.START_TAG || !"Body".equals(p.getName()) || !ENV12.equals(p.getNamespace())) {
            if (e == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("no SOAP 1.2 Body in reply");
        }
        p.nextTag(); // the METHODResponse element (or a Fault)
        p.require(XmlPullParser.START_TAG, null, null);
        if ("Fault".equals(p.getName())) throw new IOException("SOAP Fault: " + readText(p).trim());
        p.nextTag(); // its one child, METHODResult
        p.require(XmlPullParser.START_TAG, null, null);
        SoapObject list = new SoapObject(p.getNamespace(), p.getName());
        StringBuilder text = new StringBuilder();
        while ((e = p.next()) != XmlPullParser.END_TAG) {
            if (e == XmlPullParser.START_TAG) list.addProperty(p.getName(), new SoapPrimitive(readText(p)));
            else if (e == XmlPullParser.TEXT) text.append(p.getText());
            else if (e == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("truncated reply");
        }
        response = list.getPropertyCount() == 0 && text.length() > 0 ? new SoapPrimitive(text.toString()) : list;
    }

    /** All text inside the current element, leaving the parser on its end tag. */
    private static String readText(XmlPullParser p) throws IOException, XmlPullParserException {
        StringBuilder sb = new StringBuilder();
        for (int depth = 1; depth > 0; ) {
            int e = p.next();
            if (e == XmlPullParser.START_TAG) depth++;
            else if (e == XmlPullParser.END_TAG) depth--;
            else if (e == XmlPullParser.TEXT) sb.append(p.getText());
            else if (e == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("truncated reply");
        }
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
