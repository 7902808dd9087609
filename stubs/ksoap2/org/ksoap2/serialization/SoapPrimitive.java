// Stand-in for ksoap2's SoapPrimitive: a text-only SOAP reply value (the real library can't be had here).
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
