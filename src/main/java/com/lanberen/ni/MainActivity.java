/*
 * Launcher screen that hosts LiveTvFragment in fragment_container. The fragment is added only on a
 * fresh start, because after recreation the fragment manager restores the existing one and adding
 * it again would stack a second copy.
 */
package com.lanberen.ni;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanberen.ni.feed.LiveTvFragment;

/**
 * The launcher screen: it shows LiveTvFragment.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new LiveTvFragment())
                    .commit();
        }
    }
}
