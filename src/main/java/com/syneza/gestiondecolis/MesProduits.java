/*
 * Lists the signed-in user's published products in a two-column grid each time the screen starts.
 * onStart first runs the user_id query once to choose between the grid and an empty-list message.
 * Only when results exist does it build a FirebaseRecyclerAdapter on that same query, which fills
 * the cells from produit objects. A signed-out user gets a message and no query is run.
 */
package com.syneza.gestiondecolis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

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

/**
 * The signed-in user's products under "produit_e_commerce" (user_id as PublierUnProduit writes
 * it). Tapping a product opens GenererCodeRabais for it.
 */
public class MesProduits extends AppCompatActivity {

    private RecyclerView mRecycler;
    private ProgressBar progressBar;
    private TextView lblAlert;
    private FirebaseAuth mAuth;
    private DatabaseReference produitDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_produits);

        mRecycler = findViewById(R.id.recyclerViewMesProduits);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        progressBar = findViewById(R.id.progressBarMesProduits);
        lblAlert = findViewById(R.id.lblAlertMesProduits);

        mAuth = FirebaseAuth.getInstance();
        produitDatabase = FirebaseDatabase.getInstance().getReference().child("produit_e_commerce");

        // Starting state until the query in onStart answers: spinner shown, message hidden.
        lblAlert.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Checked in onStart rather than onCreate, so a user who signs in elsewhere and comes back
        // sees the list.
        if (mAuth.getCurrentUser() == null){
            progressBar.setVisibility(View.GONE);
            mRecycler.setVisibility(View.GONE);
            lblAlert.setVisibility(View.VISIBLE);
            lblAlert.setText("Veuillez vous connecter!");
            return;
        }

        // Matches products whose user_id child equals the current uid; final because the adapter
        // below uses it.
        final Query query = produitDatabase.orderByChild("user_id").equalTo(mAuth.getCurrentUser().getUid());
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                progressBar.setVisibility(View.GONE);
                // exists() is false when no product matches, which selects the empty-list message.
                if (dataSnapshot.exists()){
                    mRecycler.setVisibility(View.VISIBLE);
                    lblAlert.setVisibility(View.GONE);
                    // Reuses the holder from BoutiqueECommerce and the produit_single layout. This
                    // adapter binds each cell in populateViewHolder from the class, layout, holder
                    // and query passed here.
                    FirebaseRecyclerAdapter<produit, BoutiqueECommerce.produitHolder> adapter = new FirebaseRecyclerAdapter<produit, BoutiqueECommerce.produitHolder>
                            (produit.class, R.layout.produit_single, BoutiqueECommerce.produitHolder.class, query) {
                        @Override
                        protected void populateViewHolder(BoutiqueECommerce.produitHolder viewHolder, produit model, int position) {
                            // The product's key under produit_e_commerce, passed to
                            // GenererCodeRabais as productId.
                            final String produitKey = getRef(position).getKey();
                            viewHolder.setNomProduit(model.getNom());
                            viewHolder.setPrixProduit(model.getPrix());
                            viewHolder.setProduitImage(model.getDownload_url1());
                            // The add-to-cart button of the shared holder is hidden on this
                            // screen.
                            viewHolder.btnAjouterAuPanier.setVisibility(View.GONE);
                            viewHolder.imgProduct.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(MesProduits.this, GenererCodeRabais.class).putExtra("productId", produitKey));
                                }
                            });
                        }
                    };
                    // Each onStart that finds results builds a new adapter and replaces the
                    // previous one.
                    mRecycler.setAdapter(adapter);
                }else{
                    mRecycler.setVisibility(View.GONE);
                    lblAlert.setVisibility(View.VISIBLE);
                    lblAlert.setText("Vous n'avez publié aucun produit pour l'instant!");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
