/*
 * Lists the signed-in user's taxi reservations. They are read once from reservation_taxi/<uid>,
 * each child is turned into a Trajet, and the list is shown through a TrajetAdapter. Nothing is
 * loaded when no user is signed in.
 */
package com.syneza.gestiondecolis.Taxi;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.syneza.gestiondecolis.R;

import java.util.ArrayList;
import java.util.List;

public class ListeReservation extends AppCompatActivity {

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    private DatabaseReference taxiDatabase;
    /**
     * Public list given to each TrajetAdapter; fetchReservations clears and refills it in place.
     */
    public List<Trajet> trajets;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_reservation);

        recyclerView = findViewById(R.id.recyclerViewReservation);
        progressBar = findViewById(R.id.progressBar);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        taxiDatabase = mDatabase.child("reservation_taxi");
        trajets = new ArrayList<>();

        // Without a signed-in user no load starts and no message is shown; fetchReservations
        // depends on userId being set here.
        if(mAuth.getCurrentUser() != null) {
            userId = mAuth.getCurrentUser().getUid();
            fetchReservations();
        }

    }

    /**
     * Clears the list, hides the RecyclerView and reads the user's node once. Only that user's
     * children are fetched, so no filtering is needed on the device. The progress bar is only ever
     * hidden here, never shown.
     */
    public void fetchReservations() {
        trajets.clear();
        // GONE, unlike INVISIBLE, also frees the list's space while loading.
        recyclerView.setVisibility(View.GONE);
        taxiDatabase.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    for(DataSnapshot snapshot: dataSnapshot.getChildren()) {
                        Trajet trajet = snapshot.getValue(Trajet.class);
                        // Children that do not deserialize to a Trajet are skipped.
                        if(trajet != null) {
                            trajets.add(trajet);
                        }
                    }
                    // Both empty cases give the same toast: no node for the user, or a node whose
                    // children all failed to deserialize.
                    if(!trajets.isEmpty()) {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        TrajetAdapter adapter = new TrajetAdapter(trajets, ListeReservation.this);
                        recyclerView.setAdapter(adapter);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Vous n'avez enregistré aucune reservation.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Vous n'avez enregistré aucune reservation.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A read failure hides the progress bar and shows a generic message, leaving the
                // list hidden and empty.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Une erreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
            }
        });
    }

}
