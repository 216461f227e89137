// Stand-in for the ksoap2 class of that name, written from its callers: the SOAP 1.1 envelope
// frame. The serialization subclass writes and reads what goes inside the Body.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** What the reply's Body held (its first element), set by {@link #parse}. */
    public Object bodyIn;
    /** What the request's Body holds. */
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The whole request document. */
    public String toXml() {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // The SOAP 1.1 namespace is written whatever the version holds. ksoap2 picks the envelope
        // namespace from the version, so VER12 would get the 1.2 one.
        out.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        writeBody(out);
        return out.append("</soap:Body></soap:Envelope>").toString();
    }

    /** Reads a reply document: skips a Header, hands the Body's content to {@link #parseBody}. */
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        bodyIn = null;
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
                parseBody(parser);
                return;
            }
            // A Header's content is skipped and not kept. ksoap2 keeps it in headerIn.
            skip(parser);
        }
        throw new XmlPullParserException("SOAP reply without a Body");
    }

    protected void writeBody(StringBuilder out) {
        if (bodyOut != null) {
            out.append(bodyOut);
        }
    }

    /** Called at the Body's start tag; the base envelope keeps nothing. */
    protected void parseBody(XmlPullParser parser) throws XmlPullParserException, IOException {
        skip(parser);
    }

    protected static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the SOAP reply");
            }
        }
    }

    public static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<' -> out.append("&lt;");
                case '>' -> out.append("&gt;");
                case '&' -> out.append("&amp;");
                case '"' -> out.append("&quot;");
                default -> out.append(c);
            }
        }
        return out.toString();
    }
}
