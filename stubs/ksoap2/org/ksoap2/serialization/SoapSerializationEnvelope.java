// Stand-in for the ksoap2 class of that name, written from its callers: writes bodyOut (a
// SoapObject) into the Body and reads the reply's Body element back as a SoapObject.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** True: parameters take the method's namespace (.NET style); false: unqualified. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The text of the single result element (the reply element's first child), or null. */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject reply) || reply.getPropertyCount() == 0) {
            return null;
        }
        return reply.getProperty(0);
    }

    @Override
    protected void writeBody(StringBuilder out) {
        if (bodyOut instanceof SoapObject request) {
            request.write(out, dotNet);
        } else {
            super.writeBody(out);
        }
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            bodyIn = read(parser, true);
        }
    }

    /** Reads the element at the parser: one with child elements becomes a SoapObject, else its text. */
    private static Object read(XmlPullParser parser, boolean asObject) throws XmlPullParserException, IOException {
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                element.addProperty(parser.getName(), read(parser, false));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the SOAP reply");
            }
        }
        // Leaf values come back as plain Strings, and attributes such as xsi:type are ignored.
        // ksoap2 returns SoapPrimitive objects here, so a cast to SoapPrimitive fails with this
        // stub.
        return asObject || element.getPropertyCount() > 0 ? element : text.toString();
    }
}
