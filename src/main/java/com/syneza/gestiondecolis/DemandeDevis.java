/*
 * Lets a signed-in user with a verified email write a quote request and hand it to an external
 * mail app. envoyerEmail() checks three gates in order: a current Firebase user, a verified
 * address, then a non-empty message. Each failed gate gives its own feedback. Signed-out users are
 * offered the Connexion screen, which is started without extras and so goes to MainActivity after
 * login.
 */
package com.syneza.gestiondecolis;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class DemandeDevis extends AppCompatActivity {

    private Button btnEnvoyerEmail;
    private FirebaseAuth mAuth;
    private EditText txtDemandeDevis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demande_devis);

        mAuth = FirebaseAuth.getInstance();

        btnEnvoyerEmail = findViewById(R.id.btnEnvoyerEmail);
        txtDemandeDevis = findViewById(R.id.txtDemandeDevis);

        btnEnvoyerEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                envoyerEmail();
            }
        });
    }

    private void envoyerEmail() {

        // The order of the checks matters. Verification is only asked of a signed-in user, and the
        // message is read only once both checks pass.
        if (mAuth.getCurrentUser() != null){
            if (mAuth.getCurrentUser().isEmailVerified()) {
                String userEmail = mAuth.getCurrentUser().getEmail();
                String message = txtDemandeDevis.getText().toString();
                if (message.isEmpty()) {
                    txtDemandeDevis.setError("Veuillez entrer votre message!");
                    txtDemandeDevis.requestFocus();
                } else {
                    String[] destination = {"contact@fret-alize.example"};
                    // The user's own address is placed in CC, so the sent mail also reaches them.
                    String[] copy = {userEmail};
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setData(Uri.parse("mailto:"));
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, destination);
                    intent.putExtra(Intent.EXTRA_CC, copy);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Demande de devis");
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    try {
                        // The chooser lets the user pick a mail app. If no app can take the
                        // intent, the ActivityNotFoundException is caught and reported with a
                        // toast instead of ending the activity.
                        startActivity(Intent.createChooser(intent, "envoyer le mail"));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(DemandeDevis.this.getApplicationContext(), "Aucune application n'a été trouvée pour envoyer le mail!", Toast.LENGTH_LONG).show();
                    }
                }
            }else {
                Toast.makeText(DemandeDevis.this.getApplicationContext(), "Votre compte n'a pas encore été confirmé. Un mail de confirmation vous a été envoyer à votre adresse électronique", Toast.LENGTH_LONG).show();
            }
        }else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Non connecté!");
            alertDialog.setMessage("Vous devez être connecté pour continuer. Voulez-vous vous connecter maintenant?");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Oui", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // No clearTop extra is passed, so Connexion uses its default of true and,
                    // after login, brings MainActivity forward rather than returning here.
                    startActivity(new Intent(DemandeDevis.this, Connexion.class));
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Non", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();

        }
    }
}
