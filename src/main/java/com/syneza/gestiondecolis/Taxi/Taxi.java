/*
 * Books a taxi ride either between a home address and an airport or between two typed addresses,
 * and stores it in Firebase Realtime Database. onCreate loads the signed-in user's profile and
 * wires the two address cards so that typing in one disables the other. Text watchers, the switch
 * icon, the spinner and two picker dialogs keep the shared adresseDepart/adresseDestination and
 * date/time string fields up to date. The reserve button checks those fields and writes a Trajet
 * under the user's id. On success it pushes a notification record and sends a confirmation email
 * through a background HTTP request.
 */
package com.syneza.gestiondecolis.Taxi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.syneza.gestiondecolis.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Taxi extends AppCompatActivity {

    public CardView cardView, cardView2;
    /**
     * Label of the current start point, either "Domicile" or "Aéroport". The switch icon swaps it
     * with arriver, and changeTrajet and the home-address watcher compare it by exact string.
     */
    public String depart;
    public String arriver;
    public String tmp;

    /**
     * Filled asynchronously from the users node. client and numeroClient stay null until that read
     * returns with all four profile fields, and emailCLient starts as the sign-in email.
     */
    public String client, numeroClient, userId ,emailCLient;

    public EditText txtAdresseDomicile, txtAdresseDepart, txtAdresseDestination;
    public ImageView imgSwitchTrajet;
    public Spinner spAdresseAereport;
    private TextView lblAnnee, lblJour, lblMois, lblHeures, lblMinutes, lblPrixTrajet, lblPrixTrajet2, lblTrajet, lblTRajetDepart, lblTrajetARriver;
    private LinearLayout lblRenseignerDate, lblRenseignerHeure;

    /**
     * The pair the reserve button checks. changeTrajet and every address watcher rewrite it, so it
     * reflects whichever card was edited last. These start as empty strings rather than null, so
     * isEmpty works before any input.
     */
    public String adresseDepart = "";
    public String adresseDestination = "";
    /**
     * Date and time parts as unpadded decimal strings set by the picker dialogs. An empty value
     * means not chosen yet and blocks the reservation.
     */
    public String jours = "";
    public String mois = "";
    public String annees = "";
    public String heures = "";
    public String minutes = "";
    private Button btnResrever;

    private DatabaseReference mDatabase;
    private DatabaseReference userDatabase;
    private FirebaseAuth mAuth;
    public DatabaseReference taxiDatabase;
    public ProgressDialog mProgress;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi);

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        userDatabase = mDatabase.child("users");
        taxiDatabase = mDatabase.child("reservation_taxi");
        mProgress = new ProgressDialog(this);

        // Without a signed-in user the activity shows a toast and finishes. With one, the uid keys
        // both the profile read and the reservation path.
        if (mAuth.getCurrentUser() != null) {
            userId = mAuth.getCurrentUser().getUid();
            emailCLient = mAuth.getCurrentUser().getEmail();

            // One-shot read: the listener is not kept, so later profile edits are not seen by this
            // screen.
            userDatabase.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        // All four children must exist, otherwise none of client, numeroClient or
                        // the email override is set.
                        if (dataSnapshot.child("nom").exists() && dataSnapshot.child("prenom").exists() && dataSnapshot.child("numero").exists() && dataSnapshot.child("email").exists()) {
                            // client is built as nom, a space, then prenom, e.g. nom "A" and
                            // prenom "B" give "A B".
                            client = dataSnapshot.child("nom").getValue().toString() + " " + dataSnapshot.child("prenom").getValue().toString();
                            numeroClient = dataSnapshot.child("numero").getValue().toString();
                            emailCLient = dataSnapshot.child("email").getValue().toString();
                        }
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }else{
            Toast.makeText(getApplicationContext(), "Veuillez vous connecter!", Toast.LENGTH_LONG).show();
            finish();
        }

        //DECLARATION
        lblAnnee = findViewById(R.id.lblAnnees);
        lblJour = findViewById(R.id.lblJours);
        lblMois = findViewById(R.id.lblMois);
        lblHeures = findViewById(R.id.lblHeures);
        lblMinutes = findViewById(R.id.lblMinutes);

        lblRenseignerDate = findViewById(R.id.lnPickDate);
        lblRenseignerHeure = findViewById(R.id.lnPickHoures);

        lblTrajet = findViewById(R.id.lblTrajet);
        lblTRajetDepart = findViewById(R.id.lblTajetDepart);
        lblTrajetARriver = findViewById(R.id.lblTrajetArriver);

        txtAdresseDomicile = findViewById(R.id.txtAdresseDomicile);
        spAdresseAereport = findViewById(R.id.spAdresseAereport);
        imgSwitchTrajet = findViewById(R.id.imgSwitchAdresse);
        btnResrever = findViewById(R.id.btnReserver);

        lblPrixTrajet = findViewById(R.id.lblPrixTrajet);
        lblPrixTrajet2 = findViewById(R.id.lblPrixTrajet2);

        txtAdresseDepart = findViewById(R.id.txtAdresseDepart);
        txtAdresseDestination = findViewById(R.id.txtAdresseDestination);

        cardView2 = findViewById(R.id.cardView2);
        cardView = findViewById(R.id.cardView);


        //ACTIONS
        txtAdresseDomicile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any home text locks the free-address card (dimmed to 30% and disabled). It then
                // maps the home text and the spinner item to start or end according to depart,
                // which is assigned further down in onCreate before the user can type.
                if(!editable.toString().isEmpty()){
                    cardView2.setAlpha((float) 0.3);
                    txtAdresseDepart.setEnabled(false);
                    txtAdresseDestination.setEnabled(false);

                    if(depart.equals("Domicile")){

                        adresseDepart = txtAdresseDomicile.getText().toString();
                        adresseDestination = spAdresseAereport.getSelectedItem().toString();

                    }else if(depart.equals("Aéroport")){
                        adresseDestination = txtAdresseDomicile.getText().toString();
                        adresseDepart = spAdresseAereport.getSelectedItem().toString();
                    }

                }else{
                    // Clearing the home field reopens the free-address card and lets changeTrajet
                    // recompute the pair. With empty home text, one side of the pair ends up
                    // empty.
                    cardView2.setAlpha(1);
                    txtAdresseDepart.setEnabled(true);
                    txtAdresseDestination.setEnabled(true);
                    changeTrajet();
                }
            }
        });


        txtAdresseDepart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text in either free field locks the home/airport card, including the switch icon
                // and the spinner. Both fields are read together, so a trip with one side still
                // blank leaves one address empty and is rejected at booking.
                if(!editable.toString().isEmpty()){
                    cardView.setAlpha((float) 0.3);
                    imgSwitchTrajet.setEnabled(false);
                    txtAdresseDomicile.setEnabled(false);
                    spAdresseAereport.setEnabled(false);

                    adresseDepart = txtAdresseDepart.getText().toString();
                    adresseDestination = txtAdresseDestination.getText().toString();

                }else if(txtAdresseDestination.getText().toString().isEmpty()){
                    cardView.setAlpha(1);
                    imgSwitchTrajet.setEnabled(true);
                    txtAdresseDomicile.setEnabled(true);
                    spAdresseAereport.setEnabled(true);
                    changeTrajet();
                }else{
                    adresseDepart = txtAdresseDepart.getText().toString();
                    adresseDestination = txtAdresseDestination.getText().toString();
                }
            }
        });


        txtAdresseDestination.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirror of the departure watcher with the roles of the two free fields exchanged.
                if(!editable.toString().isEmpty()){
                    cardView.setAlpha((float) 0.3);
                    imgSwitchTrajet.setEnabled(false);
                    txtAdresseDomicile.setEnabled(false);
                    spAdresseAereport.setEnabled(false);

                    adresseDepart = txtAdresseDepart.getText().toString();
                    adresseDestination = txtAdresseDestination.getText().toString();

                }else if(txtAdresseDepart.getText().toString().isEmpty()){
                    cardView.setAlpha(1);
                    imgSwitchTrajet.setEnabled(true);
                    txtAdresseDomicile.setEnabled(true);
                    spAdresseAereport.setEnabled(true);
                    changeTrajet();
                }else{
                    adresseDepart = txtAdresseDepart.getText().toString();
                    adresseDestination = txtAdresseDestination.getText().toString();
                }
            }
        });

        // Initial direction is home to airport. It must be set before the changeTrajet call at the
        // end of setup.
        depart = "Domicile";
        arriver = "Aéroport";
        imgSwitchTrajet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swapping the labels changes which side receives the home text, and changeTrajet
                // then reassigns the pair. E.g. home "X" with airport "Y" goes from X→Y to Y→X.
                tmp = depart;
                depart = arriver;
                arriver = tmp;

                //CHANGE TRAJET
                changeTrajet();
            }
        });

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.aereport, android.R.layout.simple_list_item_1);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spAdresseAereport.setAdapter(adapter);
        spAdresseAereport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                changeTrajet();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        //CHANGE TRAJET
        changeTrajet();

        lblRenseignerDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate();
            }
        });

        lblRenseignerHeure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickTime();
            }
        });


        btnResrever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: addresses, then date, then time. The first missing group
                // gets its own toast and nothing is written.
                if(adresseDepart.isEmpty() || adresseDestination.isEmpty()){
                    Toast.makeText(getApplicationContext(), "Veuillez renseigner les adresses de votre trajet", Toast.LENGTH_LONG).show();
                }else{

                    if(jours.isEmpty() || mois.isEmpty() || annees.isEmpty()){
                        Toast.makeText(getApplicationContext(), "Veuillez renseigner la date à laquelle vous souhaitez que l'on passe vous chercher!", Toast.LENGTH_LONG).show();
                    }else{

                        if(heures.isEmpty() || minutes.isEmpty()){
                            Toast.makeText(getApplicationContext(), "Veuillez renseigner l'heure à laquelle vous souhaitez que l'on passe vous chercher!", Toast.LENGTH_LONG).show();
                        }else{

                            mProgress.setMessage("Réservation en cours...");
                            // Not cancelable, so a second booking cannot start while this write is
                            // pending. The completion callback dismisses it whatever the outcome.
                            mProgress.setCancelable(false);
                            mProgress.show();

                            // push() generates a unique key locally under reservation_taxi/<uid>.
                            // The key is therefore known before the write and is stored inside the
                            // record as trajetId.
                            DatabaseReference newTaxi = taxiDatabase.child(userId).push();
                            // The reservation timestamp comes from the device clock in its default
                            // time zone.
                            DateFormat df = new SimpleDateFormat("dd-MM-yyy HH:mm:ss");
                            String date = df.format(new Date());

                                // Date and time are kept as display strings with no zero padding.
                                // E.g. jours "5" and mois "3" give "5-3-" followed by the year,
                                // and heures "9" with minutes "5" give "9H:5mn".
                                final Trajet trajet = new Trajet(
                                        newTaxi.getKey(),
                                        userId,
                                        adresseDepart,
                                        adresseDestination,
                                        jours+"-"+mois+"-"+annees,
                                        heures+"H:"+minutes+"mn",
                                        client,
                                        numeroClient,
                                        date,
                                        false
                                );

                                // Firebase serializes the Trajet through its getters. The
                                // completion callback runs on the main thread, so toasts and the
                                // dialog are touched directly.
                                newTaxi.setValue(trajet).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        mProgress.dismiss();
                                        if(task.isSuccessful()){
                                            // The notification push and the email are
                                            // fire-and-forget: their failure does not change the
                                            // success toast shown below.
                                            sendNotification();

                                            // Every inserted value passes through htmlText, so a <
                                            // or & typed in an address appears literally in the
                                            // HTML email instead of being read as markup.
                                            String message = "Bonjour Mr. "+htmlText(client)+",<br><br>" +
                                                    "Votre réservation de Taxi enregistré le "+htmlText(trajet.getDateReservation())+" à bien été pris en compte!<br>" +
                                                    "Date de départ : "+htmlText(trajet.getDate())+"<br>" +
                                                    "Heure de départ : "+htmlText(trajet.getHeure())+"<br>" +
                                                    "Adresse de départ : "+htmlText(trajet.getDepart())+"<br>" +
                                                    "Adresse de destination : "+htmlText(trajet.getArriver())+"<br><br>" +
                                                    "Vous serez appelé 1h avant votre départ pour confirmer votre réservation.<br><br>" +
                                                    "Nordline Transport vous remercie pour votre confiance et vous souhaite une agréable journée.<br><br>";

                                            // Argument order is message, recipient, subject,
                                            // matching strings[0], [1] and [2] in doInBackground.
                                            // The request runs off the main thread.
                                            new Taxi.Async().execute(message,emailCLient, "Réservation de taxi Nordline");

                                            Toast.makeText(getApplicationContext(), "Votre réservation à été pris en compte. Un mail de confrimation vous sera envoyé. (Songez à vérifier votre boîte spam en cas de non réception du mail)!", Toast.LENGTH_LONG).show();
                                        }else{
                                            Toast.makeText(getApplicationContext(), "Une erreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        }
                    }

            }
        });

    }



    /**
     * Updates the three trip labels. For the home/airport card it assigns the home text and the
     * spinner item to start and end according to depart; any other depart value leaves the pair
     * untouched. Requires the spinner adapter to be set.
     */
    public void changeTrajet(){
        lblTRajetDepart.setText(depart);
        lblTrajetARriver.setText(arriver);
        lblTrajet.setText("Trajet : de '"+depart+"' à '"+arriver+"'.");

        if(depart.equals("Domicile")){
            adresseDepart = txtAdresseDomicile.getText().toString();
            adresseDestination = spAdresseAereport.getSelectedItem().toString();

        }else if(depart.equals("Aéroport")){
            adresseDestination = txtAdresseDomicile.getText().toString();
            adresseDepart = spAdresseAereport.getSelectedItem().toString();
        }

    }

    /**
     * Shows a dialog holding a DatePicker. The choice is kept only when its save button is
     * pressed; otherwise the fields keep their previous values.
     */
    public void pickDate(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.layout_pick_date, null);
        dialog.setView(view);

        final DatePicker datePicker = view.findViewById(R.id.dpDate);
        Button btnEnregistrerDate = view.findViewById(R.id.btnEnregistrer);


        btnEnregistrerDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jours = String.valueOf(datePicker.getDayOfMonth());
                // DatePicker months are zero-based, so +1 gives the calendar month, e.g. index 2
                // becomes "3".
                mois =  String.valueOf(datePicker.getMonth()+1);
                annees = String.valueOf(datePicker.getYear());

                updateDate();

                dialog.dismiss();
            }
        });

        dialog.show();
    }



    /**
     * Same pattern as pickDate, for hours and minutes.
     */
    public void pickTime(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.layout_pick_time, null);
        dialog.setView(view);

        final TimePicker timePicker = view.findViewById(R.id.tpTime);
        Button btnEnregistrerTime = view.findViewById(R.id.btnEnregistrer);


        btnEnregistrerTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hour is 0–23 whatever the picker's 12/24 display, and minutes are 0–59, both
                // without a leading zero. E.g. 7:05 gives "7" and "5".
                heures = String.valueOf(timePicker.getCurrentHour());
                minutes =  String.valueOf(timePicker.getCurrentMinute());



                updateTime();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void updateDate(){
        lblJour.setText(jours);
        lblMois.setText(mois);
        lblAnnee.setText(annees);
    }

    public void updateTime(){
        lblHeures.setText(heures+"H");
        lblMinutes.setText(minutes+"mn");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reservation_taxi, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the list item opens the reservations list, but every item still goes to the
        // superclass handler.
        if(item.getItemId() == R.id.listeRservation){
            startActivity(new Intent(Taxi.this, ListeReservation.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * String.valueOf turns null into the text "null" before escaping, so a missing profile field
     * is shown rather than throwing.
     */
    private static String htmlText(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Writes a single-entry map under notifications/taxis_notification with a fresh push key. No
     * completion listener is attached.
     */
    public void sendNotification(){
        Map notifications = new HashMap();
        notifications.put("action", "Reservation taxi");

        mDatabase.child("notifications/taxis_notification").push().setValue(notifications);
    }



    /**
     * Sends the confirmation email as one HTTP GET whose query carries message, recipient and
     * subject. It returns null and reports only through the log.
     */
    class Async extends AsyncTask<String, Object, Void> {
        //Email Sending Task
        @Override
        public Void doInBackground(String... strings) {
            try {
                String data = "";
                // Each value is URL-encoded as UTF-8 so spaces, accents and HTML in the message
                // survive the query string.
                data += "message=" + URLEncoder.encode(strings[0], "UTF-8");
                data+= "&to=" + URLEncoder.encode(strings[1], "UTF-8");
                data+= "&subject=" + URLEncoder.encode(strings[2], "UTF-8");

                String finalUrl = "https://mail.example/mailscript/script.php?"+data;
                Request request = new Request.Builder().url(finalUrl).build();
                // execute() blocks, which is allowed here because doInBackground runs on a worker
                // thread. Closing the response releases its connection.
                Response response = new OkHttpClient().newCall(request).execute();
                Log.d("xxxxxxxxxxxxxx", "Results : "+response.message());
                response.close();
            } catch (IOException ex) {
                // Network failures are only logged. The user has already seen the success toast
                // and gets no retry.
                ex.printStackTrace();
                Log.d("xxxxxxxxxxxxxx", "Error 2 : "+ex.getMessage());

            }
            return null;
        }

    }
}
