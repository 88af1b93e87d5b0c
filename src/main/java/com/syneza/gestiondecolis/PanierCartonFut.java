/*
 * Cart screen for the signed-in user, backed by the Firebase Realtime Database. The typeBoutique
 * extra picks the cart node and the currency suffix. A live listener on the user's node rebuilds
 * produitsDuPanier and produitPrixTotal side by side, sums prixTotal, and toggles the list, the
 * alert label and the order button. The inline adapter renders rows from those two lists, and each
 * row's delete icon removes its database entry, which the listener then reflects. The order button
 * either passes the cart as Produit objects to CommandeFutCarton or, for other shops, writes one
 * order through commanderToutECommerce.
 */
package com.syneza.gestiondecolis;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.firebase.database.ValueEventListener;
import com.syneza.gestiondecolis.CommandeFutCarton.CommandeFutCarton;
import com.syneza.gestiondecolis.CommandeFutCarton.Produit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PanierCartonFut extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private DatabaseReference panierProduitDatabase;
    private DatabaseReference mDatabase;
    private RecyclerView mRecycler;
    private Button btnCommanderTout;
    /**
     * Holds line prices as stored text, index-aligned with produitsDuPanier: entry i's price is
     * produitPrixTotal.get(i).
     */
    private ArrayList<String> produitPrixTotal;
    private TextView lblAlert;
    private ProgressBar progressBar;
    /**
     * One dialog is shared by row deletion and order saving; both make it non-cancelable and
     * dismiss it in their completion callbacks.
     */
    ProgressDialog mProgress;
    /**
     * userId is set only when a user is signed in. Deletion and ordering read it, and both are
     * reachable only after the listener has filled the cart.
     */
    private String typeBoutique, userId, devise;
    private ArrayList<DataSnapshot> produitsDuPanier;
    /**
     * Sum of every entry's prixTotal, reset and recomputed on each onDataChange.
     */
    private double prixTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panier_carton_fut);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        typeBoutique = getIntent().getStringExtra("typeBoutique");
        // Cart entries are read under the "panier_e_commerce" child of the database root, or
        // under "panier_des_produits" for the Goomsaya shop.
        panierProduitDatabase = mDatabase.child("panier_e_commerce");
        devise = " FCFA";
        if ("boutiqueGoomsaya".equals(typeBoutique)){
            panierProduitDatabase = mDatabase.child("panier_des_produits");
            devise = " €";
        }

        mRecycler = findViewById(R.id.recyclerViewPanierProduit);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        btnCommanderTout = findViewById(R.id.btnEnregistrerLesColisDuPanier);
        progressBar = findViewById(R.id.progressBar);
        lblAlert = findViewById(R.id.lblAlert);
        lblAlert.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        mProgress = new ProgressDialog(this);
        produitPrixTotal = new ArrayList<String>();
        // Stays disabled until the first snapshot shows a non-empty cart.
        btnCommanderTout.setEnabled(false);

        produitsDuPanier = new ArrayList<>();
        mRecycler.setAdapter(new RecyclerView.Adapter<produitPanierHolder>() {
            @NonNull
            @Override
            public produitPanierHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflated with attachToRoot false because the RecyclerView adds the row itself.
                return new produitPanierHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.panier_single, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull produitPanierHolder holder, int position) {
                // Declared final so the delete click handler keeps this row's snapshot and key
                // after the list is rebuilt.
                final DataSnapshot produit = produitsDuPanier.get(position);
                // Goomsaya entries are named by "type", e-commerce entries by "nom".
                String nom = produit.hasChild("nom") ? produit.child("nom").getValue().toString() : String.valueOf(produit.child("type").getValue());
                // String.valueOf turns a missing quantite into the text null instead of throwing.
                // The price comes from the parallel list at the same position.
                holder.setInfo(nom, String.valueOf(produit.child("quantite").getValue()), produitPrixTotal.get(position) + devise);
                holder.btnSupprimer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgress.setMessage("Suppression en cours ...");
                        mProgress.setCancelable(false);
                        mProgress.show();
                        // Only the database entry is removed here. The local list is left alone
                        // because the value listener fires with the updated cart and rebuilds the
                        // rows, the total and the button.
                        panierProduitDatabase.child(userId).child(produit.getKey()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                mProgress.dismiss();
                                if (task.isSuccessful()){
                                    Toast.makeText(getApplicationContext(), "Le produit à été retiré de votre panier!", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public int getItemCount() {
                return produitsDuPanier.size();
            }
        });

        // When signed out, no listener is attached and userId stays null, so the list and the
        // button are hidden and stay hidden on this screen.
        if (mAuth.getCurrentUser() == null){
            progressBar.setVisibility(View.GONE);
            lblAlert.setVisibility(View.VISIBLE);
            lblAlert.setText("Veuillez vous connecter!");
            btnCommanderTout.setVisibility(View.GONE);
            mRecycler.setVisibility(View.GONE);
        }else{
            userId = mAuth.getCurrentUser().getUid();
            // Live listener: the list, the total and the empty message follow every change of the cart.
            panierProduitDatabase.child(userId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    progressBar.setVisibility(View.GONE);
                    // Each callback delivers the whole cart node, so both lists and the total are
                    // cleared first; otherwise entries would repeat after every change.
                    produitsDuPanier.clear();
                    produitPrixTotal.clear();
                    prixTotal = 0;
                    for (DataSnapshot produit : dataSnapshot.getChildren()){
                        produitsDuPanier.add(produit);
                        produitPrixTotal.add(produit.child("prixTotal").getValue().toString());
                        // Each entry needs a prixTotal child whose text parses as a double.
                        // Example: entries of 1500 and 2500 give prixTotal 4000.0, and the button
                        // reads "Commander tout (total : 4000.0 FCFA)" because a double prints
                        // with its decimal part.
                        prixTotal = prixTotal + Double.parseDouble(produit.child("prixTotal").getValue().toString());
                    }
                    // An empty or missing cart node has no children, so this branch also covers a
                    // user who never added anything.
                    if (produitsDuPanier.isEmpty()){
                        lblAlert.setVisibility(View.VISIBLE);
                        lblAlert.setText("Votre panier est vide!");
                        mRecycler.setVisibility(View.GONE);
                        btnCommanderTout.setVisibility(View.GONE);
                        btnCommanderTout.setEnabled(false);
                    }else{
                        lblAlert.setVisibility(View.GONE);
                        mRecycler.setVisibility(View.VISIBLE);
                        btnCommanderTout.setVisibility(View.VISIBLE);
                        btnCommanderTout.setEnabled(true);
                        btnCommanderTout.setText("Commander tout (total : " + prixTotal + devise + ")");
                    }
                    // Called only after both lists are rebuilt, so onBindViewHolder never sees
                    // them at different lengths.
                    mRecycler.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

        btnCommanderTout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // boutiqueGoomsaya carts go to CommandeFutCarton for ordering; any other
                // typeBoutique, including none, saves the order directly.
                if ("boutiqueGoomsaya".equals(typeBoutique)){
                    // Same list BoutiqueGoomsaya builds for one product, here with every cart entry.
                    ArrayList<Produit> produits = new ArrayList<>();
                    for (DataSnapshot produit : produitsDuPanier){
                        // quantite must be whole-number text for Integer.parseInt ("3" works,
                        // "3.5" throws NumberFormatException), and prix_unitaire must parse as a
                        // double.
                        produits.add(new Produit(produit.getKey(), (String) produit.child("type").getValue(), (String) produit.child("download_url").getValue(),
                                Integer.parseInt(produit.child("quantite").getValue().toString()), Double.parseDouble(produit.child("prix_unitaire").getValue().toString())));
                    }
                    Intent intent = new Intent(PanierCartonFut.this, CommandeFutCarton.class);
                    intent.putParcelableArrayListExtra("produits", produits);
                    startActivity(intent);
                }else{
                    commanderToutECommerce();
                }
            }
        });

    }

    /**
     * Writes one order for the whole cart under commandes_des_produits_e_commerce, in the shape
     * MesCommandes reads (nombre_de_produit, produit1..produitN, prix_total), where it can be paid.
     */
    private void commanderToutECommerce(){
        // The dialog is non-cancelable so it stays up while the user read and the order write are
        // still running.
        mProgress.setMessage("Enregistrement de votre commande ...");
        mProgress.setCancelable(false);
        mProgress.show();
        // A one-time read of users/userId copies the owner's name, number and address into the
        // order as they stand at that moment.
        mDatabase.child("users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Map<String, Object> commande = new HashMap<>();
                // The owner name is nom, a space, then prenom; a missing child appears as null in
                // the text.
                commande.put("proprietaire", dataSnapshot.child("nom").getValue() + " " + dataSnapshot.child("prenom").getValue());
                commande.put("numero_proprietaire", dataSnapshot.child("numero").getValue());
                commande.put("adresse_proprietaire", dataSnapshot.child("adresse").getValue());
                commande.put("statut_payement", "non_paye");
                commande.put("user_id", userId);
                commande.put("boutique", "Boutique E-commerce");
                // Products are stored as produit1 to produitN, numbered from 1, with
                // nombre_de_produit set to N so a reader knows how many keys to look up. Example:
                // a two-entry cart gives nombre_de_produit 2, produit1 and produit2.
                commande.put("nombre_de_produit", produitsDuPanier.size());
                for (int i = 0; i < produitsDuPanier.size(); i++){
                    Map<String, Object> produitCommande = new HashMap<>();
                    // Reads only nom, which e-commerce cart entries carry. The line price is the
                    // stored text from the parallel list.
                    produitCommande.put("nom", produitsDuPanier.get(i).child("nom").getValue());
                    produitCommande.put("prixTotal", produitPrixTotal.get(i));
                    commande.put("produit" + (i + 1), produitCommande);
                }
                // Stored as text, for example "4000.0", like the per-product prixTotal strings.
                commande.put("prix_total", String.valueOf(prixTotal));
                // Formatted in the device's default time zone and locale at the moment the user
                // data arrives.
                commande.put("date", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
                // push() creates a new child with a generated key, so each order is a separate
                // record and earlier orders are kept.
                mDatabase.child("commandes_des_produits_e_commerce").push().setValue(commande).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        mProgress.dismiss();
                        if (task.isSuccessful()){
                            Toast.makeText(getApplicationContext(), "Votre commande à été enregistrée! Vous pouvez la payer dans vos commandes.", Toast.LENGTH_LONG).show();
                            // On success the user is taken to MesCommandes; on failure the screen
                            // stays open so the button can be pressed again.
                            startActivity(new Intent(PanierCartonFut.this, MesCommandes.class));
                        }else{
                            Toast.makeText(getApplicationContext(), "Une érreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // If the user read is cancelled, only the dialog is closed and no order is
                // written.
                mProgress.dismiss();
            }
        });
    }

    /**
     * One cart entry in a panier_single row: name, quantity and line price, and the delete icon.
     */
    public static class produitPanierHolder extends RecyclerView.ViewHolder{
        View mView;
        ImageView btnSupprimer;

        /**
         * Hides the date label of the shared panier_single layout, because this screen never fills
         * it.
         */
        public produitPanierHolder(View itemView){
            super(itemView);
            mView = itemView;
            btnSupprimer = mView.findViewById(R.id.imgSupprimerColisPanier);
            mView.findViewById(R.id.lblDateAjoutAuPanier).setVisibility(View.GONE);
        }

        /**
         * Views are looked up on each call, and each text gets a French label prefix; prix already
         * carries the currency suffix.
         */
        public void setInfo(String nom, String quantite, String prix){
            ((TextView) mView.findViewById(R.id.lblTypeColisPanier)).setText("Produit : " + nom);
            ((TextView) mView.findViewById(R.id.lblPoidsColisPanier)).setText("Quantité : " + quantite);
            ((TextView) mView.findViewById(R.id.lblPrixTransportPanier)).setText("Prix : " + prix);
        }
    }
}
