/*
 * Shows the parcel details handed over by the previous screen, saves them as a new child of
 * "envoie_de_colis" in the Firebase Realtime Database, and then charges the transport price
 * through the PayPal SDK. onCreate reads the intent extras, reserves a push key in
 * ceColisDatabase, starts the PayPal service and listens to the signed-in user's profile so that
 * the client fields are filled before submission. confirmerEtEnvoyer writes the record and, once
 * its last write succeeds, opens PaymentActivity. onActivityResult then marks the record "payé",
 * deletes the used discount code and increments the purchase counter. On any other outcome it
 * removes the record through the same key, because the record is written before payment is taken.
 */
package com.syneza.gestiondecolis;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One instance handles exactly one parcel, because the record key is fixed once in onCreate and
 * reused by every later write or removal.
 */
public class ConfirmerDonneColis extends AppCompatActivity {

    /**
     * lblPoids is reused to show weight, TV inch count or seat count depending on the parcel type,
     * and lblTypeColis only appears for sea freight.
     */
    private TextView lblMoyenTransport, lblTypeColis, lblPoids, lblPrixTransport;
    private Button btnConfirmerDonne, btnAnnuler;

    /**
     * Client id fed into the single PayPalConfiguration that is shared by the background service
     * and by the payment screen.
     */
    private String merchantId = "YOUR_PAYPAL_CLIENT_ID";
    PayPalConfiguration payPalConfiguration;
    private Intent service;
    /**
     * Tags the PaymentActivity launch so that onActivityResult can recognise its result; results
     * with any other code are ignored.
     */
    private static final int PAYPAL_REQUEST_CODE = 22;

    //Fret Aerien
    private double poids;
    /**
     * Read from extra "prix transport" for air freight but "prix du transport" for sea freight; it
     * is both displayed and used as the amount charged.
     */
    private double prixTransport;

    //type colis
    private String contenuColis, typeColis, valeurDuColis;

    //Fret Maritime
    private double nombrePlace, nombrePouce;

    /**
     * codeDeRabais, when present, is the child key under "code_de_rabais" that gets deleted after
     * an approved payment.
     */
    private String moyenTransport, destination, codeDeRabais;

    private EditText txtValeurDuColis;

    private boolean promotion;

    private FirebaseAuth mAuth;
    /**
     * ceColisDatabase is a push child of envoiColisDatabase, so
     * envoiColisDatabase.child(ceColisDatabase.getKey()) points at the same node and is how failed
     * or cancelled records are removed.
     */
    private DatabaseReference mDatabase, userDatabase, envoiColisDatabase, ceColisDatabase, codePromoDatabase;
    private ProgressDialog mProgress;
    /**
     * The client fields stay null until the profile listener first fires; confirmerEtEnvoyer
     * relies on nomClient being non-null as the sign that they are loaded.
     */
    private String userId, nomClient, prenomClient, adresseClient, numeroClient, token, montant;

    /**
     * True whenever any "code de rabais" extra was passed; it decides whether a code is consumed
     * after payment.
     */
    private boolean rabaisOuPas;

