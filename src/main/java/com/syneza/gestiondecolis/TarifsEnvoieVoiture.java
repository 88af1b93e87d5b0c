/*
 * Only inflates the activity_tarifs_envoie_voiture layout; all content comes from that layout, and
 * the code loads no data and handles no input.
 */
package com.syneza.gestiondecolis;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TarifsEnvoieVoiture extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarifs_envoie_voiture);
    }
}
