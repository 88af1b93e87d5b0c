/*
 * Lists the products under "produits" in a two-column grid, filters them by a prefix of
 * "type_general" chosen in a spinner, and lets a signed-in user put a product in a cart. onStart
 * and searchFonction each read once to choose between the grid and a message. Each then binds a
 * live FirebaseRecyclerAdapter to the whole node or to the prefix query, calling cleanup on the
 * adapter held in mAdapter before replacing it, and onStop cleans up the current one. Tapping an
 * image sends a one-item product list to CommandeFutCarton. The cart button calls addToBucket,
 * which writes the product under the user's id in "panier_des_produits".
 */
package com.syneza.gestiondecolis;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.squareup.picasso.Picasso;
import com.syneza.gestiondecolis.CommandeFutCarton.CommandeFutCarton;
import com.syneza.gestiondecolis.CommandeFutCarton.ListeCommande.ListeCommande;
import com.syneza.gestiondecolis.CommandeFutCarton.Produit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoutiqueGoomsaya extends AppCompatActivity {

    private RecyclerView mRecycler;
    /**
     * The adapter bound to the grid, null until the first load finds products; cleanup is called
     * on it before each swap and in onStop.
     */
    private FirebaseRecyclerAdapter<produit, produitHolder> mAdapter;
    private FirebaseAuth mAuth;
    private ProgressBar progressBar;
    private ProgressDialog mProgress;
    private TextView lblAlert;

    private boolean addPanierProcess = false;

    /**
     * All three references come from one root; panierDatabase is written by addToBucket.
     */
    private DatabaseReference mDatabase,panierDatabase, produitDatabase;

    /**
     * Set in onCreate when someone is signed in, and overwritten from the current user in
     * addToBucket before each write.
     */
    private String userId;
    private Spinner spinnerSearch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boutique_goomsaya);

        //Referencing recycler view
        mRecycler = findViewById(R.id.recyclerViewBoutique);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        //Referencing Progress bar
        progressBar = findViewById(R.id.progressBarBoutique);

        lblAlert = findViewById(R.id.lblPasDeProduit);


        //Firebase Authentification
        mAuth = FirebaseAuth.getInstance();

        //Database de reference
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // This shop reads and writes nodes of its own, while reusing the produit_single row
        // layout.
        produitDatabase = mDatabase.child("produits");
        panierDatabase = mDatabase.child("panier_des_produits");


        //Progression de dialog
        mProgress = new ProgressDialog(this);

        //Spinner de recherche d'un produit
        spinnerSearch = findViewById(R.id.spinnerSearch);
        // Entries come from the produit array; the selected text is used as the search prefix,
        // except for the "Tous les produits" entry checked below.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,R.array.produit,R.layout.layout_spinner_text);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerSearch.setAdapter(spinnerAdapter);
        spinnerSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();
                // The match is on exact text, so the array must contain this string unchanged;
                // selecting it reloads the unfiltered list through onStart. Android also reports
                // the initial selection once the spinner is laid out, so a load may follow the one
                // onStart started.
                if(selectedItem.equals("Tous les produits")){
                    onStart();
                }else{
                    searchFonction(selectedItem);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if(mAuth.getCurrentUser() != null) {
            userId = mAuth.getCurrentUser().getUid();
        }


        //Hide alert text view and show progress bar
        lblAlert.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    //Fonction de recherche de produit
    protected void searchFonction(String searchString) {

        Query search = produitDatabase.orderByChild("type_general").startAt(searchString).endAt(searchString + "\uf8ff");

        progressBar.setVisibility(View.VISIBLE);
        lblAlert.setVisibility(View.GONE);
        search.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // An empty result hides the grid and shows the alert, so a previous list never
                // stays under the message.
                if(dataSnapshot.exists()){
                    mRecycler.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    lblAlert.setVisibility(View.GONE);
                    FirebaseRecyclerAdapter<produit, produitHolder> firebaseRecyclerAdapter2 = new FirebaseRecyclerAdapter<produit, produitHolder>
                            (produit.class, R.layout.produit_single, produitHolder.class, search) {
                        @Override
                        protected void populateViewHolder(produitHolder viewHolder, produit model, int position) {
                            final String produitKey = getRef(position).getKey();

                            viewHolder.setTypeProduit(model.getType());
                            // prix is stored as a string and must parse as a number.
                            // Double.parseDouble throws NumberFormatException for text such as ""
                            // or "12,5" and NullPointerException for null, and that happens while
                            // the row is being bound.
                            viewHolder.setProductPrice(Double.parseDouble(model.getPrix()));
                            viewHolder.setProduitImage(model.getDownload_url());
                            viewHolder.imgProduct.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Built on tap from the model captured for this row, so a
                                    // direct order always holds exactly this one product.
                                    List<Produit> produtisList = new ArrayList<>();
                                    // The price is parsed again from the model rather than read
                                    // back from the label, so the label's text format plays no
                                    // part.
                                    produtisList.add(new Produit(produitKey,model.getType(),model.getDownload_url(),1,Double.parseDouble(model.getPrix())));
                                    Intent intent = new Intent(BoutiqueGoomsaya.this, CommandeFutCarton.class);
                                    // The cast is needed because putParcelableArrayListExtra takes
                                    // an ArrayList; produtisList is created as an ArrayList above,
                                    // so the cast holds at runtime.
                                    intent.putParcelableArrayListExtra("produits", (ArrayList<? extends Parcelable>) produtisList);
                                    startActivity(intent);

                                }
                            });

                            // Passes this row's model and key to addToBucket, which only writes
                            // when a user is signed in.
                            viewHolder.btnAjouterAuPanier.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addToBucket(model, produitKey);
                                }
                            });
                        }
                    };
                    // The list it replaces stops listening.
                    if (mAdapter != null) mAdapter.cleanup();
                    mAdapter = firebaseRecyclerAdapter2;
                    mRecycler.setAdapter(firebaseRecyclerAdapter2);
                }else{

                    mRecycler.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    lblAlert.setText("Aucun produit correspondant!");
                    lblAlert.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Erreur lors du chargement des produits, veuillez réessayer!",Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        progressBar.setVisibility(View.VISIBLE);
        lblAlert.setVisibility(View.GONE);
        produitDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Same existence check as the search path, but over the whole produits node.
                if(dataSnapshot.exists()){

                    mRecycler.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    lblAlert.setVisibility(View.GONE);
                    FirebaseRecyclerAdapter<produit, produitHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<produit, produitHolder>
                            (produit.class, R.layout.produit_single, produitHolder.class,produitDatabase) {
                        @Override
                        protected void populateViewHolder(produitHolder viewHolder, produit model, int position) {
                            final String produitKey = getRef(position).getKey();

                            viewHolder.setTypeProduit(model.getType());
                            // The same parsing rule as in the search rows applies: a non-numeric
                            // prix fails while the row is bound.
                            viewHolder.setProductPrice(Double.parseDouble(model.getPrix()));
                            viewHolder.setProduitImage(model.getDownload_url());
                            viewHolder.imgProduct.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List<Produit> produtisList = new ArrayList<>();
                                    produtisList.add(new Produit(produitKey,model.getType(),model.getDownload_url(),1,Double.parseDouble(model.getPrix())));
                                    Intent intent = new Intent(BoutiqueGoomsaya.this, CommandeFutCarton.class);
                                    intent.putParcelableArrayListExtra("produits", (ArrayList<? extends Parcelable>) produtisList);
                                    startActivity(intent);

                                }
                            });

                            viewHolder.btnAjouterAuPanier.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addToBucket(model, produitKey);
                                }
                            });
                        }
                    };
                    // Cleans up the previous adapter, including one built by a search, before the
                    // full list takes over.
                    if (mAdapter != null) mAdapter.cleanup();
                    mAdapter = firebaseRecyclerAdapter;
                    mRecycler.setAdapter(firebaseRecyclerAdapter);
                }else{

                    mRecycler.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    lblAlert.setVisibility(View.VISIBLE);
                    lblAlert.setText("Aucun produit disponible pour l'instant!");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Erreur lors du chargement des produits, veuillez réessayer!",Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * The list stops listening while the screen is hidden; onStart builds a new one on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mAdapter != null) mAdapter.cleanup();
    }

    /**
     * Stores one cart entry at panier_des_produits/{userId}/{produitKey}. setValue replaces that
     * node whole, so adding a product that is already in the cart resets quantite to 1 and
     * prixTotal to the unit price instead of adding to them.
     */
    public void addToBucket(produit produit, String produitKey){

        // Without a signed-in user nothing is written, and only the toast in the else branch is
        // shown.
        if(mAuth.getCurrentUser() != null) {
            mProgress.setMessage("Ajout en cours...");
            // Not cancelable, so the user can't dismiss it before the write completes; onComplete
            // dismisses it on success and on failure alike.
            mProgress.setCancelable(false);
            mProgress.show();
            // The user may have signed in after this screen was created.
            userId = mAuth.getCurrentUser().getUid();

            Map<String, Object> panierData = new HashMap<>();
            panierData.put("download_url", produit.getDownload_url());
            // prixTotal is stored as a number and prix_unitaire keeps the original string: for
            // prix "12.5" the entry holds 12.5 and "12.5". With quantite fixed at 1, the total
            // equals the unit price.
            panierData.put("prixTotal", Double.parseDouble(produit.getPrix()));
            panierData.put("prix_unitaire", produit.getPrix());
            panierData.put("quantite", 1);
            panierData.put("type", produit.getType());
            // The product key is stored both as the child's name and as produit_id inside the
            // entry.
            panierData.put("produit_id", produitKey);
            panierData.put("type_general", produit.getType_general());

            panierDatabase.child(userId).child(produitKey).setValue(panierData)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            mProgress.dismiss();
                            // The task fails when the database rejects the write, for example
                            // because of its security rules; both outcomes end with a toast.
                            if (task.isSuccessful()){
                                Toast.makeText(getApplicationContext(), "Le produit à été ajouté à votre panier!",Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(getApplicationContext(), "Erreur lors de l'ajout du produit, veuillez réessayer!",Toast.LENGTH_LONG).show();

                            }
                        }
                    });

        }else{
            Toast.makeText(getApplicationContext(), "Veuillez vous connecter avant de pouvoir ajouter à votre panier!",Toast.LENGTH_LONG).show();

        }
    }

    /**
     * One grid cell; the image view and the button are looked up once here, and the labels on each
     * setter call.
     */
    public static class produitHolder extends RecyclerView.ViewHolder{
        View mView;
        private Button btnAjouterAuPanier;
        private TextView lblPrixProduit;
        ImageView imgProduct;


        public produitHolder(View itemView) {
            super(itemView);

            mView = itemView;

            imgProduct = mView.findViewById(R.id.imgProduitBoutique);
            btnAjouterAuPanier = mView.findViewById(R.id.btnAjouterAuPanier);
        }

        public void setTypeProduit(String type){

            TextView lblTypeProduit = mView.findViewById(R.id.lblTypeProduitBoutique);
            lblTypeProduit.setText(type);
        }

        /**
         * Uses GONE, so the hidden price label also gives up its space in the cell.
         */
        public void hidePrixProduit(){

            TextView lblPrixProduit = mView.findViewById(R.id.lblPrixProduitBoutique);
            lblPrixProduit.setVisibility(View.GONE);

        }

        public void setProductPrice(double prix){

            TextView lblPrixProduit = mView.findViewById(R.id.lblPrixProduitBoutique);
            // The double is concatenated as Java prints it: 12.5 gives "12.5 €" and 1500 gives
            // "1500.0 €".
            lblPrixProduit.setText(prix+" €");
        }

        public void setProduitImage(String image){
            ImageView imgProduit = mView.findViewById(R.id.imgProduitBoutique);
            // fit() makes Picasso scale the image to the view's measured size.
            Picasso.get().load(image).fit().into(imgProduit);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_boutique, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Opens the same cart screen as the e-commerce shop, but passes "boutiqueGoomsaya" as
        // typeBoutique where that shop passes "boutiqueECommerce".
        if(item.getItemId() == R.id.monPanierProduit){
            startActivity(new Intent(BoutiqueGoomsaya.this, PanierCartonFut.class).putExtra("typeBoutique", "boutiqueGoomsaya"));
        }

        // The checks are independent, and each case still reaches the superclass call, whose
        // result is returned.
        if(item.getItemId() == R.id.mesCommandes){
            startActivity(new Intent(BoutiqueGoomsaya.this, ListeCommande.class));
        }


        return super.onOptionsItemSelected(item);
    }
}
