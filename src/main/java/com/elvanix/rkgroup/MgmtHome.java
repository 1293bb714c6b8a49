package com.elvanix.rkgroup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Management landing screen: the rate/freight calculator in mgmt_content_frame, where it later
 * shows DisplayRateDetail.
 */
public class MgmtHome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgmt_home);
        // Replaced on every onCreate, so a recreated activity starts again at the calculator.
        getFragmentManager().beginTransaction().replace(R.id.mgmt_content_frame, new RateFreightCalculator()).commit();
    }
}
