/*
 * Activity that only sets the layout_dilaog_disp_notification layout; it reads no extras and wires
 * no listeners.
 */
package com.elvanix.rkgroup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DilaogDispNotification extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dilaog_disp_notification);
    }
}
