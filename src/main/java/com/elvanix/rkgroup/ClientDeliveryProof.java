/*
 * Fetches the delivery proof image for the "lrNo" argument from a SOAP web service and shows it in
 * a zoomable view. A background thread calls CallSoap and parses the reply with XmlParserClient,
 * keeping the result of the last non-null row in strImage. A runnable posted to the UI thread
 * Base64-decodes that string into a Bitmap and swaps it into the layout's LinearLayout inside a
 * TouchImageView. Without arguments nothing is fetched and the empty layout is returned.
 */
package com.elvanix.rkgroup;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ClientDeliveryProof extends Fragment {

    View myView;

    /**
     * Written on the background thread and read in the posted UI runnable; it starts empty so an
     * empty value means no proof came back.
     */
    String strImage = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.client_delivery_proof, container, false);

        // With no arguments the whole fetch is skipped.
        final Bundle args = getArguments();
        if (args != null) {
            // Passed to the service unchanged, even if the key is absent.
            final String lrNo = args.getString("lrNo");
            try
            {
                // The thread posts through this activity; the fragment may leave it (a rotation).
                final Activity activity = getActivity();
                // Not cancelable; the finally block of the thread dismisses it.
                final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait ... ", "Fetching Delivery Proof...", true, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Name and value arrays are index-aligned: one parameter, lrNo.
                            String[] paramname = {"lrNo"};
                            String[] paramValue = {lrNo};
                            String methodname = "RetrieveDeliveryProof";
                            String action = "RetrieveDeliveryProof";

                            String result = "";
                            CallSoap cs = new CallSoap();
                            result = cs.callWebService(paramname, paramValue, action, methodname);

                            BufferedReader br;
                            InputSource is;

                            br = new BufferedReader(new StringReader(result));
                            is = new InputSource(br);

                            XmlParserClient parser = new XmlParserClient();
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser sp = factory.newSAXParser();
                            XMLReader reader = sp.getXMLReader();
                            // external entities in the response are never resolved
                            reader.setEntityResolver(new EntityResolver() {
                                @Override
                                public InputSource resolveEntity(String publicId, String systemId) {
                                    return new InputSource(new StringReader(""));
                                }
                            });
                            reader.setContentHandler(parser);
                            reader.parse(is);
                            List<DataModelClient> userData = parser.list;
                            if (userData != null) {
                                for (DataModelClient xmlRowdata : userData) {
                                    if (xmlRowdata != null) {
                                        // Overwritten for each row, so only the last non-null
                                        // row's value is used.
                                        strImage = xmlRowdata.getRetrieveDeliveryProofResult();

                                    }
                                }
                            }
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    try
                                    {
                                        // If no row was parsed, strImage is still empty and the
                                        // not-found toast is shown.
                                        if (!strImage.equals("")) {

                                            // DEFAULT decoding accepts line breaks in the text;
                                            // malformed Base64 throws and the catch below only
                                            // logs it.
                                            byte[] decodedString = Base64.decode(strImage, Base64.DEFAULT);
                                            // Returns null when the bytes are not a decodable
                                            // image.
                                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.MATCH_PARENT);

                                            TouchImageView img = new TouchImageView(activity);
                                            img.setLayoutParams(params);
                                            img.setImageBitmap(decodedByte);
                                            // Allows zooming up to four times the fitted size.
                                            img.setMaxZoom(4f);
                                            LinearLayout ll = myView.findViewById(R.id.client_lldelivery_proof);
                                            // Clears whatever the layout held, so only the proof
                                            // image is shown.
                                            ll.removeAllViews();
                                            ll.addView(img);
                                        } else {
                                            Toast.makeText(activity, "Delivery Proof not Found...", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        // Decode and display failures are logged only; no toast is
                                        // shown for them.
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            // Network and parse failures land here and show the connection toast
                            // on the UI thread.
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity,
                                            "Cannot connect to Server.", Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                        } finally {
                            // Runs whether the request succeeded or failed.
                            Loading.dismiss();
                        }
                    }
                }).start();
            }
            catch (Exception ex)
            {
                // Only failures while showing the dialog or starting the thread reach this catch.
                ex.printStackTrace();
            }
        }

        return myView;
    }
}
