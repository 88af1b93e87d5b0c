/*
 * Collects a pickup address, a parcel description and a slot, then writes one EnlevementData under
 * "enlevement". The slot arrives through onCrenautSelected, is stored in crenaudChoisi and is
 * shown in lblCrenaudChoisi. enregistrerEnlevement checks sign-in, both fields and the slot, in
 * that order, before writing under a new push key. The screen closes only after a successful
 * write.
 */
package com.syneza.gestiondecolis.PlannifierEnlevement;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.syneza.gestiondecolis.CommandeFutCarton.Crenaud;
import com.syneza.gestiondecolis.PlannifierEnlevement.ListeEnlevement.EnlevementAdapter;
import com.syneza.gestiondecolis.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Schedules a pickup at an address in a free slot; EnlevementAdapter finds and shows the free slots.
 */
public class Enlevement extends AppCompatActivity {

    private EditText txtAdresse, txtColis;
    private TextView lblCrenaudChoisi;
    private Button btnChoisirCrenaud, btnConfirmer;
    private ProgressDialog mProgress;

    private FirebaseAuth mAuth;
    private DatabaseReference enlevementDatabase;
    /**
     * Null until a slot is picked; the save does not go ahead while it is null.
     */
    private Crenaud crenaudChoisi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enlevement);

        txtAdresse = findViewById(R.id.txtAdresseEnlevement);
        txtColis = findViewById(R.id.txtColisEnlevement);
        lblCrenaudChoisi = findViewById(R.id.lblCrenaudChoisi);
        btnChoisirCrenaud = findViewById(R.id.btnChoisirCrenaud);
        btnConfirmer = findViewById(R.id.btnConfirmerEnlevement);

        mProgress = new ProgressDialog(this);
        mAuth = FirebaseAuth.getInstance();
        enlevementDatabase = FirebaseDatabase.getInstance().getReference().child("enlevement");

        btnChoisirCrenaud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new adapter with an empty list is built on every tap, and fetchCrenaud(0) is
                // started on it with this screen as context.
                new EnlevementAdapter(new ArrayList<EnlevementData>(), Enlevement.this).fetchCrenaud(0);
            }
        });

        btnConfirmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enregistrerEnlevement();
            }
        });
    }

    /**
     * Keeps a copy with only date and crenaud, so selected stays false in the saved record; the
     * label repeats both values for the user.
     */
    public void onCrenautSelected(Crenaud crenaud, int position){
        crenaudChoisi = new Crenaud(crenaud.getDate(), crenaud.getCrenaud());
        lblCrenaudChoisi.setText("Crénaud choisi : Le "+crenaud.getDate()+", "+crenaud.getCrenaud());
    }

    private void enregistrerEnlevement(){
        // Both inputs are trimmed, so text made only of spaces counts as empty.
        String adresse = txtAdresse.getText().toString().trim();
        String colis = txtColis.getText().toString().trim();

        // Checks stop at the first failure, so each tap shows only one message.
        if(mAuth.getCurrentUser() == null){
            Toast.makeText(getApplicationContext(),"Veuillez vous connecter!",Toast.LENGTH_LONG).show();
        }else if(adresse.isEmpty()){
            txtAdresse.setError("Veuillez entrer l'adresse de l'enlèvement!");
            txtAdresse.requestFocus();
        }else if(colis.isEmpty()){
            txtColis.setError("Veuillez indiquer les colis à enlever!");
            txtColis.requestFocus();
        }else if(crenaudChoisi == null){
            Toast.makeText(getApplicationContext(),"Veuillez choisir un crénaud pour l'enlèvement!",Toast.LENGTH_LONG).show();
        }else{
            mProgress.setMessage("Enregistrement de votre enlèvement...");
            mProgress.setCancelable(false);
            mProgress.show();

            // push() makes the key on the device, so it can be stored inside the record as well as
            // used as its path.
            DatabaseReference nouvelEnlevement = enlevementDatabase.push();
            // Submission time as day-month-year with 24-hour time, in the device's default time
            // zone.
            String date = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());

            // Passes the key, the uid, the trimmed inputs, the chosen slot, the submission time,
            // the payment text and the remaining fixed values to EnlevementData.
            EnlevementData enlevement = new EnlevementData(nouvelEnlevement.getKey(), mAuth.getCurrentUser().getUid(), adresse, colis,
                    crenaudChoisi, date, "Paiement à l'enlèvement", 0, false, false, false);

            nouvelEnlevement.setValue(enlevement).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    mProgress.dismiss();
                    if(task.isSuccessful()){
                        Toast.makeText(getApplicationContext(),"Votre enlèvement a été enregistré!",Toast.LENGTH_LONG).show();
                        // Finishing only on success keeps the inputs for another try.
                        finish();
                    }else{
                        Toast.makeText(getApplicationContext(),"Une erreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
