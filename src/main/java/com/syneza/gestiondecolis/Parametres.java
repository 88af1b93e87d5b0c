/*
 * Shows the activity_parametres layout and holds no state, listeners or logic of its own.
 */
package com.syneza.gestiondecolis;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Parametres extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametres);
    }

}
