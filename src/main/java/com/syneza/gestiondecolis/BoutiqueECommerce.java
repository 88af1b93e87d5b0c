/*
 * Lists the products under "produit_e_commerce" in a two-column grid and lets the user narrow them
 * by category with a spinner. onStart reads the whole node once, only to choose between the grid
 * and a "no product" message. It then binds a FirebaseRecyclerAdapter that keeps listening to that
 * node, and searchFonction does the same against a prefix query on "categorie". Both paths call
 * cleanup on the adapter held in mAdapter before replacing it, and onStop cleans up the current
 * one. Tapping a product image opens VoirProduit with that product's key, and the options menu
 * opens other shop screens.
 */
package com.syneza.gestiondecolis;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class BoutiqueECommerce extends AppCompatActivity {

    private RecyclerView mRecycler;
    /**
     * The adapter currently bound to the grid, or null until the first load finds products; it is
     * kept so the next swap and onStop can call cleanup on it.
     */
    private FirebaseRecyclerAdapter<produit, produitHolder> mAdapter;
    private FirebaseAuth mAuth;
    private ProgressBar progressBar;
    private ProgressDialog mProgress;
    private TextView lblAlert;

    private boolean addPanierProcess = false;

    /**
     * mDatabase is the database root; produitDatabase and panierDatabase are its children, set in
     * onCreate.
     */
    private DatabaseReference mDatabase,panierDatabase, produitDatabase;

    private String userId;
    private Spinner spinnerCategorie;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boutique_ecommerce);

        //Referencing recycler view
        mRecycler = findViewById(R.id.recyclerViewBoutique);
        mRecycler.setHasFixedSize(true);
        // Two product cells per row.
        mRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        //Referencing Progress bar
        progressBar = findViewById(R.id.progressBarBoutique);

        lblAlert = findViewById(R.id.lblPasDeProduit);


        //Firebase Authentification
        mAuth = FirebaseAuth.getInstance();

        //Database de reference
        mDatabase = FirebaseDatabase.getInstance().getReference();
        produitDatabase = mDatabase.child("produit_e_commerce");
        panierDatabase = mDatabase.child("panier_e_commerce");

        //Spinner de recherche d'un produit
        spinnerCategorie = findViewById(R.id.spinnerCategorieBoutiqueECommerce);
        // Entries come from the search_produit_e_commerce array; the selected entry's text is used
        // unchanged as the search prefix.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,R.array.search_produit_e_commerce,R.layout.layout_spinner_text);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerCategorie.setAdapter(spinnerAdapter);
        spinnerCategorie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();
                // "Tous les produits" is matched by exact text, so it must equal the array entry
                // character for character; selecting it reloads the unfiltered list through
                // onStart instead of searching. Android also reports the initial selection once
                // the spinner is laid out, so a load may run right after the one onStart started.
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

        //Progression de dialog
        mProgress = new ProgressDialog(this);

        // userId stays null when nobody is signed in; it is read only here.
        if(mAuth.getCurrentUser() != null) {
            userId = mAuth.getCurrentUser().getUid();
        }


        //Hide alert text view and show progress bar
        lblAlert.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }


    protected void searchFonction(String searchString) {

        Query search = produitDatabase.orderByChild("categorie").startAt(searchString).endAt(searchString + "\uf8ff");

        progressBar.setVisibility(View.VISIBLE);
        lblAlert.setVisibility(View.GONE);
        // The single read only decides whether anything matched; the adapter created below does
        // its own live listening on the same query.
        search.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    mRecycler.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    lblAlert.setVisibility(View.GONE);
                    // Rows come from the query itself, so products edited into or out of the
                    // category appear or vanish while the grid is shown.
                    FirebaseRecyclerAdapter<produit, produitHolder> firebaseRecyclerAdapter2 = new FirebaseRecyclerAdapter<produit, produitHolder>
                            (produit.class, R.layout.produit_single, produitHolder.class, search) {
                        @Override
                        protected void populateViewHolder(produitHolder viewHolder, produit model, int position) {
                            // getRef(position) is the database child behind this row; its key is
                            // captured as final for the click handler, so the intent carries the
                            // key of the row that was bound.
                            final String produitKey = getRef(position).getKey();
                            viewHolder.setNomProduit(model.getNom());
                            viewHolder.setPrixProduit(model.getPrix());
                            viewHolder.setProduitImage(model.getDownload_url1());

                            viewHolder.imgProduct.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent voirProduitIntent = new Intent(BoutiqueECommerce.this, VoirProduit.class);
                                    voirProduitIntent.putExtra("produitKey", produitKey);
                                    // The typeBoutique extra here is "boutiqueECommerce", the same
                                    // value the cart menu entry sends.
                                    voirProduitIntent.putExtra("typeBoutique", "boutiqueECommerce");
                                    startActivity(voirProduitIntent);
                                }
                            });
                        }
                    };
                    // The list it replaces stops listening.
                    if (mAdapter != null) mAdapter.cleanup();
                    mAdapter = firebaseRecyclerAdapter2;
                    mRecycler.setAdapter(firebaseRecyclerAdapter2);
                }else{

                    // Hiding the grid keeps the results of an earlier search from staying visible
                    // under the message.
                    mRecycler.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    lblAlert.setText("Aucun produit correspondant!");
                    lblAlert.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // After a failed read only the progress bar changes; the grid and the alert keep
                // whatever state they had before.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Erreur lors du chargement des produits, veuillez réessayer!",Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to the screen, which is needed because onStop cleaned up the
        // adapter. The spinner's current category is not reapplied, so the grid shows all products
        // again even if a category is still selected.
        progressBar.setVisibility(View.VISIBLE);
        lblAlert.setVisibility(View.GONE);
        produitDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){

                    mRecycler.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    lblAlert.setVisibility(View.GONE);
                    FirebaseRecyclerAdapter<produit, produitHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<produit, produitHolder>
                            (produit.class, R.layout.produit_single, produitHolder.class,produitDatabase) {
                        @Override
                        protected void populateViewHolder(produitHolder viewHolder, produit model, int position) {
                            final String produitKey = getRef(position).getKey();
                            viewHolder.setNomProduit(model.getNom());
                            viewHolder.setPrixProduit(model.getPrix());
                            viewHolder.setProduitImage(model.getDownload_url1());

                            viewHolder.imgProduct.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent voirProduitIntent = new Intent(BoutiqueECommerce.this, VoirProduit.class);
                                    voirProduitIntent.putExtra("produitKey", produitKey);
                                    voirProduitIntent.putExtra("typeBoutique", "boutiqueECommerce");
                                    startActivity(voirProduitIntent);
                                }
                            });

                            // In this shop the add-to-cart button is hidden on every row.
                            viewHolder.btnAjouterAuPanier.setVisibility(View.GONE);

                            viewHolder.btnAjouterAuPanier.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        }
                    };
                    // Same swap as in searchFonction: cleanup on the old adapter, including one
                    // built by a search, before it is replaced.
                    if (mAdapter != null) mAdapter.cleanup();
                    mAdapter = firebaseRecyclerAdapter;
                    mRecycler.setAdapter(firebaseRecyclerAdapter);
                }else{

                    mRecycler.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    lblAlert.setVisibility(View.VISIBLE);
                    lblAlert.setText("Aucun produit disponible pour le moment!");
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
     * Holds one grid cell; the image view and the button are cached at construction, while the
     * name and price setters look up their labels on each call.
     */
    public static class produitHolder extends RecyclerView.ViewHolder{
        View mView;
        ImageView imgProduct;
        Button btnAjouterAuPanier;


        public produitHolder(View itemView) {
            super(itemView);

            mView = itemView;

            imgProduct = mView.findViewById(R.id.imgProduitBoutique);
            btnAjouterAuPanier = mView.findViewById(R.id.btnAjouterAuPanier);

        }

        public void setNomProduit(String nom){

            TextView lblNomProduit = mView.findViewById(R.id.lblTypeProduitBoutique);
            lblNomProduit.setText(nom);
        }

        public void setPrixProduit(String prix){

            TextView lblPrixProduit = mView.findViewById(R.id.lblPrixProduitBoutique);
            // The price string is shown unchanged with the currency appended, e.g. "2500" becomes
            // "2500 FCFA".
            lblPrixProduit.setText(prix+" FCFA");
        }

        public void setProduitImage(String image){
            ImageView imgProduit = mView.findViewById(R.id.imgProduitBoutique);
            // fit() makes Picasso scale the image to the ImageView's measured size.
            Picasso.get().load(image).fit().into(imgProduit);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_e_commerce, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Each menu id opens one screen; the checks are independent, and every case still reaches
        // the superclass call, whose result is returned.
        if(item.getItemId() == R.id.monPanierProduit){
            // The cart screen is also opened by the other shop, which passes "boutiqueGoomsaya" as
            // typeBoutique where this one passes "boutiqueECommerce".
            startActivity(new Intent(BoutiqueECommerce.this, PanierCartonFut.class).putExtra("typeBoutique", "boutiqueECommerce"));
        }

        if(item.getItemId() == R.id.publierUnProduit){
            startActivity(new Intent(BoutiqueECommerce.this, PublierUnProduit.class));
        }

        if(item.getItemId() == R.id.mesProduits){
            startActivity(new Intent(BoutiqueECommerce.this, MesProduits.class));
        }

        if(item.getItemId() == R.id.mesCommandes){
            startActivity(new Intent(BoutiqueECommerce.this, MesCommandes.class));
        }


        return super.onOptionsItemSelected(item);
    }

}
