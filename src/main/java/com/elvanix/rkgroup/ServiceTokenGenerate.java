/*
 * Forwards the device's Firebase instance ID token to the back end. When Firebase reports a new
 * token, onTokenRefresh reads it, and sendRegistrationToServer sends it as "tokenNo" to the
 * "AddApplicationToken" web service on a new thread. The XML reply is then parsed with
 * XmlParserHome. Failures are logged and not retried.
 */
package com.elvanix.rkgroup;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ServiceTokenGenerate extends FirebaseInstanceIdService {

    private static final String TAG = "TokenGenerateService";

    /**
     * Firebase calls this when the instance ID token is created or changed; the token itself is
     * kept out of the log.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(final String token) {
        try {


            // The call runs on its own thread so onTokenRefresh returns at once; the final token
            // parameter lets the Runnable capture it.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String[] paramname = {"tokenNo"};
                        String[] paramValue = {token};

                        CallSoap objCallSoap = new CallSoap();
                        String strResult = objCallSoap.callWebService(paramname, paramValue, "AddApplicationToken", "AddApplicationToken");

                        BufferedReader br = new BufferedReader(new StringReader(strResult));
                        InputSource inputSource = new InputSource(br);

                        XmlParserHome parser = new XmlParserHome();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        // get a new SAXParser from the SAXPArserFactory
                        SAXParser sp = factory.newSAXParser();
                        // get the XMLReader of the SAXParser created
                        XMLReader reader = sp.getXMLReader();
                        // set the ContentHandler
                        reader.setContentHandler(parser);
                        // parse the XML through the stringReader
                        reader.parse(inputSource);
                        // The parsed result is read but nothing acts on it; a failure inside the
                        // thread is logged.
                        List<DataModelHome> data = parser.list;
                        if (data != null) {
                            for (DataModelHome xmlRowData : data) {
                                if (xmlRowData != null) {
                                    if (xmlRowData.getRequestDone()) {
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the call or the parse ends here, and the token is not
                        // kept for a later attempt.
                        Log.e(TAG, "Token not sent to the server", e);
                    }
                }
            }).start();

        } catch (Exception e) {

        }

    }
}
