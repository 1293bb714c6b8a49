package com.elvanix.rkgroup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Staff landing screen: shows StaffIndex in staff_content_frame, which swaps the other screens in
 * and retitles the toolbar; back from any of them returns to StaffIndex.
 */
public class StaffHome extends AppCompatActivity {
    /**
     * Static so StaffIndex can retitle it after swapping fragments.
     */
    public static Toolbar toolbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_home);
        toolbar = (Toolbar) findViewById(R.id.staff_toolbar);
        toolbar.setTitle("HOME");
        setSupportActionBar(toolbar);
        // Replaced on every onCreate, so after recreation the screen is StaffIndex again and
        // matches the "HOME" title set above.
        getFragmentManager().beginTransaction().replace(R.id.staff_content_frame, new StaffIndex()).commit();
    }

    @Override
    public void onBackPressed() {
        // The title is the record of the screen. StaffIndex must retitle on every swap, or back
        // from that screen leaves the activity.
        if (!"HOME".equals(toolbar.getTitle())) {
            getFragmentManager().beginTransaction().replace(R.id.staff_content_frame, new StaffIndex()).commit();
            toolbar.setTitle("HOME");
        } else {
            super.onBackPressed();
        }
    }
}
