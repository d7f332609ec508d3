/*
 * Shows a details screen whose only content is one text line: the intent's "vType" extra, a space,
 * then its "id" extra, set once in onCreate.
 */
package com.lanberen.ni;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened from the video lists with the item's video type ("vType") and id ("id"), and shows both.
 */
public class DetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        TextView detailsText = findViewById(R.id.details_text);
        detailsText.setText(getIntent().getStringExtra("vType") + " " + getIntent().getStringExtra("id"));
    }
}
