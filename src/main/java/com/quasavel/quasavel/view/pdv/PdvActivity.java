/*
 * Displays the activity_pdv layout and adds no behaviour of its own beyond inflating it.
 */
package com.quasavel.quasavel.view.pdv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quasavel.quasavel.R;

public class PdvActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdv);
    }
}
