// Stand-in for ksoap2's SoapEnvelope: the SOAP 1.2 envelope base the transport works with
// (the real library can't be had here).
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public abstract class SoapEnvelope {
    public static final int VER12 = 120;
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    /** The request as a complete SOAP 1.2 envelope document. */
    public abstract String write();

    /** Reads a reply envelope; the parser is positioned before its first event. */
    public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
