/*
 * Activity, sized to 80 percent of the screen, that fetches and shows a delivery proof image for
 * the LR number passed as the lrNo extra. A worker thread calls the RetrieveDeliveryProof
 * operation through CallSoap, parses the XML reply with XmlParserClient and keeps the proof string
 * in strImage, a field shared with the UI thread. A posted runnable then decodes that string from
 * Base64 into a bitmap and shows it in a TouchImageView, or shows a not-found toast. Without the
 * extra nothing is fetched and the layout stays as inflated.
 */
package com.elvanix.rkgroup;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DialogDeliveryProof extends AppCompatActivity{
    View myView;
    /**
     * Written by the worker thread and read by the UI runnable it posts afterwards; it starts
     * empty, which the UI side treats as no proof.
     */
    String strImage = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_delivery_proof);
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // Casting truncates: on a 1080 by 1920 screen the window becomes 864 by 1536 pixels.
            int dw = (int) (width*.8);
            int dh = (int) (height*.8);
            this.getWindow().setLayout(dw, dh);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checked first so getStringExtra is read only when the key exists; lrNo itself may still
        // be null if the extra was put as null.
        if(getIntent().hasExtra("lrNo")) {
            final String lrNo = getIntent().getStringExtra("lrNo");
            try {
            // Not cancelable; the worker's finally block dismisses it on success and on failure
            // alike.
            final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ... ", "Fetching Delivery Proof...", true, false);
            Thread openPodThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String[] paramname={"lrNo"};
                        String[] paramValue={lrNo};
                        CallSoap objCallSoap =new CallSoap();
                        String result =objCallSoap.callWebService(paramname, paramValue, "RetrieveDeliveryProof" , "RetrieveDeliveryProof");
                        BufferedReader br=new BufferedReader(new StringReader(result));
                        InputSource is=new InputSource(br);
                        XmlParserClient parser=new XmlParserClient();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp=factory.newSAXParser();
                        XMLReader reader=sp.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.parse(is);
                        List<DataModelClient> userData=parser.list;
                        if (userData!=null) {
                            // Each non-null row overwrites strImage, so with several rows the last
                            // one's value is shown.
                            for (DataModelClient xmlRowdata : userData) {
                                if(xmlRowdata!=null){
                                    strImage=xmlRowdata.getRetrieveDeliveryProofResult();
                                }
                            }
                        }
                        DialogDeliveryProof.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // strImage stays empty if no row arrived, and the not-found
                                    // toast is shown.
                                    if (!strImage.equals("")) {
                                        // Base64.decode throws on malformed text, and
                                        // BitmapFactory.decodeByteArray returns null for bytes it
                                        // cannot read as an image; the throw is caught below with
                                        // no toast.
                                        byte[] decodedString = Base64.decode(strImage, Base64.DEFAULT);
                                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                        TouchImageView img = new TouchImageView(getApplicationContext());
                                        img.setLayoutParams(params);
                                        img.setImageBitmap(decodedByte);
                                        img.setMaxZoom(4f);
                                        LinearLayout ll = (LinearLayout) findViewById(R.id.DialogLldelivery_proof);
                                        // Whatever the layout held is removed, so the image fills
                                        // the container alone.
                                        ll.removeAllViews();
                                        ll.addView(img);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Delivery Proof not Found...", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e1) {
                        // Parse or network failures land here: the not-found toast is not shown,
                        // only the connection message.
                        e1.printStackTrace();
                        DialogDeliveryProof.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Cannot connect to Server.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }  finally {
                        Loading.dismiss();
                    }
                }
            });
                openPodThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }}
    }


    }
