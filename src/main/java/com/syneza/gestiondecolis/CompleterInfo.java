/*
 * Lets the signed-in user complete and save their profile, then copies the new contact details
 * onto their parcels. onCreate reads the user's record under "users" to prefill the form, and
 * closes the screen if nobody is signed in or the read fails. confirmer validates the form and
 * writes each profile field. Once the email write succeeds, it queries "envoie_de_colis" for the
 * user's parcels, copies phone, full name and address onto each one, and then returns to
 * MainActivity. The userId and email set in onCreate are read later by confirmer.
 */
package com.syneza.gestiondecolis;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class CompleterInfo extends AppCompatActivity {
    private FirebaseAuth mAuth;
    /**
     * mDatabase is the database root. userDatabase and colisDatabase are its "users" and
     * "envoie_de_colis" children, and every read and write below goes through one of them.
     */
    private DatabaseReference mDatabase, userDatabase,colisDatabase;
    private EditText txtNom, txtPrenom, txtAdresse, txtNumero,txtPseudo;
    private Spinner spinnerCivilite;
    private Button btnConfirmer;
    /**
     * userId and email are set in onCreate from the signed-in account. The other strings are
     * captured from the form by confirmer just before they are written.
     */
    private String userId, nom, prenom, adresse, civilite, numero, email, pseudo;
    /**
     * Collects the keys of the parcels returned by the query, in result order. Its size decides
     * which completion callback is the last one.
     */
    private ArrayList<String> colisArray;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completer_info);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        userDatabase = mDatabase.child("users");
        colisDatabase = mDatabase.child("envoie_de_colis");
        colisArray = new ArrayList<>();
        // One dialog shared by all of confirmer's asynchronous callbacks. Each success or failure
        // path dismisses it.
        mProgress = new ProgressDialog(this);

        txtNom = findViewById(R.id.txtCompleterNom);
        txtAdresse = findViewById(R.id.txtCompleterAdresse);
        txtNumero = findViewById(R.id.txtCompleterNumero);
        txtPrenom = findViewById(R.id.txtCompleterPrenom);
        txtPseudo = findViewById(R.id.txtCompleterPseudo);
        spinnerCivilite = findViewById(R.id.spinnerCompleterCivilite);
        btnConfirmer = findViewById(R.id.btnConfirmerCompleter);

        btnConfirmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmer();
            }
        });

        // Spinner entries come from R.array.civilite. The prefill step selects by position (0 for
        // "Mr.", 1 for "Mme."), so the order of entries in that array matters.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.civilite, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCivilite.setAdapter(adapter);

        // Without a signed-in user there is no uid to read or write under, so the screen closes at
        // once.
        if (mAuth.getCurrentUser() != null) {
            userId = mAuth.getCurrentUser().getUid();
            email = mAuth.getCurrentUser().getEmail();
            // This is a single read rather than a live listener. Fields missing from the stored
            // record are left empty for the user to fill.
            userDatabase.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.child("nom").exists()) {
                        txtNom.setText(snapshot.child("nom").getValue().toString());
                    }
                    if (snapshot.child("prenom").exists()) {
                        txtPrenom.setText(snapshot.child("prenom").getValue().toString());
                    }
                    if (snapshot.child("numero").exists()) {
                        txtNumero.setText(snapshot.child("numero").getValue().toString());
                    }
                    if (snapshot.child("adresse").exists()) {
                        txtAdresse.setText(snapshot.child("adresse").getValue().toString());
                    }
                    if (snapshot.child("username").exists()) {
                        txtPseudo.setText(snapshot.child("username").getValue().toString());
                    }
                    // Any stored value other than "Mr." or "Mme." leaves the spinner on its
                    // default entry.
                    if (snapshot.child("civilite").exists()) {
                        if (snapshot.child("civilite").getValue().toString().equals("Mr.")) {
                            spinnerCivilite.setSelection(0);
                        } else if (snapshot.child("civilite").getValue().toString().equals("Mme.")) {
                            spinnerCivilite.setSelection(1);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // Closed rather than shown empty, so a save cannot overwrite an unseen profile.
                    Toast.makeText(getApplicationContext(),"Une érreur c'est produite, veuillez réessayer",Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }else{
            finish();
        }

    }

    /**
     * Fields are checked in the order nom, prenom, pseudo, adresse, numero. The first empty one
     * gets an error and focus, and nothing is written. Civilité is not checked because the spinner
     * always supplies a selection.
     */
    private void confirmer() {
        nom = txtNom.getText().toString();
        prenom = txtPrenom.getText().toString();
        pseudo = txtPseudo.getText().toString();
        numero = txtNumero.getText().toString();
        civilite = spinnerCivilite.getSelectedItem().toString();
        adresse = txtAdresse.getText().toString();
        if (nom.isEmpty()) {
            txtNom.setError("Veuillez renseigner votre nom!");
            txtNom.requestFocus();
            return;
        }
        if (prenom.isEmpty()) {
            txtPrenom.setError("Veuillez renseigner votre prénom!");
            txtPrenom.requestFocus();
            return;
        }
        if (pseudo.isEmpty()) {
            txtPseudo.setError("Veuillez renseigner votre pseudo!");
            txtPseudo.requestFocus();
            return;
        }

        if (adresse.isEmpty()) {
            txtAdresse.setError("Veuillez renseigner votre adresse!");
            txtAdresse.requestFocus();
            return;
        }
        if (numero.isEmpty()) {
            txtNumero.setError("Veuillez renseigner votre numéro!");
            txtNumero.requestFocus();
            return;
        }
       mProgress.setMessage("Enregistrement en cours ...");
       // Not cancelable, so the user cannot dismiss it while the chain of writes and the parcel
       // query is still running.
       mProgress.setCancelable(false);
       mProgress.show();
        // The six profile writes are started without waiting. Only the completion of the email
        // write is observed, and it alone decides whether the parcel step runs.
        userDatabase.child(userId).child("nom").setValue(nom);
        userDatabase.child(userId).child("prenom").setValue(prenom);
        userDatabase.child(userId).child("adresse").setValue(adresse);
        userDatabase.child(userId).child("civilite").setValue(civilite);
        userDatabase.child(userId).child("numero").setValue(numero);
        userDatabase.child(userId).child("username").setValue(pseudo);
        userDatabase.child(userId).child("email").setValue(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    // Parcels whose client identifier starts with the current user's id
                    colisDatabase.orderByChild("identifiant_client").startAt(userId).endAt(userId+"\uf88f").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // With no matching parcel, the else branch shows success and leaves
                            // right away, since there is nothing to update.
                            if (snapshot.exists()){
                                mProgress.setMessage("Achièvement des informations de vos colis pré-enregistrés");
                                for (DataSnapshot ds: snapshot.getChildren()){
                                    colisArray.add(ds.getKey());
                                }
                                // Each parcel gets three writes. Only the completion of the
                                // address write is observed, and the first two are not checked.
                                for (int i=0; i<colisArray.size();i++){
                                    colisDatabase.child(colisArray.get(i)).child("numero_proprietaire").setValue(numero);
                                    colisDatabase.child(colisArray.get(i)).child("proprietaire").setValue(nom+" "+prenom);
                                    // The anonymous listener can only capture an effectively final
                                    // local, so the loop index is copied here.
                                    int finalI = i;
                                    colisDatabase.child(colisArray.get(i)).child("adresse_proprietaire").setValue(adresse).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // For example, with three parcel keys, the callbacks
                                            // for i = 0 and i = 1 do nothing. The callback for i =
                                            // 2 finds size 3 == 2 + 1 and navigates home.
                                            if (task.isSuccessful()){
                                                // Leave once the last parcel has been updated
                                                if (colisArray.size() == finalI +1){
                                                    mProgress.dismiss();
                                                    Toast.makeText(getApplicationContext(),"Les informations ont été complétées!",Toast.LENGTH_LONG).show();
                                                    Intent intentAccueil = new Intent(CompleterInfo.this, MainActivity.class);
                                                    // If MainActivity is already in the back stack, the
                                                    // activities above it are removed, so back does not
                                                    // return to this form.
                                                    intentAccueil.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intentAccueil);
                                                    finish();
                                                }
                                            }else{
                                                // A failed parcel write dismisses the dialog and
                                                // keeps the form open for another try. Any parcel
                                                // writes already sent are not undone.
                                                mProgress.dismiss();
                                                Toast.makeText(getApplicationContext(),"Une érreur c'est produite, veuillez réessayer",Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }else{
                                mProgress.dismiss();
                                Toast.makeText(getApplicationContext(),"Les informations ont été complétées!",Toast.LENGTH_LONG).show();
                                Intent intentAccueil = new Intent(CompleterInfo.this, MainActivity.class);
                                intentAccueil.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intentAccueil);
                                finish();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            // The parcel query failed after the profile was saved. The user stays
                            // on the form and can confirm again.
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(),"Une érreur c'est produite, veuillez réessayer",Toast.LENGTH_LONG).show();
                        }
                    });
                }else{
                    // The email write failed, so the parcel query is never started. The dialog is
                    // dismissed and the form stays open.
                    mProgress.dismiss();
                    Toast.makeText(getApplicationContext(),"Une érreur c'est produite, veuillez réessayer",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
