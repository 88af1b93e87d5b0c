/*
 * Reads the login form, signs in through Firebase email and password authentication, and then
 * routes the user. The clearTop extra read in onCreate picks the route. When it is true, the push
 * token is written under users/<uid>/token and MainActivity is brought forward. When it is false,
 * this screen simply finishes so the screen that opened it resumes. One ProgressDialog blocks
 * input during both the sign-in and the password-reset requests, and each completion callback
 * dismisses it. Two links lead to Inscription or to a reset-email dialog.
 */
package com.syneza.gestiondecolis;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

public class Connexion extends AppCompatActivity {

    //Les widgets
    private EditText txtEmail, txtPassword;
    private TextView lblPasEncoreInscrit, lblMotDePasseOublier;
    private Button btnConnexion;

    private ProgressDialog mProgress;

    //Les  base de données
    private DatabaseReference mDatabase, userDatabase;
    private FirebaseAuth mAuth;

    private String userId, emailUser;
    /**
     * Set once in onCreate and read by connexion() only after a successful sign-in, to choose
     * between opening MainActivity and just finishing.
     */
    private boolean clearTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connexion);

        //Indique si l'écran principal doit être rouvert après la connexion
        clearTop = getIntent().getBooleanExtra("clearTop", true);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        userDatabase = mDatabase.child("users");
        // A single dialog instance is reused for both requests. setCancelable(false) before each
        // show keeps the user from closing it early, and each callback dismisses it on success and
        // on failure alike.
        mProgress = new ProgressDialog(this);

        // Récupération des widgets

        txtEmail = findViewById(R.id.txtEmailConnexion);
        txtPassword = findViewById(R.id.txtPasswordConnexion);
        lblPasEncoreInscrit = findViewById(R.id.lblPasEncoreInscrit);
        lblMotDePasseOublier = findViewById(R.id.lblMotDePassOublier);
        btnConnexion = findViewById(R.id.btnConnexion);

        lblPasEncoreInscrit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Connexion.this, Inscription.class));
                // Finishing drops the login screen from the back stack, so pressing back from
                // Inscription does not return here.
                Connexion.this.finish();
            }
        });

        lblMotDePasseOublier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changerMotDePasse();
            }
        });

        btnConnexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connexion();
            }
        });
    }

    /**
     * Builds a dialog with its own local EditText, which hides the field of the same name, and
     * asks Firebase to email a reset link to the typed address.
     */
    private void changerMotDePasse() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Réinitialisation de mot de passe");
        alertDialog.setMessage("Un lien de réinitialisation de votre mot de passe vous sera envoyé à votre adresse mail entrée ci-dessous!");
        final EditText txtEmail = new EditText(this);
        txtEmail.setPadding(20, 20, 20, 20);
        txtEmail.setBackgroundResource(R.drawable.background);
        txtEmail.setHint("E-mail");
        alertDialog.setView(txtEmail);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Envoyer le lien", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String adresse = txtEmail.getText().toString();
                // Only an empty string is rejected, and the address is not trimmed. The dialog
                // closes after either button, so an empty entry means opening it again.
                if (adresse.isEmpty()){
                    Toast.makeText(getApplicationContext(), "Veuillez renseigner l'adresse mail!", Toast.LENGTH_LONG).show();
                }else {
                    mProgress.setMessage("Envoie du lien en cours ...");
                    mProgress.setCancelable(false);
                    mProgress.show();
                    mAuth.sendPasswordResetEmail(adresse).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Both branches dismiss the progress dialog first. The failure toast
                            // shows a fixed message, not the exception text.
                            if (task.isSuccessful()){
                                mProgress.dismiss();
                                Toast.makeText(Connexion.this.getApplicationContext(), "Le lien de réinitialisation à été envoyé à votre adresse mail!", Toast.LENGTH_LONG).show();
                            }else {
                                mProgress.dismiss();
                                Toast.makeText(Connexion.this.getApplicationContext(), "Une érreur s'est produite. Veuillez réessayer!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    //.................. Connecter l'utilisateur ........................
    private void connexion() {
        // Both values are trimmed, so leading or trailing spaces in the password are dropped
        // before sign-in. Email is checked first, so an empty email hides an empty password until
        // it is filled.
        final String email = txtEmail.getText().toString().trim();
        String password = txtPassword.getText().toString().trim();
        if (email.isEmpty()){
            txtEmail.setError("Vous devez renseigner votre adresse email!");
            txtEmail.requestFocus();
        }else {
            if (password.isEmpty()){
                txtPassword.setError("Vous devez renseigner votre mot de passe!");
                txtPassword.requestFocus();
            }else {
                mProgress.setMessage("Connexion en cours ...");
                mProgress.setCancelable(false);
                mProgress.show();
                // On failure, Firebase's exception message is shown as a toast, for example for a
                // wrong password or an unknown account.
                mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()){
                            //Cas où l'utilisateur se connecte depuis la page principale
                            if (clearTop){
                                emailUser = email;
                                // getCurrentUser() is non-null here because sign-in has just
                                // succeeded. The progress dialog stays up until this write
                                // completes. The callback does not check the write's result, so
                                // MainActivity opens even if the token write fails.
                                userDatabase.child(mAuth.getCurrentUser().getUid()).child("token").setValue(FirebaseInstanceId.getInstance().getToken()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        mProgress.dismiss();
                                        Toast.makeText(Connexion.this.getApplicationContext(), "Connexion réussie!", Toast.LENGTH_LONG).show();
                                        Intent mainActivity = new Intent(Connexion.this, MainActivity.class);
                                        // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity already
                                        // lies lower in the task, every activity above it, this
                                        // one included, is finished and MainActivity comes to the
                                        // front.
                                        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(mainActivity);
                                    }
                                });

                            }else {//cas où lutilisateur se connecte avant d'entrer une action
                                // No token is written on this route. The activity that opened the
                                // login screen shows again with the user now signed in.
                                mProgress.dismiss();
                                Connexion.this.finish();
                            }

                        }else {
                            mProgress.dismiss();
                            Toast.makeText(Connexion.this.getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

}
