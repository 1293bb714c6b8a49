// Stand-in for ksoap2's SoapSerializationEnvelope (not served by any registry here): writes the
// SOAP 1.1 envelope around the outgoing SoapObject. With dotNet the parameters are qualified by
// the operation's namespace, as an ASMX service expects.
package org.ksoap2.serialization;

public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    public boolean dotNet;
    private SoapObject bodyOut;

    /**
     * The version is ignored and SOAP 1.1 is always written, whereas ksoap2 picks the envelope
     * namespace from it.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    public String createRequest() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        String prefix = dotNet ? "" : "n0:";
        xml.append('<').append(prefix).append(bodyOut.name)
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (PropertyInfo property : bodyOut.properties) {
            xml.append('<').append(property.name).append('>');
            if (property.value != null) {
                xml.append(escape(property.value.toString()));
            }
            xml.append("</").append(property.name).append('>');
        }
        xml.append("</").append(prefix).append(bodyOut.name).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
