/*
 * Shows the signed-in user's pickups ("enlevement" nodes in the Firebase Realtime Database) in a
 * RecyclerView and lets the user set a new crenaud on one of them. onCreate reads the user's nom
 * and prenom once for later notification text, then wires the spinner and the button to
 * fetchEnlevements. fetchEnlevements rebuilds the shared enlevementData list and gives a new
 * EnlevementAdapter to the RecyclerView. onCrenautSelected, removeEnlevement and updateEnlevement
 * all take positions into that same list. onCrenautSelected writes the changed entry back to the
 * database and, on success, pushes a notification through sendNotification.
 */
package com.syneza.gestiondecolis.PlannifierEnlevement.ListeEnlevement;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.syneza.gestiondecolis.CommandeFutCarton.Crenaud;
import com.syneza.gestiondecolis.PlannifierEnlevement.EnlevementData;
import com.syneza.gestiondecolis.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListeEnlevement extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    private DatabaseReference enlevementDatabase;
    /**
     * Set only when a user is signed in; fetchEnlevements keeps just the entries whose getUserId()
     * equals it.
     */
    private String userId;
    /**
     * Single list shared with every EnlevementAdapter built here, so an index in the adapter is an
     * index in this list.
     */
    private List<EnlevementData> enlevementData;
    private Spinner spCommandeFiltre;
    private Button btnEnregistrerFiltre;
    /**
     * Filled asynchronously from users/<uid> as "nom prenom" (nom "A" and prenom "B" give "A B");
     * it stays null until that read succeeds with both children present.
     */
    private String nomPrenom;
    private EditText txtDateDebut, txtDateFin;
    /**
     * Blocking dialog shown only while a crenaud change is being written.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_commande);

        recyclerView = findViewById(R.id.recyclerViewCommande);
        progressBar = findViewById(R.id.progressBar);
        spCommandeFiltre = findViewById(R.id.spFiltrerCommande);
        btnEnregistrerFiltre = findViewById(R.id.btnAppliquerFiltre);
        txtDateDebut = findViewById(R.id.txtDateDebut);
        txtDateFin = findViewById(R.id.txtDateFin);

        mProgress = new ProgressDialog(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        enlevementDatabase = mDatabase.child("enlevement");

        // With no signed-in user the activity shows a toast and finishes, and userId is never set.
        if (mAuth.getCurrentUser() != null) {
            userId = mAuth.getUid();

            // A one-time read, not a live listener, so later changes to the user's name are not
            // picked up while the activity is open.
            mDatabase.child("users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.child("nom").exists() && snapshot.child("prenom").exists()) {
                        nomPrenom = snapshot.child("nom").getValue().toString() + " " + snapshot.child("prenom").getValue().toString();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Veuillez vous connecter!", Toast.LENGTH_LONG).show();
            finish();
        }

        enlevementData = new ArrayList<>();

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.filtrer_enlevement, android.R.layout.simple_dropdown_item_1line);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spCommandeFiltre.setAdapter(adapter);
        // A Spinner also reports its initial selection, which is what triggers the first load,
        // since onCreate never calls fetchEnlevements directly.
        spCommandeFiltre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fetchEnlevements();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Re-runs the query with the spinner's current position, for example to refresh after the
        // data has changed.
        btnEnregistrerFiltre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchEnlevements();
            }
        });

    }

    /**
     * Asks for confirmation, then stores crenaud on the entry at enlevementPosition and saves it;
     * enlevementPosition must still be a valid index into enlevementData when "Oui" is pressed.
     */
    public void onCrenautSelected(Crenaud crenaud, int enlevementPosition) {
        AlertDialog dialog = new AlertDialog.Builder(ListeEnlevement.this).create();
        dialog.setMessage("Vous avez choisit la date du '"+crenaud.getDate()+"' et l'heure du '"+crenaud.getCrenaud()+"'" +
                " comme crénaud, voulez-vous enregistrer votre enlèvement avec ce crénaud?");
        // Not cancelable, so only the two buttons can close the dialog and the save cannot be
        // half-started by a back press.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Non, annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Oui, enregistrer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();

                mProgress.setMessage("Veuillez patienter, enregistrement des données...");
                mProgress.setCancelable(false);
                mProgress.show();

                // The list entry itself is changed, so the object written below carries the new
                // crenaud and updated = true and replaces the whole node under its enlevementId.
                // The old values come back if the write fails.
                Crenaud ancienCrenaud = enlevementData.get(enlevementPosition).getCrenaud();
                boolean ancienUpdated = enlevementData.get(enlevementPosition).isUpdated();
                enlevementData.get(enlevementPosition).setCrenaud(crenaud);
                enlevementData.get(enlevementPosition).setUpdated(true);

                // setValue serializes the whole EnlevementData and overwrites
                // enlevement/<enlevementId>, so every field of the local copy, not just the
                // crenaud, becomes the stored state.
                enlevementDatabase.child(enlevementData.get(enlevementPosition).getEnlevementId()).setValue(enlevementData.get(enlevementPosition)).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // The notification is sent only after the write succeeded, so a failed
                            // save leaves no notification behind.
                            sendNotification(enlevementData.get(enlevementPosition).getDateEnregistrement(), crenaud);
                            Toast.makeText(getApplicationContext(), "Le nouveau crénaud de votre enlèvement à été enregistré!", Toast.LENGTH_LONG).show();
                            // A fresh adapter over the same list redraws every row with the new
                            // crenaud.
                            EnlevementAdapter adapter = new EnlevementAdapter(enlevementData, ListeEnlevement.this);
                            recyclerView.setAdapter(adapter);
                            mProgress.dismiss();
                        } else {
                            // Puts back the values saved before the write, so the list again
                            // matches the database.
                            enlevementData.get(enlevementPosition).setCrenaud(ancienCrenaud);
                            enlevementData.get(enlevementPosition).setUpdated(ancienUpdated);
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(), "Erreur lors de la modification de votre enlèvement, veuillez réessayer!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        dialog.show();

    }

    /**
     * Builds a title/message map, using nomPrenom and the crenaud's date and time, and appends it
     * under notifications/commande_fut_taxi_notification. push() creates a new unique child key,
     * so each call adds a new notification instead of replacing one. The result of the write is
     * not observed.
     */
    public void sendNotification(String dateEnregistrement, Crenaud crenaud) {
        HashMap<String,String> mapNotif = new HashMap<>();
        mapNotif.put("title", "Modification d'enlèvement");
        mapNotif.put("message", "Mr (Mme) "+nomPrenom+" vient de modifier l'enlèvement enregistré à la date du "+dateEnregistrement+" avec le nouveau crénaud suivant : [date: "+crenaud.getDate()+", heure: "+crenaud.getCrenaud()+"]");

        //Push notif on the notification list
        mDatabase.child("notifications/commande_fut_taxi_notification").push().setValue(mapNotif);
    }

    /**
     * Reloads the list with one single-value query. Spinner position 1 keeps nodes whose "done" is
     * true, position 2 those whose "done" is false, and any other position keeps every node. The
     * user filter is then applied on the device to each returned child.
     */
    public void fetchEnlevements() {
        // The list is emptied first (and again in the answer, so two pending loads do not both
        // append) because the adapter and the position arguments of onCrenautSelected,
        // removeEnlevement and updateEnlevement all index into this same list.
        enlevementData.clear();
        // INVISIBLE keeps the list's space in the layout while the progress bar shows.
        recyclerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        Query query = enlevementDatabase;

        // For example, position 2 turns the query into orderByChild("done").equalTo(false);
        // position 0 falls through the switch and leaves the plain reference.
        switch (spCommandeFiltre.getSelectedItemPosition()) {
            case 1:
                query = query.orderByChild("done").equalTo(true);
                break;
            case 2:
                query = query.orderByChild("done").equalTo(false);
                break;
        }

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                enlevementData.clear();
                if(snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        // Children that do not deserialize to an object are skipped.
                        EnlevementData data = dataSnapshot.getValue(EnlevementData.class);
                        if (data != null) {
                            // Entries of other users are dropped here, after download, because the
                            // query itself only filters on "done".
                            if(data.getUserId().equals(userId)) {
                                enlevementData.add(data);
                            }
                        }
                    }
                    // When nothing matched, the RecyclerView stays invisible with whatever adapter
                    // it had, and only the toast is shown.
                    if (!enlevementData.isEmpty()) {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        EnlevementAdapter adapter = new EnlevementAdapter(enlevementData, ListeEnlevement.this);
                        recyclerView.setAdapter(adapter);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Aucune commande enregistrée avec les critères choisit!.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Same message as the empty-list case, here when the query returned no node at
                    // all.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Aucune commande enregistrée avec les critères choisit!.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Read failures hide the progress bar and show a generic message; the list stays
                // invisible and empty.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Une erreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Removes by index, so every later entry moves down one place and positions held for them are
     * now one lower. The adapter is rebuilt so the rows match the list.
     */
    public void removeEnlevement(int position) {
        enlevementData.remove(position);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        EnlevementAdapter adapter = new EnlevementAdapter(enlevementData, ListeEnlevement.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Inserts at position (add, not set), so the list grows by one and entries from position
     * onward shift up. For example, removeEnlevement(2) followed by updateEnlevement(2, data) puts
     * the entry back at index 2. position must lie between 0 and the list size.
     */
    public void updateEnlevement(int position, EnlevementData data) {
        enlevementData.add(position, data);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        EnlevementAdapter adapter = new EnlevementAdapter(enlevementData, ListeEnlevement.this);
        recyclerView.setAdapter(adapter);
    }

}
