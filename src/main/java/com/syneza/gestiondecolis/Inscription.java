/*
 * Registers a new account. inscription() checks the form fields in a fixed order, creates an email
 * and password account with Firebase Authentication, writes the profile under users/<uid>, and
 * then sends a verification email. Each step starts only inside the previous step's completion
 * listener. The progress dialog shown before account creation is dismissed when a step fails or
 * once the verification email has been sent. The civility spinner is filled from a string-array
 * resource in onCreate, and a label switches to the login screen instead.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

public class Inscription extends AppCompatActivity {
    private FirebaseAuth mAuth;
    private DatabaseReference  mDatabase;
    private DatabaseReference usersDatabase;
    private EditText txtNom, txtPrenom, txtUsername, txtEmail,txtNumeroInscription,
            txtAdresse,  txtPassword, txtConfirmerPassword;
    private Spinner spinnerCivilite;
    private TextView lblDejaInscrit;
    private Button btnInscription;
    /**
     * Shown without a cancel option from the start of account creation until a later step succeeds
     * or fails.
     */
    ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscription);

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        usersDatabase = mDatabase.child("users");
        mProgress = new ProgressDialog(this);

        txtNom = findViewById(R.id.txtNomInscription);
        txtPrenom = findViewById(R.id.txtPrenomInscription);
        txtUsername = findViewById(R.id.txtNomUtilisateurInscription);
        txtEmail = findViewById(R.id.txtEmailInscription);
        txtPassword = findViewById(R.id.txtMotDePasseInscription);
        txtConfirmerPassword = findViewById(R.id.txtConfirmerMotDePasseInscription);
        txtAdresse = findViewById(R.id.txtAdresseInscription);
        lblDejaInscrit = findViewById(R.id.lblDejaInscrit);
        btnInscription = findViewById(R.id.btnInscription);
        txtNumeroInscription = findViewById(R.id.txtNumeroInscription);
        spinnerCivilite = findViewById(R.id.spinnerCivilite);

        // The spinner's choices come from the civilite string-array resource, using the platform's
        // standard spinner row layouts.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.civilite,
                android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCivilite.setAdapter(adapter);

        lblDejaInscrit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here removes this screen, so going back from the login screen does not
                // return to registration.
                startActivity(new Intent(Inscription.this, Connexion.class));
                finish();
            }
        });


        btnInscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inscription();
            }
        });

    }

    /**
     * Reads and trims every field, then stops at the first invalid one: it sets an error on that
     * field, focuses it and returns. The checks run in this order: name, first name, username,
     * phone, email, password, confirmation, password length, match. The address is optional. Only
     * when every check passes does it start the asynchronous chain that creates the account.
     */
    private void inscription() {
        final String nom = txtNom.getText().toString().trim();
        final String prenom = txtPrenom.getText().toString().trim();
        final String username = txtUsername.getText().toString().trim();
        String adresse = txtAdresse.getText().toString().trim();
        final String email = txtEmail.getText().toString().trim();
        // Both passwords are trimmed. Leading and trailing spaces are therefore dropped before the
        // length check and before account creation; for example, " abc12 " becomes "abc12", five
        // characters, and is refused.
        final String password = txtPassword.getText().toString().trim();
        final String confirmPassword = txtConfirmerPassword.getText().toString().trim();
        final String numero = txtNumeroInscription.getText().toString().trim();
        // The displayed text of the selected spinner row is what gets saved as the civility value.
        final String civilite = spinnerCivilite.getSelectedItem().toString();
        

        if (nom.isEmpty()){
            txtNom.setError("Vous devez renseigner votre nom!");
            txtNom.requestFocus();
            return;
        }

        if (prenom.isEmpty()){
            txtPrenom.setError("Vous devez renseigner votre prenom!");
            txtPrenom.requestFocus();
            return;
        }

        if (username.isEmpty()){
            txtUsername.setError("Vous devez renseigner votre nom d'utilisateur!");
            txtUsername.requestFocus();
            return;
        }
        
        if (numero.isEmpty()){
            txtNumeroInscription.setError("Vous devez renseigner votre numéro de téléphone!");
            txtNumeroInscription.requestFocus();
            return;
        }
        
        if (email.isEmpty()){
            txtEmail.setError("Vous devez renseigner votre E-mail!");
            txtEmail.requestFocus();
            return;
        }
        
        // An empty address is accepted and saved as the placeholder text "non renseignée" instead
        // of being rejected.
        if (adresse.isEmpty()){
            adresse = "non renseignée";
        }

        if (password.isEmpty()){
            txtPassword.setError("Vous devez renseigner votre mot de passe!");
            txtPassword.requestFocus();
            return;
        }
        if (confirmPassword.isEmpty()){
            txtConfirmerPassword.setError("Vous devez confirmer votre mot de passe!");
            txtConfirmerPassword.requestFocus();
            return;
        }

        // The length rule runs only after both password fields are known to be non-empty; six
        // characters is the minimum accepted.
        if (password.length() < 6){
            txtPassword.setError("Le mot de passe doit contenir au moins 6 caractères!");
            txtPassword.requestFocus();
            return;
        }

        // A mismatch marks both fields with the same error but moves focus to the first password
        // field.
        if (!password.equals(confirmPassword)){
            txtPassword.setError("Les deux mot de passe ne correspondent pas");
            txtConfirmerPassword.setError("Les deux mot de passe ne correspondent pas");
            txtPassword.requestFocus();
            return;
        }

        mProgress.setMessage("Inscription en cours ...");
        mProgress.setCancelable(false);
        mProgress.show();

        // A copy is needed because adresse may be reassigned above, and the anonymous listener can
        // only capture locals that are effectively final.
        final String finalAdresse = adresse;
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()){
                            // Profile writes happen only when a signed-in user is available after
                            // creation. Otherwise the callback ends without writing anything or
                            // dismissing the dialog.
                            if(mAuth.getCurrentUser() != null){
                                // The email saved in the profile is read back from the
                                // authenticated user and shadows the outer local of the same name.
                                String email = mAuth.getCurrentUser().getEmail();
                                String uid = mAuth.getCurrentUser().getUid();

                                // Each profile field is a separate write keyed by the new
                                // account's uid. Only the final username write is observed, and
                                // its result alone decides whether the verification email is sent.
                                usersDatabase.child(uid).child("nom").setValue(nom);
                                usersDatabase.child(uid).child("prenom").setValue(prenom);
                                usersDatabase.child(uid).child("adresse").setValue(finalAdresse);
                                usersDatabase.child(uid).child("numero").setValue(numero);
                                usersDatabase.child(uid).child("civilite").setValue(civilite);
                                usersDatabase.child(uid).child("email").setValue(email);
                                // The token returned by the instance-id call is stored with the
                                // profile at registration time.
                                usersDatabase.child(uid).child("token").setValue(FirebaseInstanceId.getInstance().getToken());
                                // The avatar URL starts as the placeholder text "rien" rather than
                                // being left empty.
                                usersDatabase.child(uid).child("avatar_url").setValue("rien");
                                usersDatabase.child(uid).child("username").setValue(username)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()){
                                                    // The verification email is requested only after the
                                                    // username write succeeds, so a failed write shows
                                                    // its error and no email is sent.
                                                    mAuth.getCurrentUser().sendEmailVerification()
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    if (task.isSuccessful()){
                                                                        mProgress.dismiss();
                                                                        Toast.makeText(getApplicationContext(),"Inscription réussie. Un mail de confirmation " +
                                                                                "de votre compte vous a été envoyé à votre adresse électronique!", Toast.LENGTH_LONG).show();
                                                                        // FLAG_ACTIVITY_CLEAR_TOP removes any activities
                                                                        // above an existing MainActivity in the task. This
                                                                        // screen is not finished explicitly here.
                                                                        Intent intent = new Intent(Inscription.this, MainActivity.class);
                                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        startActivity(intent);
                                                                    }else{
                                                                        mProgress.dismiss();
                                                                        // The exception's own message is shown, so the text
                                                                        // comes from the library rather than from this app.
                                                                        Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                                                                    }
                                                                }
                                                            });
                                                }else{
                                                    mProgress.dismiss();
                                                    Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });


                            }

                        }else {
                            mProgress.dismiss();
                            // A collision exception means the email already belongs to an account
                            // and gets a specific message. Every other failure shows the
                            // exception's message.
                            if (task.getException() instanceof FirebaseAuthUserCollisionException)
                                Toast.makeText(getApplicationContext(),"Un compte avec cet adresse email existe déjà. Veuillez changer votre adresse email!",Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }
}
