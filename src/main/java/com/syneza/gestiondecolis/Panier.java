/*
 * Shows the signed-in user's basket of parcels, stored under "panier/<uid>" in Firebase Realtime
 * Database, and turns the whole basket into one multi-parcel shipment record under
 * "envoie_de_colis" that is paid through PayPal. onCreate builds the database references, starts
 * the PayPal service, reserves a pushed shipment key and loads the client profile. onStart fills
 * the list and enables the save button. The button runs enregistrerToutLesColis, which asks for
 * transport and destination, writes the record and opens PaymentActivity. onActivityResult then
 * marks the record paid and empties the basket, or deletes the record. The shipment key and the
 * three accumulator lists are shared state kept across these asynchronous callbacks.
 */
package com.syneza.gestiondecolis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity for the basket screen; it also lets the user delete one parcel from its row, or the
 * whole basket from the options menu.
 */
public class Panier extends AppCompatActivity {

    /**
     * Lists the basket children; its adapter is attached in onStart only when the basket is
     * non-empty.
     */
    private RecyclerView mRecycler;
    private FirebaseAuth mAuth;
    /**
     * mDatabase is the root; panierDatabase holds per-user baskets, colisDatabase holds shipments
     * and userDatabase holds profiles. ceColisDatabase is the pushed child that receives the
     * current shipment, and it is replaced by a new key only after a payment is approved.
     */
    private DatabaseReference mDatabase,colisDatabase, panierDatabase, ceColisDatabase, userDatabase;
    /**
     * Shows the sign-in or empty-basket message in place of the list and button.
     */
    private TextView lblAlert;
    private Button btnEnregistrer;
    private ProgressDialog mProgress;
    private ProgressBar progressBar;
    /**
     * Running sum of every item's prix_total, built in the confirm handler and put back to 0 right
     * after the writes are queued, so a second submission starts from zero.
     */
    private double prixTotalTransportTousLesColis = 0;
    /**
     * Parallel list: index i holds the measure for the same basket item as typeColis.get(i) and
     * prixTransport.get(i). For a "Frigo" item it holds the literal string "null".
     */
    private ArrayList<String> poidsDesColis;
    /**
     * Item types in snapshot order; its size drives the loop that writes colis1, colis2 and so on.
     */
    private ArrayList<String> typeColis;
    /**
     * Per-item prix_total kept as the raw string read from the basket, written back unchanged into
     * each colisN child.
     */
    private ArrayList<String> prixTransport;
    /**
     * Set only when a user is signed in at onCreate; every basket path is built as
     * panier/<userId>.
     */
    private String userId;
    /**
     * Filled asynchronously by the profile read in onCreate and copied into the owner fields of
     * the shipment record.
     */
    private String nomClient, prenomClient, adresseClient, numeroClient;
    /**
     * Copy of the total taken before the accumulator is reset, because the prix_total completion
     * callback that builds the PayPal payment runs after that reset.
     */
    private double prix;
    //PayPal
    PayPalConfiguration payPalConfiguration;
    /**
     * Client id passed to the PayPal configuration in onCreate.
     */
    private String merchantId = "YOUR_PAYPAL_CLIENT_ID";
    /**
     * The same Intent starts PayPalService in onCreate and stops it in onDestroy.
     */
    private Intent service;
    /**
     * Tags the PaymentActivity launch so onActivityResult can recognise its result.
     */
    private static final int PAYPAL_REQUEST_CODE =22;



