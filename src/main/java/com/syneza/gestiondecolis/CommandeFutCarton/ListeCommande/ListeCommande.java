/*
 * Screen listing the signed-in user's orders from the CommandesFutsCartons node. They are filtered
 * by a spinner status choice and by an optional delivery-date range typed as dd-MM-yyyy.
 * fetchCommandes runs on every spinner selection and on the apply button. It reads the user's
 * orders once, keeps those that pass both filters in the commandes list, and installs a new
 * CommandeAdapter over that same list. CommandeAdapter calls removeCommande after a confirmed
 * delete. Each change installs a new adapter instead of notifying the current one.
 */
package com.syneza.gestiondecolis.CommandeFutCarton.ListeCommande;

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
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.syneza.gestiondecolis.CommandeFutCarton.Commande;
import com.syneza.gestiondecolis.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ListeCommande extends AppCompatActivity {


    private Button btnEnregistrerFiltre;
    private EditText txtDateDebut, txtDateFin;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private List<Commande> commandes;

    private Spinner spCommandeFiltre;

    private DatabaseReference mDatabase, commandeDatabase;
    private FirebaseAuth mAuth;
    private String userId;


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

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        commandeDatabase = mDatabase.child("CommandesFutsCartons");


        // finish() does not end onCreate, so without a signed-in user the rest of the setup still
        // runs and userId stays null.
        if(mAuth.getCurrentUser() != null){
            userId = mAuth.getUid();
        }else{
            Toast.makeText(getApplicationContext(),"Veuillez vous connecter!",Toast.LENGTH_LONG).show();
            finish();
        }

        commandes = new ArrayList<Commande>();

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.filtrer_commande, android.R.layout.simple_dropdown_item_1line);

        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        spCommandeFiltre.setAdapter(adapter);

        // A Spinner reports its initial selection once after layout, which triggers the first
        // fetch; onCreate does not load anything directly.
        spCommandeFiltre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                fetchCommandes();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnEnregistrerFiltre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fetchCommandes();

            }
        });

    }


    public void fetchCommandes(){

        // The list is cleared before the asynchronous read. The callback clears it again, so two
        // pending reads do not both append, then refills this same instance.
        commandes.clear();


        // Hidden while loading; it becomes visible again only when the filtered list is non-empty.
        recyclerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Read when the request is made, so the callback filters with that choice; the date
        // fields, by contrast, are read inside the callback when the data arrives.
        final int filtre = spCommandeFiltre.getSelectedItemPosition();

        // Filters on the userId child server-side. Every date branch below also compares
        // getUserId() with userId before keeping an order.
        Query query = commandeDatabase.orderByChild("userId").equalTo(userId);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                commandes.clear();

                if(dataSnapshot.exists()){


                    for(DataSnapshot d : dataSnapshot.getChildren()){

                        Commande commande = d.getValue(Commande.class);

                        if(commande != null && correspondAuFiltre(commande, filtre)){



                                // Four cases, depending on which date fields are filled. With only
                                // a start date, slot dates on or after the start are kept. With
                                // only an end date, dates on or before the end are kept. With
                                // both, the inclusive range between them is kept, and with
                                // neither, every date is kept. For example, with start and end set
                                // to the same day, only slots on that exact day pass, because each
                                // bound is inclusive.
                                if (!txtDateDebut.getText().toString().isEmpty() && txtDateFin.getText().toString().isEmpty()) {

                                    try {

                                        // after() is strict, so the equals test makes the start
                                        // day inclusive; both dates parse to midnight, so same-day
                                        // values compare equal.
                                        if ((new SimpleDateFormat("dd-MM-yyyy").parse(commande.getCrenaud().getDate()).after(new SimpleDateFormat("dd-MM-yyyy").parse(txtDateDebut.getText().toString().trim())) || new SimpleDateFormat("dd-MM-yyyy").parse(commande.getCrenaud().getDate()).equals(new SimpleDateFormat("dd-MM-yyyy").parse(txtDateDebut.getText().toString().trim()))) && commande.getUserId().equals(userId)) {

                                            commandes.add(commande);
                                        }

                                    } catch (ParseException e) {
                                        // A date that cannot be parsed as dd-MM-yyyy skips only
                                        // this order; the loop goes on with the next child.
                                        e.printStackTrace();
                                    }


                                } else if (txtDateDebut.getText().toString().isEmpty() && !txtDateFin.getText().toString().isEmpty()) {

                                    try {

                                        // Mirrors the start-only case: before() is strict, and
                                        // equals makes the end day inclusive.
                                        if ((new SimpleDateFormat("dd-MM-yyyy").parse(commande.getCrenaud().getDate()).before(new SimpleDateFormat("dd-MM-yyyy").parse(txtDateFin.getText().toString().trim())) || new SimpleDateFormat("dd-MM-yyyy").parse(commande.getCrenaud().getDate()).equals(new SimpleDateFormat("dd-MM-yyyy").parse(txtDateFin.getText().toString().trim()))) && commande.getUserId().equals(userId)) {

                                            commandes.add(commande);

                                        }

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }


                                }else if(!txtDateDebut.getText().toString().isEmpty() && !txtDateFin.getText().toString().isEmpty()){

                                    try {

                                        // Both bounds are applied together, each inclusive by the
                                        // same after/before-or-equals pattern.
                                        if ((new SimpleDateFormat("dd-MM-yyyy").parse(commande.getCrenaud().getDate()).after(new SimpleDateFormat("dd-MM-yyyy").parse(txtDateDebut.getText().toString().trim())) || new SimpleDateFormat("dd-MM-yyyy").parse(commande.getCrenaud().getDate()).equals(new SimpleDateFormat("dd-MM-yyyy").parse(txtDateDebut.getText().toString().trim()))) && (new SimpleDateFormat("dd-MM-yyyy").parse(commande.getCrenaud().getDate()).before(new SimpleDateFormat("dd-MM-yyyy").parse(txtDateFin.getText().toString().trim())) || new SimpleDateFormat("dd-MM-yyyy").parse(commande.getCrenaud().getDate()).equals(new SimpleDateFormat("dd-MM-yyyy").parse(txtDateFin.getText().toString().trim()))) && commande.getUserId().equals(userId)) {

                                            commandes.add(commande);

                                        }

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                }else if(txtDateDebut.getText().toString().isEmpty() && txtDateFin.getText().toString().isEmpty()){

                                    if (commande.getUserId().equals(userId)) {

                                        commandes.add(commande);

                                    }

                                }


                        }


                    }

                    // A new adapter is installed over the refilled list instead of notifying the
                    // old one.
                    if(!commandes.isEmpty()){

                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        CommandeAdapter adapter = new CommandeAdapter(commandes,ListeCommande.this);
                        recyclerView.setAdapter(adapter);


                    }else{
                        progressBar.setVisibility(View.GONE);
                        // The recycler stays invisible here, so rows from an earlier fetch are not
                        // shown under the message.
                        Toast.makeText(getApplicationContext(),"Aucune commande enregistrée avec les critères choisit!.",Toast.LENGTH_LONG).show();
                    }

                }else{
                    // No children matched the query: shows the same message as when the filters
                    // reject every order.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),"Aucune commande enregistrée avec les critères choisit!.",Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // After a cancelled read the recycler also stays invisible, so no list is shown.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"Une erreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Maps spinner positions to status tests: 1 keeps paid, 2 unpaid, 3 delivered and 4
     * not-delivered orders; position 0 or any other value keeps every order.
     */
    private boolean correspondAuFiltre(Commande commande, int filtre){

        switch(filtre){
            case 1:
                return commande.isPayer();
            case 2:
                return !commande.isPayer();
            case 3:
                return commande.isLivre();
            case 4:
                return !commande.isLivre();
            default:
                return true;
        }

    }


    /**
     * Called by CommandeAdapter after a confirmed delete. The position indexes this list, which is
     * the same list the current adapter shows.
     */
    public void removeCommande(int position){

        commandes.remove(position);

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        CommandeAdapter adapter = new CommandeAdapter(commandes,ListeCommande.this);
        recyclerView.setAdapter(adapter);

    }

    /**
     * add(position, …) shifts the entry at that index and all later ones down by one. A position
     * equal to the list's size appends, and anything larger throws IndexOutOfBoundsException.
     */
    public void updateCommande(int position, Commande commande){

        commandes.add(position, commande);

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        CommandeAdapter adapter = new CommandeAdapter(commandes,ListeCommande.this);
        recyclerView.setAdapter(adapter);

    }
}
