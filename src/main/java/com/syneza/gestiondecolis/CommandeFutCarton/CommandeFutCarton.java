/*
 * Shows the products passed in the intent, lets the user pick one slot and writes one Commande per
 * confirmation. onCreate reads the Produit list and fills the summary text and running total, then
 * fetchCrenauds loads the open slots into a three-column grid. The slot picked through
 * onCrenautSelected is held in crenaudChoisi. The confirm button reaches enregistrerCommande only
 * once a user is signed in and that field is set. produits, texteCommande and prixTotal are built
 * once in onCreate and reused unchanged by the save.
 */
package com.syneza.gestiondecolis.CommandeFutCarton;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.syneza.gestiondecolis.PlannifierEnlevement.EnlevementData;
import com.syneza.gestiondecolis.PlannifierEnlevement.ListeEnlevement.EnlevementAdapter;
import com.syneza.gestiondecolis.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Orders the futs and cartons received under "produits" for a free delivery slot of the next 7 days.
 */
public class CommandeFutCarton extends AppCompatActivity {

    private TextView lblProduits, lblPrixTotal;
    private RecyclerView recyclerView;
    private Button btnConfirmer;
    private ProgressDialog mProgress;

    private FirebaseAuth mAuth;
    private DatabaseReference commandeDatabase;

    /**
     * Rebuilt through Produit.CREATOR from the "produits" extra.
     */
    private ArrayList<Produit> produits;
    private List<Crenaud> crenauds;
    private Crenaud crenaudChoisi;
    /**
     * Sum of quantite x prix over all products; it is a double, so it prints with a decimal, e.g.
     * 15.0€.
     */
    private double prixTotal = 0;
    private String texteCommande = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commande_fut_carton);

        lblProduits = findViewById(R.id.lblProduitsCommande);
        lblPrixTotal = findViewById(R.id.lblPrixTotalCommande);
        recyclerView = findViewById(R.id.recyclerViewCrenaudCommande);
        btnConfirmer = findViewById(R.id.btnConfirmerCommande);

        mProgress = new ProgressDialog(this);
        mAuth = FirebaseAuth.getInstance();
        commandeDatabase = FirebaseDatabase.getInstance().getReference().child("CommandesFutsCartons");

        produits = getIntent().getParcelableArrayListExtra("produits");

        lblProduits.setText("Commande :");
        for(Produit produit : produits){
            lblProduits.append("\n"+produit.getQuantite()+" "+produit.getType()+"    ->     "+produit.getPrixTotal()+"€");
            // The separator is added only after the first item, so quantities 2 of A and 3 of B
            // give "2 x A, 3 x B" with no leading comma.
            texteCommande += (texteCommande.isEmpty() ? "" : ", ")+produit.getQuantite()+" x "+produit.getType();
            prixTotal += produit.getPrixTotal();
        }
        lblPrixTotal.setText("Prix total : "+prixTotal+"€");

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));

        fetchCrenauds();

        btnConfirmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-in is checked before the slot, so a signed-out user sees only the sign-in
                // message.
                if(mAuth.getCurrentUser() == null){
                    Toast.makeText(getApplicationContext(),"Veuillez vous connecter!",Toast.LENGTH_LONG).show();
                }else if(crenaudChoisi == null){
                    Toast.makeText(getApplicationContext(),"Veuillez choisir un crénaud de livraison!",Toast.LENGTH_LONG).show();
                }else{
                    enregistrerCommande();
                }
            }
        });
    }

    /**
     * The slots are those of EnlevementAdapter, less the slots of orders not yet delivered.
     */
    private void fetchCrenauds(){
        mProgress.setMessage("Récupération des crénauds disponibles...");
        mProgress.setCancelable(false);
        mProgress.show();

        // The adapter is built here with an empty list and used for getDates alone; the returned
        // list is then pruned in place below.
        crenauds = new EnlevementAdapter(new ArrayList<EnlevementData>(), this).getDates();

        // Only orders with livre false hold a slot, so delivered orders free theirs. The read is
        // one-shot, so orders placed afterwards are not taken into account until the screen loads
        // again.
        commandeDatabase.orderByChild("livre").equalTo(false).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for(DataSnapshot ds : dataSnapshot.getChildren()){
                    Commande commande = ds.getValue(Commande.class);
                    if(commande != null){
                        for(int i = 0; i < crenauds.size(); i++){
                            // A slot matches only when both its crenaud text and its date equal
                            // the order's, so the same time on another day stays free.
                            if(crenauds.get(i).getCrenaud().equals(commande.getCrenaud().getCrenaud()) &&
                                    crenauds.get(i).getDate().equals(commande.getCrenaud().getDate())){
                                // Breaking right after the removal leaves the loop before the
                                // shifted indices matter, and each order takes out at most one
                                // entry.
                                crenauds.remove(i);
                                break;
                            }
                        }
                    }
                }
                // The dialog is not cancelable, so it has to be dismissed on both outcomes or the
                // screen stays blocked.
                mProgress.dismiss();
                if(crenauds.isEmpty())
                    Toast.makeText(getApplicationContext(),"Aucun crénaud disponible au cours des 7 prochains jours!",Toast.LENGTH_LONG).show();
                recyclerView.setAdapter(new CrenaudAdapter(crenauds, CommandeFutCarton.this, 0));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // After a failed read the grid gets no adapter, so no slot can be chosen and
                // confirm keeps asking for one.
                mProgress.dismiss();
            }
        });
    }

    /**
     * Stores a fresh copy holding only date and crenaud, so the saved slot has selected false
     * whatever the tapped item shows.
     */
    public void onCrenautSelected(Crenaud crenaud, int position){
        crenaudChoisi = new Crenaud(crenaud.getDate(), crenaud.getCrenaud());
    }

    private void enregistrerCommande(){
        mProgress.setMessage("Enregistrement de votre commande...");
        mProgress.setCancelable(false);
        mProgress.show();

        // push() makes the key on the device before any write, so the same key can also go into
        // commandeId.
        DatabaseReference nouvelleCommande = commandeDatabase.push();
        // Submission time as day-month-year with 24-hour time, in the device's default time zone.
        String date = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());

        // The order starts unpaid and undelivered, so it blocks its slot at once for the next
        // fetchCrenauds.
        Commande commande = new Commande(nouvelleCommande.getKey(), mAuth.getCurrentUser().getUid(), produits, texteCommande,
                prixTotal, date, crenaudChoisi, "Paiement à la livraison", false, false);

        nouvelleCommande.setValue(commande).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                mProgress.dismiss();
                if(task.isSuccessful()){
                    Toast.makeText(getApplicationContext(),"Votre commande a été enregistrée!",Toast.LENGTH_LONG).show();
                    // Closing only on success keeps the screen and its data in place for another
                    // try after a failure.
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(),"Une erreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
