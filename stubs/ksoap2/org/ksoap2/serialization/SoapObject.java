// Stand-in for the ksoap2 class of that name, written from its callers: a named element with
// ordered, named properties (String values or nested SoapObjects).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /** The first property of that name, or null. */
    public Object getProperty(String name) {
        // A missing name gives null here. ksoap2's SoapObject throws a RuntimeException instead.
        int index = names.indexOf(name);
        return index < 0 ? null : values.get(index);
    }

    /**
     * Writes this object as an element. With {@code qualified} the children take this object's
     * namespace (default namespace); otherwise they are unqualified (prefixed parent).
     */
    public void write(StringBuilder out, boolean qualified) {
        String tag = qualified ? name : "n0:" + name;
        out.append('<').append(tag);
        if (namespace != null && !namespace.isEmpty()) {
            out.append(qualified ? " xmlns=\"" : " xmlns:n0=\"").append(SoapEnvelope.escape(namespace)).append('"');
        }
        out.append('>');
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            if (value instanceof SoapObject child) {
                // A nested object is written under its own name, not the property name. ksoap2
                // writes it under the property's name.
                child.write(out, qualified);
            } else {
                out.append('<').append(names.get(i)).append('>');
                out.append(value == null ? "" : SoapEnvelope.escape(value.toString()));
                out.append("</").append(names.get(i)).append('>');
            }
        }
        out.append("</").append(tag).append('>');
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            out.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return out.append('}').toString();
    }
}
