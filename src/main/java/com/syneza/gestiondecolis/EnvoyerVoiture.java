/*
 * Lets the user pick a vehicle model and a shipping route, shows the matching fixed price, and
 * shows a safety warning for one of the routes. It then passes the choice to
 * CompleterDocumentPourEnvoieDeVoiture. Two spinner listeners share the fields modeleVoiture,
 * destinationVoiture and prixEnvoie. The model listener picks the price by list position, and the
 * destination listener picks it by the model's text label. Whichever spinner changed last decides
 * the price shown and the price later sent. Sending needs a signed-in Firebase user, and the
 * action bar leads to the list of vehicles already sent.
 */
package com.syneza.gestiondecolis;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

public class EnvoyerVoiture extends AppCompatActivity {

    //Les Widgets
    private Spinner spinnerDestinationVoiture, spinnerModeleVoiture;
    private Button btnEnvoyerVoiture;
    private TextView lblConsulterTarifsEnvoie, lblPrixEnvoie, lblSecurite;
    private ImageView imgVoiture;

    //Les base de donnees
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase, userDatabase, cetteVoitureDatabase, envoieDeVoitureDatabase;

    //Les variables d'interaction
    private String userId,  destinationVoiture, modeleVoiture, proprietaire, adresse, numero;
    /**
     * Price in euros, held as a double, so it prints with a decimal, for example 2190.0€. It
     * starts at 0.0 and is set only when a listener matches both the route and the model.
     */
    private double prixEnvoie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_envoyer_voiture);

        //Authentification
        mAuth = FirebaseAuth.getInstance();

        //Firebase
        mDatabase = FirebaseDatabase.getInstance().getReference();
        userDatabase = mDatabase.child("users");
        envoieDeVoitureDatabase = mDatabase.child("envoie_de_voiture");
        cetteVoitureDatabase = envoieDeVoitureDatabase.push();

        //Récupération des Widgets
        spinnerDestinationVoiture = findViewById(R.id.spinnerDestinationVoiture);
        spinnerModeleVoiture = findViewById(R.id.spinnerModeleVoiture);
        btnEnvoyerVoiture = findViewById(R.id.btnEnvoyerLaVoiture);
        lblConsulterTarifsEnvoie = findViewById(R.id.lblConsulterTarifs);
        lblPrixEnvoie = findViewById(R.id.lblPrixTransportVoiture);
        lblSecurite = findViewById(R.id.lblAlertSecurite);
        imgVoiture = findViewById(R.id.imgVoiture);

        //Creation de l'adapter de destinationVoiture et attribution au 1 er spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.destination_voiture, R.layout.layout_spinner_text);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerDestinationVoiture.setAdapter(adapter);

        //Gestions des listes d'items des spinners
        spinnerModeleVoiture.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                modeleVoiture = parent.getItemAtPosition(position).toString();
                destinationVoiture = spinnerDestinationVoiture.getSelectedItem().toString();
                // Positions follow the order of the modele_voiture array: 0 is 4x4, 1 berline, 2
                // citadine and 3 fourgonnette, as the case comments say. Example: position 1 with
                // the route Paris => Tema => Ouaga gives 2170, and the label reads 2170.0€.
                switch (position){
                    case 0:
                        //Modèle 4x4
                        Picasso.get().load(R.drawable._4x4).centerCrop().fit().into(imgVoiture);
                        // Only the two routes tested below set a price. Any other destination
                        // string leaves prixEnvoie and the label unchanged, while the picture
                        // still switches.
                        if (destinationVoiture.equals("Paris => Lome => Ouaga")){
                            prixEnvoie = 2190;
                            lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                        }else {
                            if (destinationVoiture.equals("Paris => Tema => Ouaga")){
                                prixEnvoie = 2230;
                                lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                            }
                        }
                        break;
                    case 1:
                        //Modèle Berline
                        Picasso.get().load(R.drawable.berline).centerCrop().fit().into(imgVoiture);
                        if (destinationVoiture.equals("Paris => Lome => Ouaga")){
                            prixEnvoie = 2040;
                            lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                        }else {
                            if (destinationVoiture.equals("Paris => Tema => Ouaga")){
                                prixEnvoie = 2170;
                                lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                            }
                        }
                        break;
                    case 2:
                        //Modèle Citadine
                        Picasso.get().load(R.drawable.citadine).centerCrop().fit().into(imgVoiture);
                        if (destinationVoiture.equals("Paris => Lome => Ouaga")){
                            prixEnvoie = 2040;
                            lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                        }else {
                            if (destinationVoiture.equals("Paris => Tema => Ouaga")){
                                prixEnvoie = 2170;
                                lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                            }
                        }
                        break;
                    case 3:
                        //Modèle Fourgonnette
                        Picasso.get().load(R.drawable.fourgonette).centerCrop().fit().into(imgVoiture);
                        // The fourgonnette costs 2990 on both routes, so the route does not change
                        // its price.
                        if (destinationVoiture.equals("Paris => Lome => Ouaga")){
                            prixEnvoie = 2990;
                            lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                        }else {
                            if (destinationVoiture.equals("Paris => Tema => Ouaga")){
                                prixEnvoie = 2990;
                                lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                            }
                        }
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Loads the 4x4 picture at once, so the image matches position 0, the first model, before
        // any selection callback arrives.
        Picasso.get().load(R.drawable._4x4).centerCrop().fit().into(imgVoiture);
        spinnerDestinationVoiture.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                modeleVoiture = spinnerModeleVoiture.getSelectedItem().toString();
                destinationVoiture = parent.getItemAtPosition(position).toString();
                // This route also shows the warning label. The Tema route hides it with GONE so it
                // takes no space, and any other destination leaves the label as it was.
                if (destinationVoiture.equals("Paris => Lome => Ouaga")){
                    lblSecurite.setText("Attention : Le port de Lome étant moins sécurisé que celui de Tema, Fret Alizé n'apporte pas de garantie pour les transports via ce port!.");
                    lblSecurite.setVisibility(View.VISIBLE);
                    // Here the price is found by comparing the model's text with the case labels,
                    // not by position. A case fires only when the string in modele_voiture equals
                    // its label exactly; with no match, the previous price and text stay.
                    switch (modeleVoiture){
                        case "4x4":
                            prixEnvoie = 2190;
                            lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                            break;
                        case "Berlines":
                            prixEnvoie = 2040;
                            lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                            break;
                        case "Catadine":
                            prixEnvoie = 2040;
                            lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                            break;
                        case "Fourgonette":
                            prixEnvoie = 2990;
                            lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                            break;
                    }
                }else {
                    if (destinationVoiture.equals("Paris => Tema => Ouaga")){
                        lblSecurite.setVisibility(View.GONE);
                        switch (modeleVoiture){
                            case "4x4":
                                prixEnvoie = 2230;
                                lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                                break;
                            case "Berlines":
                                prixEnvoie = 2170;
                                lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                                break;
                            case "Catadine":
                                prixEnvoie = 2170;
                                lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                                break;
                            case "Fourgonette":
                                prixEnvoie = 2990;
                                lblPrixEnvoie.setText("Prix d'envoi du véhicule : "+prixEnvoie+"€");
                                break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //Evènnement sur les widgets
        lblConsulterTarifsEnvoie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EnvoyerVoiture.this, TarifsEnvoieVoiture.class));
            }
        });

        ArrayAdapter<CharSequence> modeleVoitureAdapter = ArrayAdapter.createFromResource(this,R.array.modele_voiture, R.layout.layout_spinner_text);
        //Creation de l'adapter de modeleVoiture et attribution au 2 e spinner
        modeleVoitureAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerModeleVoiture.setAdapter(modeleVoitureAdapter);

        btnEnvoyerVoiture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                envoyerLaVoiture();
            }
        });

    }

    /**
     * Passes the model, route and price as extras under keys that contain spaces, and the
     * receiving activity must read the very same keys. If no listener has run yet, the strings are
     * null and the price is 0.0.
     */
    private void envoyerLaVoiture() {
        if (mAuth.getCurrentUser() != null) {
            Intent completerDocumentPourEnvoieDeVoiture = new Intent(this, CompleterDocumentPourEnvoieDeVoiture.class);
            completerDocumentPourEnvoieDeVoiture.putExtra("modele de voiture", modeleVoiture);
            completerDocumentPourEnvoieDeVoiture.putExtra("destination", destinationVoiture);
            completerDocumentPourEnvoieDeVoiture.putExtra("prix envoie", prixEnvoie);
            startActivity(completerDocumentPourEnvoieDeVoiture);
        }else {
            // A signed-out user only gets a toast here; no login dialog is offered, unlike in
            // DemandeDevis.
            Toast.makeText(getApplicationContext(),"Veuillez vous connecter pour pouvoir envoyer une voiture!",Toast.LENGTH_LONG).show();
        }
    }

    //Pour afficher la barre d'action
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Fills the action bar from menu_vor_voiture_envoye. Its voirVoitureEnvoyer item is
        // handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_vor_voiture_envoye, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //Pour gérer le clique sur un élément de la barre d'action
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only this item is acted on here, and every item, this one included, is still passed to
        // super.
        if (itemId == R.id.voirVoitureEnvoyer) {
            startActivity(new Intent(EnvoyerVoiture.this, MesVoitureEnvoye.class));
        }
        return super.onOptionsItemSelected(item);
    }

}
