/*
 * Serves as a landing screen on which every tappable view does the same thing: it opens the
 * hosting activity's navigation drawer. onCreateView binds the banner, the background layout and
 * six buttons, and gives each a listener that calls openDrawer. openDrawer finds the DrawerLayout
 * in the activity and slides it in from the left.
 */
package com.elvanix.rkgroup;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Home extends Fragment {
    Button btnRktc,btnrkItc,btnRkrw,btnRkror,btnRkxps,btnRkps;
    LinearLayout mainLayout;
    ImageView img;
    View myView;

    public Home(){}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myView = inflater.inflate(R.layout.home, container, false);
            img = (ImageView) myView.findViewById(R.id.home_banner);
            mainLayout=(LinearLayout) myView.findViewById(R.id.homeLayout);
            btnRktc=(Button) myView.findViewById(R.id.rktc);
            btnrkItc=(Button)myView.findViewById(R.id.rkitc);
            btnRkrw=(Button) myView.findViewById(R.id.rkrw);
            btnRkror=(Button) myView.findViewById(R.id.rkrc);
            btnRkxps=(Button)myView.findViewById(R.id.rkxps);
            btnRkps=(Button)myView.findViewById(R.id.rkps);
            // Taps on the banner and on the empty background both open the drawer as well, so the
            // whole screen acts as a shortcut to the menu.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDrawer();
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDrawer();
                }
            });
            // The six buttons carry no actions of their own here; each one just opens the drawer.
            btnRktc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDrawer();
                }
            });
            btnrkItc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDrawer();
                }
            });
            btnRkrw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDrawer();
                }
            });
            btnRkror.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDrawer();
                }
            });
            btnRkxps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDrawer();
                }
            });
            btnRkps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDrawer();
                }
            });

            return myView;
    }

    /**
     * Looks up drawer_layout in the activity rather than in this fragment's view, since the drawer
     * belongs to the host. If the fragment is detached or the activity has no such view, the
     * exception is printed and nothing opens.
     */
    private void openDrawer(){
        try {
            DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
            // If no drawer is attached to the left edge, DrawerLayout throws, and the catch below
            // prints the error.
            drawer.openDrawer(Gravity.LEFT);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