    /**
     * Sets up references, the PayPal service and the signed-in or signed-out layout. The list
     * itself is loaded in onStart, which relies on userId set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panier);
        mProgress = new ProgressDialog(this);

        // Production environment; this one configuration object goes both to the service and to
        // each payment intent.
        payPalConfiguration = new PayPalConfiguration()
                .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
                .clientId(merchantId);
        service = new Intent(this,PayPalService.class);
        service.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,payPalConfiguration);
        // The service is started before any payment, so PaymentActivity finds it already running
        // when the basket is submitted.
        startService(service);

        poidsDesColis = new ArrayList<>();
        typeColis = new ArrayList<>();
        prixTransport = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Child nodes read from and written to across the activity: baskets, shipments and user
        // profiles.
        panierDatabase = mDatabase.child("panier");
        colisDatabase = mDatabase.child("envoie_de_colis");
        userDatabase = mDatabase.child("users");
        // push() creates a new unique key on the client without writing anything; the shipment
        // fields are written under it only when the user confirms.
        ceColisDatabase = colisDatabase.push();

        mRecycler = findViewById(R.id.recyclerViewPanier);
        // Rows use a fixed layout, so list size changes do not alter the RecyclerView's own size.
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        lblAlert = findViewById(R.id.lblAlert);

        btnEnregistrer = findViewById(R.id.btnEnregistrerLesColisDuPanier);
        progressBar = findViewById(R.id.progressBar);

        // Stays disabled until onStart finds at least one basket item.
        btnEnregistrer.setEnabled(false);

        // Signed-out case: userId stays null, onStart skips its query and the menu has no delete
        // item.
        if(mAuth.getCurrentUser() == null){
            progressBar.setVisibility(View.GONE);
            //Configuration du texte d'alert
            lblAlert.setVisibility(View.VISIBLE);
            lblAlert.setText("Veuillez vous connecter!");
            //cacher le bouton d'entregistrement des colis du panier
            btnEnregistrer.setVisibility(View.GONE);
            //cacher le recycler view
            mRecycler.setVisibility(View.GONE);

        }else{
            userId = mAuth.getCurrentUser().getUid();
            // One-time read of the profile; each getValue().toString() needs nom, prenom, adresse
            // and numero to be present.
            userDatabase.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    nomClient = dataSnapshot.child("nom").getValue().toString();
                    prenomClient = dataSnapshot.child("prenom").getValue().toString();
                    adresseClient = dataSnapshot.child("adresse").getValue().toString();
                    numeroClient = dataSnapshot.child("numero").getValue().toString();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
            //cacher le texte de l'alert
            lblAlert.setVisibility(View.GONE);
            //afficher le bouton d'enregistrement des colis du panier
            btnEnregistrer.setVisibility(View.VISIBLE);
            //afficher le recycler view
            mRecycler.setVisibility(View.VISIBLE);

        }


        // Shows a non-cancelable progress dialog before the asynchronous basket read.
        // enregistrerToutLesColis dismisses it when its dialog opens, when the basket is empty or
        // when the read fails.
        btnEnregistrer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mProgress.setMessage("Veuillez patienter ...");
                mProgress.setCancelable(false);
                mProgress.show();

                enregistrerToutLesColis();
            }
        });
    }

    /**
     * Handles the PaymentActivity outcome. Only an approved confirmation sets statut to "payé",
     * empties the basket and reserves a new key. Every other outcome (not approved, null
     * confirmation, cancelled or any other code) deletes the record under ceColisDatabase and
     * keeps the key, so a retry writes to the same node.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYPAL_REQUEST_CODE){

            if (resultCode == RESULT_OK){
               // The confirmation is read only under RESULT_OK, where the payment SDK attaches it
               // to the result data.
               final PaymentConfirmation confirmation = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);

               if (confirmation != null){
                   // The payment counts as done only when the proof-of-payment state is exactly
                   // "approved".
                   if (confirmation.getProofOfPayment().getState().equals("approved")){

                       mProgress.setMessage("Finalisation ...");
                       mProgress.setCancelable(false);
                       mProgress.show();

                       // The basket is cleared only after the status write succeeds, so a failed
                       // write leaves the basket and the key as they were.
                       ceColisDatabase.child("statut").setValue("payé").addOnCompleteListener(new OnCompleteListener<Void>() {
                           @Override
                           public void onComplete(@NonNull Task<Void> task) {
                               if (task.isSuccessful()){
                                   panierDatabase.child(userId).removeValue();
                                   // A fresh key keeps the next submission from overwriting the
                                   // record that was just paid.
                                   ceColisDatabase = colisDatabase.push();
                                   mProgress.dismiss();
                                   Toast.makeText(getApplicationContext(),"Le payement à été approuvé et votre transfert de fonds à été enregistré!",Toast.LENGTH_LONG).show();
                               }else{
                                   mProgress.dismiss();
                                   Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                               }
                           }
                       });
                   }else{
                       // Payment not approved: the unpaid shipment record is removed and the user
                       // is asked to retry.
                       mProgress.setMessage("Veuillez patienter!");
                       mProgress.setCancelable(false);
                       mProgress.show();

                       ceColisDatabase.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                           @Override
                           public void onComplete(@NonNull Task<Void> task) {
                               if (task.isSuccessful()){
                                   mProgress.dismiss();
                                   Toast.makeText(getApplicationContext(),"Une érreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();

                               }else{
                                   mProgress.dismiss();
                                   Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                               }
                           }
                       });
                   }
               }else{
                   // A success code with no confirmation is handled the same way as a refused
                   // payment.
                   mProgress.setMessage("Veuillez patienter!");
                   mProgress.setCancelable(false);
                   mProgress.show();

                   ceColisDatabase.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                       @Override
                       public void onComplete(@NonNull Task<Void> task) {
                           if (task.isSuccessful()){
                               mProgress.dismiss();
                               Toast.makeText(getApplicationContext(),"Une érreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();

                           }else{
                               mProgress.dismiss();
                               Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                           }
                       }
                   });
               }
            }else if (resultCode == Activity.RESULT_CANCELED){
                // The user left PaymentActivity: the unpaid record is deleted and the basket is
                // kept.
                mProgress.setMessage("Veuillez patienter!");
                mProgress.setCancelable(false);
                mProgress.show();

                ceColisDatabase.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(),"Processus abandonné!",Toast.LENGTH_LONG).show();

                        }else{
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }else{
                // Any other result code also removes the unpaid record.
                mProgress.setMessage("Veuillez patienter!");
                mProgress.setCancelable(false);
                mProgress.show();

                ceColisDatabase.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(),"Une érreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();

                        }else{
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the basket once; if it is empty it reports that, otherwise it reads the basket again
     * and opens a dialog for transport mode, destination and declared value. Confirming sums the
     * items, writes one shipment record and, once prix_total is stored, starts the PayPal payment
     * for that sum.
     */
    private void enregistrerToutLesColis() {
        panierDatabase.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshotPanier) {
                if (dataSnapshotPanier.exists()){
                    // Second read of the same path. The outer snapshot is used only for the child
                    // count; the items come from this one.
                    panierDatabase.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                            // Inflated with a null parent because the dialog attaches the view
                            // through setView.
                            View mView = LayoutInflater.from(Panier.this).inflate(R.layout.destination_et_moyen_transport,null);
                            final AlertDialog mDialog = new AlertDialog.Builder(Panier.this).create();
                            mDialog.setMessage("Moyen de transport et destination!");

                            //Configuration
                            final Spinner spinnerMoyenTransport = mView.findViewById(R.id.spinnerMoyenTransport);
                            // Spinner entries come from the moyenTransport and destination string
                            // arrays; the confirm handler compares the selected text with literal
                            // strings.
                            ArrayAdapter<CharSequence> adapterTransport = ArrayAdapter.createFromResource(
                                    Panier.this,
                                    R.array.moyenTransport,
                                    android.R.layout.simple_spinner_item
                            );
                            adapterTransport.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerMoyenTransport.setAdapter(adapterTransport);

                            final Spinner spinnerDestination = mView.findViewById(R.id.spinnerDestination);
                            ArrayAdapter<CharSequence> adapterDestination = ArrayAdapter.createFromResource(
                                    Panier.this,
                                    R.array.destination,
                                    android.R.layout.simple_spinner_item
                            );
                            adapterDestination.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerDestination.setAdapter(adapterDestination);

                            final EditText txtValeurDuColis = mView.findViewById(R.id.txtValeureDuColis);

                            mDialog.setView(mView);

                            // Confirm builds the whole shipment from the selections and the basket
                            // snapshot captured when the dialog was opened.
                            mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirmer", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mProgress.setMessage("Enregistrement des données de votre colis ...");
                                    mProgress.setCancelable(false);
                                    mProgress.show();
                                    final String destination = spinnerDestination.getSelectedItem().toString();
                                    String moyenTransport = spinnerMoyenTransport.getSelectedItem().toString();

                                    // This destination and transport pair is refused before
                                    // anything is written or accumulated, so the lists stay empty.
                                    if (destination.equals("Du Burkina vers la France") && moyenTransport.equals("Fret Maritime")){

                                        mProgress.dismiss();
                                        Toast.makeText(getApplicationContext(),"Le transport par le maritime n'est pas encore disponible du Burkina vers la France!",Toast.LENGTH_LONG).show();

                                    }else{
                                        Date currentTime = new Date();

                                        // Day/month/year with hours and minutes in 24-hour form,
                                        // formatted in the device's default time zone.
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                                        String heureEnvoie = sdf.format(currentTime);

                                        // Stored as typed; empty text is written as an empty
                                        // string.
                                        String valeurDuColis = txtValeurDuColis.getText().toString();

                                        // For example, two items with prix_total "12.5" and "30"
                                        // give a total of 42.5. The measure list takes "null" for
                                        // Frigo, nombre_de_pouce for a flat-screen TV,
                                        // nombre_place for mattress items and poids_du_colis
                                        // otherwise. Double.parseDouble throws if prix_total is
                                        // not numeric.
                                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()){
                                            prixTotalTransportTousLesColis = prixTotalTransportTousLesColis + Double.parseDouble(dataSnapshot1.child("prix_total").getValue().toString());
                                            typeColis.add(dataSnapshot1.child("type_colis").getValue().toString());
                                            prixTransport.add(dataSnapshot1.child("prix_total").getValue().toString());
                                            if (dataSnapshot1.child("type_colis").getValue().toString().equals("Frigo")){
                                                poidsDesColis.add("null");
                                            }else  if (dataSnapshot1.child("type_colis").getValue().toString().equals("Téléviseur écran plat")){
                                                poidsDesColis.add(dataSnapshot1.child("nombre_de_pouce").getValue().toString());
                                            }else  if (dataSnapshot1.child("type_colis").getValue().toString().equals("Matelas, sommier ...")){
                                                poidsDesColis.add(dataSnapshot1.child("nombre_place").getValue().toString());
                                            }
                                            else{
                                                poidsDesColis.add(dataSnapshot1.child("poids_du_colis").getValue().toString());
                                            }
                                        }

                                        // Each field is a separate setValue whose completion is
                                        // not awaited; only the final prix_total write reports
                                        // back.
                                        ceColisDatabase.child("type_general").setValue("Colis multiple");
                                        ceColisDatabase.child("destination").setValue(destination);
                                        ceColisDatabase.child("moyent_transport").setValue(moyenTransport);
                                        ceColisDatabase.child("embarquer").setValue("non");
                                        ceColisDatabase.child("recuperer").setValue("non");
                                        ceColisDatabase.child("valeur_du_colis").setValue(valeurDuColis);
                                        ceColisDatabase.child("identifiant_client").setValue(userId);
                                        ceColisDatabase.child("proprietaire").setValue(nomClient +" "+prenomClient);
                                        ceColisDatabase.child("numero_proprietaire").setValue(numeroClient);
                                        ceColisDatabase.child("adresse_proprietaire").setValue(adresseClient);
                                        ceColisDatabase.child("heure_envoie").setValue(heureEnvoie);
                                        // Uses the outer snapshot of the same basket path, so it
                                        // matches the number of colisN children written below.
                                        int nombreDeColis = (int) dataSnapshotPanier.getChildrenCount();
                                        ceColisDatabase.child("nombre_de_colis").setValue(nombreDeColis);
                                        //ajouter les détails des colis
                                        for (int i = 0; i < typeColis.size(); i++){

                                            ceColisDatabase.child("colis"+(i+1)).child("type_colis").setValue(typeColis.get(i));
                                            if (typeColis.get(i).equals("Frigo")){
                                                ceColisDatabase.child("colis"+(i+1)).child("poids_du_colis").setValue(poidsDesColis.get(i));
                                            }else if (typeColis.get(i).equals("Téléviseur écran plat")){
                                                ceColisDatabase.child("colis"+(i+1)).child("nombre_de_pouce").setValue(poidsDesColis.get(i));
                                            }else if (typeColis.get(i).equals("Matelas, sommier ...")){
                                                ceColisDatabase.child("colis"+(i+1)).child("nombre_place").setValue(poidsDesColis.get(i));
                                            }
                                            else{
                                                ceColisDatabase.child("colis"+(i+1)).child("poids_du_colis").setValue(poidsDesColis.get(i));
                                            }
                                            ceColisDatabase.child("colis"+(i+1)).child("prix_total").setValue(prixTransport.get(i));
                                        }
                                        // Keeps the total for the callback below, which runs after
                                        // the reset at the end of this handler.
                                        prix = prixTotalTransportTousLesColis;
                                        // When prix_total is stored, the payment screen opens for
                                        // that amount; when that write fails, the partly written
                                        // record is removed.
                                        ceColisDatabase.child("prix_total").setValue(prixTotalTransportTousLesColis).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task1) {
                                                if (task1.isSuccessful()){
                                                    mProgress.dismiss();
                                                    Toast.makeText(getApplicationContext(),"Enregistrement réusit!",Toast.LENGTH_LONG).show();
                                                    // BigDecimal.valueOf(double) goes through
                                                    // Double.toString, so a total of 42.5 becomes
                                                    // exactly 42.5 EUR. The SALE intent requests
                                                    // immediate capture.
                                                    PayPalPayment payment = new PayPalPayment(
                                                            BigDecimal.valueOf(prix),"EUR","Payement Goomsaya Transport",PayPalPayment.PAYMENT_INTENT_SALE
                                                    );
                                                    Intent intent = new Intent(Panier.this, PaymentActivity.class);
                                                    //Configuration
                                                    intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,payPalConfiguration);
                                                    intent.putExtra(PaymentActivity.EXTRA_PAYMENT,payment);
                                                    // The result comes back to onActivityResult under
                                                    // PAYPAL_REQUEST_CODE.
                                                    startActivityForResult(intent,PAYPAL_REQUEST_CODE);



                                                }else{
                                                    // Deletes every field already written under this key
                                                    // so that no partial shipment stays in the database.
                                                    ceColisDatabase.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()){
                                                                mProgress.dismiss();
                                                                Toast.makeText(getApplicationContext(),"Une érreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();

                                                            }else{
                                                                mProgress.dismiss();
                                                                Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        //reinitialsation des varaibles
                                        prixTotalTransportTousLesColis = 0;
                                        // Runs synchronously right after the writes are queued, so
                                        // the next confirmation accumulates from empty lists.
                                        typeColis.clear();
                                        poidsDesColis.clear();
                                        prixTransport.clear();
                                    }
                                }
                            });

                            // Cancel only closes the dialog; nothing is written and the key stays
                            // reserved.
                            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            // Ends the progress dialog started by the save button before the
                            // choice dialog appears.
                            mProgress.dismiss();
                            mDialog.show();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }else{
                    // Empty basket: the progress dialog is closed and nothing is written.
                    mProgress.dismiss();
                    Toast.makeText(getApplicationContext(), "Votre panier est vide!", Toast.LENGTH_LONG).show();                }
            }

            // A failed basket read closes the progress dialog and shows the database error text.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mProgress.dismiss();
                Toast.makeText(getApplicationContext(),databaseError.getMessage(),Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Row holder for panier_single. FirebaseRecyclerAdapter is given this class and creates
     * holders through its public View constructor. Each setter looks its TextView up again from
     * the stored row view. The pouce and place setters reuse the weight label.
     */
    public static class colisHolder extends RecyclerView.ViewHolder{
        View mView;
        ImageView btnSupprime;
        public colisHolder(View itemView){
            super(itemView);
            mView = itemView;
            // The delete icon is exposed so populateViewHolder can give it a listener for each
            // row.
            btnSupprime = mView.findViewById(R.id.imgSupprimerColisPanier);
        }

        public void setTypeColis(String type){
            TextView colisType = mView.findViewById(R.id.lblTypeColisPanier);
            colisType.setText("Type de colis : "+type);
        }

        public void setPoidsColis(String poids){
            TextView colisPoids = mView.findViewById(R.id.lblPoidsColisPanier);
            // Appends "kg" directly, so a weight of 12.0 shows "Poids du colis : 12.0kg".
            colisPoids.setText("Poids du colis : "+poids+"kg");
        }

        public void setPrixTransport(String prix){
            TextView colisPrix = mView.findViewById(R.id.lblPrixTransportPanier);
            // The price string is followed by the euro sign.
            colisPrix.setText("Prix du transport : "+prix+"\u20ac");
        }

        public void setDateAjout(String date){
            TextView colisDate = mView.findViewById(R.id.lblDateAjoutAuPanier);
            colisDate.setText("Date d'ajout du colis : "+date);
        }

        /**
         * Used for Frigo items, which carry no measure on the row.
         */
        public void hidePoids(){
            (mView.findViewById(R.id.lblPoidsColisPanier)).setVisibility(View.GONE);
        }
        /**
         * Overwrites the weight label with the inch count for TV rows.
         */
        public void setNombrePouce(String pouce){
            ( (TextView) (mView.findViewById(R.id.lblPoidsColisPanier))).setText("Nombre de pouces : "+pouce+" pouces");
        }
        /**
         * Overwrites the weight label with the place count for mattress and sofa rows.
         */
        public void setNombrePlace(String place){
            ( (TextView) (mView.findViewById(R.id.lblPoidsColisPanier))).setText("Nombre de place : "+place);
        }
    }

    /**
     * Reads the basket each time the activity starts. When it has items, the button is enabled and
     * a live adapter on the same query fills the list; otherwise the empty message is shown. The
     * sign-in check guards userId, which is set only for a signed-in user in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if(mAuth.getCurrentUser() != null){
            final Query query = panierDatabase.child(userId);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()){

                        progressBar.setVisibility(View.GONE);

                        //afficher le bouton d'enregistrement des colis du panier
                        btnEnregistrer.setVisibility(View.VISIBLE);
                        btnEnregistrer.setEnabled(true);

                        mRecycler.setVisibility(View.VISIBLE);
                        // FirebaseUI adapter that maps each basket child to the colis model and
                        // keeps the rows in step with the query's children.
                        FirebaseRecyclerAdapter<colis, colisHolder> colisAdapter = new FirebaseRecyclerAdapter<colis, colisHolder>(
                                colis.class,
                                R.layout.panier_single,
                                colisHolder.class,
                                query

                        ) {
                            @Override
                            protected void populateViewHolder(colisHolder viewHolder, colis model, int position) {
                                // The basket child key of this row, used to delete only this item.
                                final String colisKey = getRef(position).getKey();
                                String type = model.getType_colis();
                                viewHolder.setTypeColis(type);

                                // The row text depends on the type: no measure for Frigo, an inch
                                // count for a flat-screen TV, a place count for mattresses and
                                // Canapé, and the weight otherwise.
                                if (type.equals("Frigo")){
                                    viewHolder.hidePoids();
                                }else  if (type.equals("Téléviseur écran plat")){
                                    // The int cast drops any fraction, so 55.0 shows as "55".
                                    viewHolder.setNombrePouce(String.valueOf((int)model.getNombre_de_pouce()));
                                }else  if (type.equals("Matelas, sommier ...") || type.equals("Canapé")){
                                    viewHolder.setNombrePlace(String.valueOf((int)model.getNombre_place()));
                                }
                                else{
                                    viewHolder.setPoidsColis(String.valueOf((model.getPoids_du_colis())));
                                }
                                viewHolder.setPrixTransport(String.valueOf(model.getPrix_total()));
                                viewHolder.setDateAjout(model.getDate_d_ajout());
                                // Each row's delete icon asks for confirmation before removing its
                                // own basket child.
                                viewHolder.btnSupprime.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertDialog mDialog;
                                        mDialog = new AlertDialog.Builder(Panier.this).create();
                                        mDialog.setMessage("Voulez-vous vraiment supprimer ce colis de votre panier? Cette action est irréversible!");
                                        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Supprimer", new DialogInterface.OnClickListener(){

                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {

                                                mProgress.setMessage("Suppression en cours ...");
                                                mProgress.setCancelable(false);
                                                mProgress.show();

                                                // Removes only this child; the live adapter then
                                                // drops the row.
                                                panierDatabase.child(userId).child(colisKey).removeValue()
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()){
                                                                    mProgress.dismiss();
                                                                    Toast.makeText(getApplicationContext(),"Le colis à été suppri,é de votre panier!",Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                        });
                                            }
                                        });
                                        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        mDialog.show();
                                    }
                                });
                            }
                        };
                        mRecycler.setAdapter(colisAdapter);

                    }else{
                        progressBar.setVisibility(View.GONE);

                        //Configuration du texte d'alert
                        lblAlert.setVisibility(View.VISIBLE);
                        lblAlert.setText("Votre panier est vide!");
                        //cacher le bouton d'entregistrement des colis du panier
                        btnEnregistrer.setVisibility(View.GONE);
                        //cacher le recycler view
                        mRecycler.setVisibility(View.GONE);

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Stops the PayPal service started in onCreate.
     */
    @Override
    protected void onDestroy() {
        stopService(service);
        // The service is stopped before the superclass teardown runs.
        super.onDestroy();
    }

    /**
     * The delete-all menu is inflated only for a signed-in user.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(mAuth.getCurrentUser() != null){
            getMenuInflater().inflate(R.menu.menu_delete,menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The delete-all item runs supprimerTout only when a user is signed in; otherwise it repeats
     * the sign-in prompt.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.supprimerTous){

           if (mAuth.getCurrentUser() != null){
               supprimerTout();
           }else{
               Toast.makeText(getApplicationContext(),"Veuillez vous connecter!",Toast.LENGTH_LONG).show();
               lblAlert.setVisibility(View.VISIBLE);
               lblAlert.setText("Veuillez vous connecter!");
           }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks that the basket has items, then asks for confirmation, removes the whole panier/<uid>
     * node, deletes the local invoices directory if it exists and switches the screen to the empty
     * state.
     */
    private void supprimerTout() {
        panierDatabase.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    android.app.AlertDialog mDialog;
                    // Uses the platform android.app.AlertDialog rather than the AppCompat one used
                    // elsewhere in this activity.
                    mDialog = new android.app.AlertDialog.Builder(Panier.this).create();
                    mDialog.setMessage("En continuant, vous allez supprimer tous les colis non enregistrés de votre panier. Cette action est irréversible!");
                    mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Supprimer", new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int i) {

                            mProgress.setMessage("Suppression en cours ...");
                            mProgress.setCancelable(false);
                            mProgress.show();

                            // One removeValue deletes every item under the user's basket.
                            panierDatabase.child(userId)
                                    .removeValue()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()){
                                                // Invoices directory under the external storage
                                                // root.
                                                File dir = new File(Environment.getExternalStorageDirectory(),"Documents/Goomsaya Transport/Factures");
                                                if (dir.exists()){
                                                    dir.delete();
                                                }
                                                //cacher le bouton d'entregistrement des colis du panier
                                                btnEnregistrer.setVisibility(View.GONE);
                                                //afficher le texte d'alert
                                                lblAlert.setVisibility(View.VISIBLE);
                                                lblAlert.setText("Votre panier est vide!");
                                                mProgress.dismiss();
                                                Toast.makeText(getApplicationContext(),"Vos factures ont été supprimées",Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                        }
                    });
                    mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mDialog.show();
                }else{
                    // Empty basket: nothing is deleted and no dialog is shown.
                    Toast.makeText(Panier.this,"Vous n'avez aucun colis enregistré dans votre panier!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
