package com.syneza.gestiondecolis;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This screen has two buttons that open directions to the two pickup points.
 */
public class RecuperationColis extends AppCompatActivity {

    private Button btnZagtouli, btnSmartBurkina;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperation_colis);

        btnSmartBurkina = findViewById(R.id.btnSeRendreASmartBurkina);
        btnZagtouli = findViewById(R.id.btnSeRendreAZagtouli);

        // OnClickListener du bouton aller a Zagtouli

        btnZagtouli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // intent pour aller a zagtouli ou cest le point transporteur zagtouli de l'application

                startGPSActivity(12.339386, -1.635479, "Zagtouli");
            }
        });

        // OnClickListener du bouton aller a Smart Burkina

        btnSmartBurkina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // intent pour aller a smart burkina ou cest le point transporteur smart burkina de l'application

                startGPSActivity(12.392561, -1.514663, "Smart Burkina");
            }
        });
    }

    // Methode qui demarre un intent vers les map pour amener à la localistion passée en parametre

    public void startGPSActivity(double latitude, double longitude, String label)  {
        // daddr sets the destination, and the text in parentheses labels it. Double.toString
        // always writes a dot, so the device locale cannot turn 12.339386 into 12,339386 and break
        // the latitude,longitude pair.
        String uri = "http://maps.google.com/maps?daddr=" + latitude + "," + longitude + "(" + label +")";
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // The link is tied first to Google Maps. If that app is absent, the same link is retried
        // without a package, so any app that handles it can open it. The toast appears only when
        // neither works.
        intent.setPackage("com.google.android.apps.maps");

        try
        {
            startActivity(intent);
        }

        catch(ActivityNotFoundException ex) {
            try
            {
                Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(unrestrictedIntent);
            }

            catch(ActivityNotFoundException innerEx) {
                Toast.makeText(getApplicationContext(), "Veuillez installer Google Maps d'abord!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
