/*
 * Sends one SOAP 1.1 request through ksoap2 and returns the raw response text, or the exception
 * message when any step fails.
 */
package com.elvanix.rkgroup;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CallSoap {

    // The rkgroup.soap.address setting (a system property) points the app at another service.
    private String Soap_Address = System.getProperty("rkgroup.soap.address", "http://service-host.example/webservice.asmx");
    /**
     * Used both as the request element's namespace and as the SOAPAction prefix; action
     * "BranchLocator" gives this namespace followed by "BranchLocator".
     */
    private String TargetNameSpace = "http://namespace-host.example/";

    public String callWebService(String[] ParameterName, String[] ParameterValue,
                                 String action, String Operation_Name) {
        try {
            String Soap_action = TargetNameSpace + action;
            SoapObject obj = new SoapObject(TargetNameSpace, Operation_Name);
            // Names and values pair by index, so ParameterValue must be at least as long as
            // ParameterName. Every value is sent typed as a string.
            for (int i = 0; i < ParameterName.length; i++) {
                PropertyInfo pif = new PropertyInfo();
                pif.setName(ParameterName[i]);
                pif.setValue(ParameterValue[i]);
                pif.setType(String.class);
                obj.addProperty(pif);
            }
            SoapSerializationEnvelope envelope = new
                    SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(obj);
            HttpTransportSE httpTransportSE = new HttpTransportSE(Soap_Address);
            // debug mode is needed for responseDump to hold the raw response
            httpTransportSE.debug = true;
            httpTransportSE.call(Soap_action, envelope);
            return httpTransportSE.responseDump;
        } catch (Exception e) {
            // Errors are returned, not thrown, so callers get the message text, possibly null, in
            // place of a reply.
            return e.getMessage();
        }
    }
}