    /**
     * Held so onDestroy can detach it; it stays null when no user was signed in.
     */
    private ValueEventListener profilListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmer_donne_colis);

        lblMoyenTransport = findViewById(R.id.lblMoyenTransport);
        lblTypeColis = findViewById(R.id.lblTypeColis);
        lblPoids = findViewById(R.id.lblPoidsColis);
        lblPrixTransport = findViewById(R.id.lblPrixTransport);

        promotion = getIntent().getBooleanExtra("statut promotion", false);

        txtValeurDuColis = findViewById(R.id.txtValeureDuBien);

        btnConfirmerDonne = findViewById(R.id.btnConfirmerDonneColis);
        btnAnnuler = findViewById(R.id.btnAnnuler);

        // Production environment, so payments are real. The same configuration object goes on the
        // service intent here and later on the PaymentActivity intent.
        payPalConfiguration = new PayPalConfiguration().environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION).clientId(merchantId);
        service = new Intent(this, PayPalService.class);
        service.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfiguration);
        // The service is started here and stopped in onDestroy, which is why its intent is kept in
        // a field.
        startService(service);

        //Firebase initialisation
        mProgress = new ProgressDialog(this);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        userDatabase = mDatabase.child("users");
        envoiColisDatabase = mDatabase.child("envoie_de_colis");
        // push() only generates a unique key locally. Nothing is stored under it until
        // confirmerEtEnvoyer writes the fields, and a retry after a failed write reuses the same
        // key.
        ceColisDatabase = envoiColisDatabase.push();
        codePromoDatabase = mDatabase.child("code_de_rabais");

        // Without a signed-in user no listener is attached, and userId and nomClient stay null, so
        // confirming is refused with the "not loaded" message.
        if (mAuth.getCurrentUser() != null){
            userId = mAuth.getCurrentUser().getUid();
            // addValueEventListener fires on the first load and again on every later change, so
            // the client fields follow profile edits made while this screen is open.
            profilListener = userDatabase.child(userId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    nomClient = dataSnapshot.child("nom").getValue().toString();
                    prenomClient = dataSnapshot.child("prenom").getValue().toString();
                    adresseClient = dataSnapshot.child("adresse").getValue().toString();
                    numeroClient = dataSnapshot.child("numero").getValue().toString();
                    // A token already stored on the profile wins; otherwise the device's current
                    // instance ID token is used. Either one is copied onto the parcel record.
                    if (dataSnapshot.child("token").exists()){
                        token = dataSnapshot.child("token").getValue().toString();
                    }
                    else {
                        token = FirebaseInstanceId.getInstance().getToken();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On failure the client fields remain null, so a later tap on confirm only
                    // shows the "not loaded" message.
                    Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }

        //verification du code de rabais
        codeDeRabais = getIntent().getStringExtra("code de rabais");
        valeurDuColis = getIntent().getStringExtra("valeur du colis");
        contenuColis = getIntent().getStringExtra("contenu du colis");

        // Only presence is checked: any non-null extra makes rabaisOuPas true, without looking the
        // code up in the database.
        if (codeDeRabais == null){
            rabaisOuPas = false;
        }
        else {
            rabaisOuPas = true;
        }

        moyenTransport = getIntent().getStringExtra("modeTransport");
        destination = getIntent().getStringExtra("destination");

        // The comparisons need the exact accented strings. Any other transport mode leaves the
        // labels as the layout defines them, and neither writing branch in confirmerEtEnvoyer
        // runs.
        if (moyenTransport.equals("Fret Aérien")){
            poids = getIntent().getDoubleExtra("poids du colis", 0.00);
            prixTransport = getIntent().getDoubleExtra("prix transport", 0.00);

            lblMoyenTransport.setText("Moyen de transport : "+ moyenTransport);
            // Air freight is always a single generic parcel, so only weight and price are shown.
            lblTypeColis.setVisibility(View.GONE);
            lblPoids.setText("Poids du colis : " + poids + "kg");
            lblPrixTransport.setVisibility(View.VISIBLE);
            lblPrixTransport.setText("Prix total du transport : " + prixTransport + "€");
        }

        else if (moyenTransport.equals("Fret Maritime")){
            poids = getIntent().getDoubleExtra("poids du colis", 0.00);
            prixTransport = getIntent().getDoubleExtra("prix du transport", 0.00);
            typeColis = getIntent().getStringExtra("type de colis");

            lblMoyenTransport .setText("Moyen de transport : "+ moyenTransport);
            lblTypeColis.setVisibility(View.VISIBLE);
            lblTypeColis.setText("Type de colis : " + typeColis);

            // A fridge is priced without a size or weight, so the second line is hidden.
            if (typeColis.equals("Frigo")){
                lblPoids.setVisibility(View.GONE);
                lblPrixTransport.setText("Prix du transport : " + prixTransport + "€");
            }

            else if (typeColis.equals("Téléviseur écran plat")){
                nombrePouce = getIntent().getDoubleExtra("nombre de pouce", 0.00);
                // The cast drops the fraction for display, e.g. an extra of 42.9 is shown as "42
                // pouces".
                int nombre = (int) nombrePouce;

                lblPoids.setVisibility(View.VISIBLE);
                lblPoids.setText("Nombre de pouce du téléviseur : " + nombre + " pouces");
                lblPrixTransport.setText("Prix du transport : " + prixTransport + "€");
            }

            else if (typeColis.equals("Matelas, sommier ...") || typeColis.equals("Canapé")){
                // Mattresses and sofas share the seat-count extra and display.
                nombrePlace = getIntent().getDoubleExtra("nombre place", 0.00);
                int nombre = (int) nombrePlace;

                lblPoids.setVisibility(View.VISIBLE);
                lblPoids.setText("Nombre de place : " + nombre);
                lblPrixTransport.setText("Prix du transport : " + prixTransport + "€");
            }

            else{
                // Every other sea-freight type falls back to showing the weight.
                lblPoids.setVisibility(View.VISIBLE);
                lblPoids.setText("Poids du colis : " + poids + "kg");
                lblPrixTransport.setText("Prix du transport : " + prixTransport + "€");
            }
        }

        //confirmer et envoyer
        btnConfirmerDonne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmerEtEnvoyer();
            }
        });

        //annuler
        btnAnnuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // profilListener is only set in the branch that also sets userId, so userId is non-null
        // here.
        if (profilListener != null){
            userDatabase.child(userId).removeEventListener(profilListener);
        }
        // Stops the PayPal service started in onCreate.
        stopService(service);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the payment launched by confirmerEtEnvoyer is handled here.
        if (requestCode == PAYPAL_REQUEST_CODE){
            if (resultCode == RESULT_OK){
                PaymentConfirmation paymentConfirmation = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (paymentConfirmation != null){
                    // Only a proof-of-payment state equal to "approved" counts as paid. Any other
                    // state goes to the branch that deletes the record.
                    if (paymentConfirmation.getProofOfPayment().getState().equals("approved")){
                        mProgress.setMessage("Finalisation ...");
                        mProgress.setCancelable(false);
                        mProgress.show();

                        //supprimer le code de rabais si applicable
                        if (rabaisOuPas){
                            // The code is consumed only after an approved payment, so an abandoned
                            // or refused payment leaves it usable.
                            codePromoDatabase.child(codeDeRabais).removeValue();
                        }

                        //mettre à jour le nombre d'achat successif
                        userDatabase.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.child("nombre_achat_successif").exists()){
                                    String ancienNombre = dataSnapshot.child("nombre_achat_successif").getValue().toString();
                                    int finalNombre = Integer.parseInt(ancienNombre);
                                    finalNombre = finalNombre + 1;

                                    userDatabase.child(userId).child("nombre_achat_successif").setValue(finalNombre);
                                }
                                else {
                                    userDatabase.child(userId).child("nombre_achat_successif").setValue(1);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        //mettre à jour le payement dans la base de données
                        ceColisDatabase.child("statut").setValue("payé").addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    mProgress.dismiss();
                                    Toast.makeText(getApplicationContext(),
                                            "Le payement à été approuvé et votre colis à bien été enregistré!",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    else {
                        mProgress.setMessage("Veuillez patienter!");
                        mProgress.setCancelable(false);
                        mProgress.show();

                        //supprimer l'enregistrement si le payement n'est pas approuvé
                        envoiColisDatabase.child(ceColisDatabase.getKey()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    mProgress.dismiss();
                                    Toast.makeText(getApplicationContext(), "Une érreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                                }
                                else{
                                    mProgress.dismiss();
                                    Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
                else {
                    // A RESULT_OK without a confirmation object is handled the same way as a
                    // refused payment: the record is removed.
                    mProgress.setMessage("Veuillez patienter!");
                    mProgress.setCancelable(false);
                    mProgress.show();

                    //supprimer l'enregistrement si le payement n'est pas approuvé
                    envoiColisDatabase.child(ceColisDatabase.getKey()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()){
                                mProgress.dismiss();
                                Toast.makeText(getApplicationContext(), "Une érreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                            }
                            else{
                                mProgress.dismiss();
                                Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
            else if (resultCode == RESULT_CANCELED){
                // The user backed out of the payment screen, so the saved record is removed and an
                // "abandoned" message is shown instead of an error.
                mProgress.setMessage("Veuillez patienter!");
                mProgress.setCancelable(false);
                mProgress.show();

                //supprimer l'enregistrement si le payement est annulé
                envoiColisDatabase.child(ceColisDatabase.getKey()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(), "Processus abandonné!", Toast.LENGTH_LONG).show();
                        }
                        else{
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            else {
                // Any other result code is treated as a failure and the record is removed.
                mProgress.setMessage("Veuillez patienter!");
                mProgress.setCancelable(false);
                mProgress.show();

                //supprimer l'enregistrement si le payement n'est pas approuvé
                envoiColisDatabase.child(ceColisDatabase.getKey()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(), "Une érreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                        }
                        else{
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Saves the parcel under the reserved key and then starts payment. Payment is launched from
     * the completion callback of the final destination write, so PaymentActivity opens only after
     * that write succeeds.
     */
    private void confirmerEtEnvoyer(){
        // nomClient is the first field set by the profile listener, so null here means the profile
        // has not arrived yet and nothing is written.
        if (nomClient == null){
            Toast.makeText(getApplicationContext(), "Vos informations ne sont pas encore chargées, veuillez réessayer!", Toast.LENGTH_LONG).show();
            return;
        }

        mProgress.setMessage("Enregistrement des données de votre colis ...");
        mProgress.setCancelable(false);
        mProgress.show();

        Date date = new Date();
        // The timestamp is day/month/year with 24-hour time, formatted in the device's default
        // time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String dateEnvoi = dateFormat.format(date);

        // Each field is a separate write and only the destination write carries a listener. Its
        // outcome alone decides between launching payment and removing the record.
        if (moyenTransport.equals("Fret Aérien")){
            ceColisDatabase.child("moyent_transport").setValue("Fret Aérien");
            ceColisDatabase.child("poids_du_colis").setValue(poids);
            // Air freight records always carry the fixed general type "Colis unique" and type
            // "colis".
            ceColisDatabase.child("type_general").setValue("Colis unique");
            ceColisDatabase.child("type_colis").setValue("colis");
            ceColisDatabase.child("prix_total").setValue(prixTransport);
            // Both handling flags start at "non" on every new record.
            ceColisDatabase.child("embarquer").setValue("non");
            ceColisDatabase.child("recuperer").setValue("non");
            ceColisDatabase.child("token").setValue(token);
            ceColisDatabase.child("valeur_du_colis").setValue(valeurDuColis);
            ceColisDatabase.child("contenu_du_colis").setValue(contenuColis);
            ceColisDatabase.child("identifiant_client").setValue(userId);
            ceColisDatabase.child("proprietaire").setValue(nomClient + " " + prenomClient);
            ceColisDatabase.child("numero_proprietaire").setValue(numeroClient);
            ceColisDatabase.child("adresse_proprietaire").setValue(adresseClient);
            ceColisDatabase.child("heure_envoie").setValue(dateEnvoi);
            ceColisDatabase.child("destination").setValue(destination).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()){

                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(), "Enregistrement réusit!", Toast.LENGTH_LONG).show();

                        //lancer le paiement
                        PayPalPayment payPalPayment = new PayPalPayment(BigDecimal.valueOf(prixTransport), "EUR",
                                "Payement Goomsaya Transport", PayPalPayment.PAYMENT_INTENT_SALE);

                        Intent intent = new Intent(ConfirmerDonneColis.this, PaymentActivity.class);
                        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfiguration);
                        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payPalPayment);
                        // The result comes back to onActivityResult under PAYPAL_REQUEST_CODE.
                        startActivityForResult(intent, PAYPAL_REQUEST_CODE);

                    }
                    else {
                        //supprimer l'enregistrement
                        envoiColisDatabase.child(ceColisDatabase.getKey()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    mProgress.dismiss();
                                    Toast.makeText(getApplicationContext(), "Une érreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                                }

                                else{
                                    mProgress.dismiss();
                                    Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            });
        }

        else if (moyenTransport.equals("Fret Maritime")){
            ceColisDatabase.child("moyent_transport").setValue("Fret Maritime");
            ceColisDatabase.child("type_colis").setValue(typeColis);
            ceColisDatabase.child("prix_total").setValue(prixTransport);
            ceColisDatabase.child("valeur_du_colis").setValue(valeurDuColis);
            ceColisDatabase.child("embarquer").setValue("non");
            ceColisDatabase.child("type_general").setValue("Colis unique");
            ceColisDatabase.child("recuperer").setValue("non");
            ceColisDatabase.child("token").setValue(token);
            ceColisDatabase.child("identifiant_client").setValue(userId);
            ceColisDatabase.child("proprietaire").setValue(nomClient + " " + prenomClient);
            ceColisDatabase.child("numero_proprietaire").setValue(numeroClient);
            ceColisDatabase.child("adresse_proprietaire").setValue(adresseClient);
            ceColisDatabase.child("heure_envoie").setValue(dateEnvoi);

            // The extra size field depends on the type. Weight is stored only for the three listed
            // names, and a fridge or any unlisted type stores no size field.
            if (typeColis.equals("Téléviseur écran plat")){
                ceColisDatabase.child("nombre_de_pouce").setValue(nombrePouce);
            }

            else if (typeColis.equals("Colis encombrant") || typeColis.equals("Fut") || typeColis.equals("Colis simple")){
                ceColisDatabase.child("poids_du_colis").setValue(poids);
            }

            else if (typeColis.equals("Matelas, sommier ...") || typeColis.equals("Canapé")){
                ceColisDatabase.child("nombre_place").setValue(nombrePlace);
            }

            // Same completion logic as the air branch: payment on success, removal of the record
            // on failure.
            ceColisDatabase.child("destination").setValue(destination).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()){

                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(), "Enregistrement réusit!", Toast.LENGTH_LONG).show();

                        //lancer le paiement
                        PayPalPayment payPalPayment = new PayPalPayment(BigDecimal.valueOf(prixTransport), "EUR",
                                "Payement Goomsaya Transport", PayPalPayment.PAYMENT_INTENT_SALE);

                        Intent intent = new Intent(ConfirmerDonneColis.this, PaymentActivity.class);
                        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfiguration);
                        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payPalPayment);
                        startActivityForResult(intent, PAYPAL_REQUEST_CODE);
                    }
                    else {
                        //supprimer l'enregistrement
                        envoiColisDatabase.child(ceColisDatabase.getKey()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    mProgress.dismiss();
                                    Toast.makeText(getApplicationContext(), "Une érreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                                }

                                else{
                                    mProgress.dismiss();
                                    Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
