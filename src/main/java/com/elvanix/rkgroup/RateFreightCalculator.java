/*
 * Builds a freight-rate form and sends its choices to a detail screen. On creation it locks
 * portrait and fetches station and truck lists from the "GetRateLoadData" web service on a
 * background thread. It parses the XML reply with XmlParserHome and fills the two station
 * autocompletes and the truck spinner on the UI thread. The load-type spinner decides which of
 * truck type, weight and goods type are shown. The button runs validateData, which accepts a
 * station only if it exactly matches an entry of the fetched arrays, then packs the choices into a
 * Bundle and replaces the content frame with DisplayRateDetail. The station and truck arrays are
 * shared between the loader thread and the validation on the UI thread.
 */
package com.elvanix.rkgroup;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RateFreightCalculator extends Fragment {
    View myView;
    AutoCompleteTextView edtFromstn, edtTostn;
    Spinner loadType, serviceType, truckType, goodsType;
    EditText edtWeight;
    String status;
    Button btnShow;
    /**
     * These start as empty arrays, not null, so the adapters and the validation loops still work
     * if the fetch fails or returns no rows; the loader thread replaces them.
     */
    String arrfromStation[] = {};
    String arrtoStation[] = {};
    String arrtruckType[] = {};
    String arrData[];
    String arrHeader[];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.rate_freight_calculator, container, false);
        loadType = (Spinner) myView.findViewById(R.id.load_type);
        serviceType = (Spinner) myView.findViewById(R.id.service_type);
        truckType = (Spinner) myView.findViewById(R.id.truck_type);
        goodsType = (Spinner) myView.findViewById(R.id.goods_type);
        edtWeight = (EditText) myView.findViewById(R.id.rate_weight);
        edtFromstn = (AutoCompleteTextView) myView.findViewById(R.id.rate_from_destination);
        edtTostn = (AutoCompleteTextView) myView.findViewById(R.id.rate_to_destination);
        btnShow = (Button) myView.findViewById(R.id.rate_btn);

        try {
            // A failure here is only printed; the rest of the view is still set up.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The dialog can't be cancelled, so the form stays covered until the background thread
        // dismisses it in its finally block.
        // The thread works with this activity, as the fragment may have left it (a rotation) by
        // the time the reply comes.
        final Activity activity = getActivity();
        final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait ... ", "Fetching Branch List...", true, false);
        new Thread(new Runnable() {
            public void run() {
                try {

                    String[] paramname = {};
                    String[] paramValue = {};
                    CallSoap objCallSoap = new CallSoap();
                    // Empty name and value arrays mean the operation gets no parameters; the reply
                    // is an XML string that the SAX pass below turns into DataModelHome rows in
                    // parser.list.
                    String result = objCallSoap.callWebService(paramname, paramValue, "GetRateLoadData", "GetRateLoadData");

                    BufferedReader br = new BufferedReader(new StringReader(result));
                    InputSource is = new InputSource(br);
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    //---get a SAXParser object---
                    SAXParser sp = spf.newSAXParser();
                    //---get the XMLReader of the SAXParser we created---
                    XMLReader reader = sp.getXMLReader();
                    //---create a ContentHandler---
                    XmlParserHome parser = new XmlParserHome();
                    //---assign the handler---
                    reader.setContentHandler(parser);
                    //---read from the StringReader---
                    reader.parse(is);

                    List<DataModelHome> userData = parser.list;
                    if (userData != null) {
                        // Each non-null row overwrites all three arrays, so with several rows only
                        // the last row's lists survive. The split uses the character class [|]
                        // because a bare | is regex alternation, which matches the empty string
                        // and would split between every character; "A|B|C" gives {"A","B","C"}.
                        for (DataModelHome xmlRowdata : userData) {
                            if (xmlRowdata != null) {

                                arrfromStation = xmlRowdata.getFromStation().split("[|]");
                                arrtoStation = xmlRowdata.getToStation().split("[|]");
                                arrtruckType = xmlRowdata.getTruckType().split("[|]");

                            }
                        }
                    }

                    // If parsing yielded no rows, the adapters below get the empty arrays.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                                    R.layout.branchlist_item, arrfromStation);
                            edtFromstn.setAdapter(adapter);
                            // A threshold of 1 makes suggestions appear after the first typed
                            // character.
                            edtFromstn.setThreshold(1);

                            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(activity,
                                    R.layout.branchlist_item, arrtoStation);
                            edtTostn.setAdapter(adapter1);
                            edtTostn.setThreshold(1);

                            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
                                    activity, android.R.layout.simple_spinner_item, arrtruckType
                            );

                           // Set layout to use when the list of choices appear
                            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            //Set Adapter to Spinner
                            truckType.setAdapter(adapter2);
                    
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse or connection failure leaves the arrays as they were (empty on first
                    // load), so every station entry then fails validation.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, "Cannot connect to Server.", Toast.LENGTH_LONG).show();
                        }
                    });

                } finally {
                    // This runs on the background thread whether the load worked or not;
                    // Dialog.dismiss hands the work to the dialog's own thread, so it may be
                    // called from here.
                    Loading.dismiss();
                }
            }
        }).start();

        //On Load Item Selected
        loadType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 hides truck type, weight and goods; 1 shows only truck type; 2 shows
                // weight and goods; 3 shows only goods. Any other position leaves visibility as it
                // was.
                if (position == 0) {
                    truckType.setVisibility(View.GONE);
                    edtWeight.setVisibility(View.GONE);
                    goodsType.setVisibility(View.GONE);
                } else if (position == 1) {
                    truckType.setVisibility(View.VISIBLE);
                    edtWeight.setVisibility(View.GONE);
                    goodsType.setVisibility(View.GONE);
                } else if (position == 2) {
                    truckType.setVisibility(View.GONE);
                    edtWeight.setVisibility(View.VISIBLE);
                    goodsType.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    truckType.setVisibility(View.GONE);
                    edtWeight.setVisibility(View.GONE);
                    goodsType.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden spinners are still read here, so a truck type picked before switching
                // load type is sent along. Each spinner's placeholder text becomes an empty
                // string; the comparisons are exact, so they must match the spinner entries
                // character for character.
                if (validateData()) {
                    Bundle bundle = new Bundle();
                    String strServiceType = "";
                    String strTruckType = "";
                    String strGoodsType = "";
                    if (!serviceType.getSelectedItem().toString().equals(
                            "Choose Type Of Service"))
                        strServiceType = serviceType.getSelectedItem().toString();

                    if (!truckType.getSelectedItem().toString().equals(
                            "Choose Truck type"))
                        strTruckType = truckType.getSelectedItem().toString();

                    if (!goodsType.getSelectedItem().toString().equals(
                            "Choose Goods Type"))
                        strGoodsType = goodsType.getSelectedItem().toString();

                    // The weight goes out as typed, even when its field is hidden.
                    bundle.putString("loadType", loadType.getSelectedItem().toString());
                    bundle.putString("fromStn", edtFromstn.getText().toString());
                    bundle.putString("toStn", edtTostn.getText().toString());
                    bundle.putString("serviceType", strServiceType);
                    bundle.putString("trucktype", strTruckType);
                    bundle.putString("weight", edtWeight.getText().toString());
                    bundle.putString("goods", strGoodsType);

                    DisplayRateDetail obj = new DisplayRateDetail();
                    obj.setArguments(bundle);
                    // This replaces whatever fragment is in mgmt_content_frame and sets the shared
                    // toolbar title; the transaction is not added to the back stack.
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.mgmt_content_frame, obj)
                            .commit();
                    MainActivity.toolbar.setTitle("RATE/FREIGHT DETAIL");
                }
            }
        });
        return myView;
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one toast. The order is: a
     * load type other than the placeholder, a non-empty from station, an exact case-sensitive
     * match in arrfromStation, a non-empty to station with a match in arrtoStation, and for "Part
     * Truck Load" a non-empty weight. An unmatched station entry is also cleared; "a" typed when
     * the list holds "A" fails. The result is a boxed Boolean.
     */
    private Boolean validateData() {
        Boolean isFound = false;
        if (loadType.getSelectedItem().toString().equals("Choose Load Type")) {
            Toast.makeText(getActivity(), "Select Load Type", Toast.LENGTH_SHORT).show();
            return false;
        }else {
            if (edtFromstn.getText().length() != 0) {
                // While the list has not loaded, arrfromStation is empty, so no entry matches and
                // validation fails.
                for (int i = 0; arrfromStation != null && i < arrfromStation.length; i++) {
                    if (arrfromStation[i].equals(edtFromstn.getText().toString())) {
                        isFound = true;
                        break;
                    }
                }

                if (!isFound) {
                    Toast.makeText(getActivity(), "Enter Valid From Station", Toast.LENGTH_SHORT).show();
                    edtFromstn.setText(null);
                    return false;
                } else if(edtTostn.getText().length()==0){
                    Toast.makeText(getActivity(), "Enter To Station", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    // Reset because isFound still holds true from the from-station search.
                    isFound = false;
                    for (int i = 0; arrtoStation != null && i < arrtoStation.length; i++) {
                        if (arrtoStation[i].equals(edtTostn.getText().toString())) {
                            isFound = true;
                            break;
                        }
                    }

                    if (!isFound) {
                        Toast.makeText(getActivity(), "Enter Valid To Station", Toast.LENGTH_SHORT).show();
                        edtTostn.setText(null);
                        return false;
                    } else {
                        // Only whether the weight is empty is checked, not whether it is a number;
                        // other load types skip this check.
                        if (loadType.getSelectedItem().toString().equals("Part Truck Load") && edtWeight.getText().toString().length() == 0) {
                            Toast.makeText(getActivity(), "Enter Weight", Toast.LENGTH_SHORT).show();
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }else{
                Toast.makeText(getActivity(), "Enter From Station", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }
}
