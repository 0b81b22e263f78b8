// Stand-in for ksoap2-android's SoapPrimitive (not served by any registry): only the members this
// app calls. The text of a leaf element of a SOAP response.
package org.ksoap2.serialization;

public class SoapPrimitive {

    final String namespace;
    final String name;
    final Object value;

    SoapPrimitive(String namespace, String name, Object value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? null : value.toString();
    }
}
