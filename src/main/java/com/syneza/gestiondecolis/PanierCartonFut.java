package com.syneza.gestiondecolis;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

/**
 * Cart screen. It opens in a loading state: spinner shown, alert hidden and the order-all button
 * disabled.
 */
public class PanierCartonFut extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private DatabaseReference panierProduitDatabase;
    private DatabaseReference mDatabse;
    private RecyclerView mRecycler;
    private Button btnCommanderTout;
    private ArrayList<String> produitPrixTotal;
    private TextView lblAlert;
    private ProgressBar progressBar;
    ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panier_carton_fut);
        mAuth = FirebaseAuth.getInstance();
        mDatabse = FirebaseDatabase.getInstance().getReference();
        // Cart entries are read under the "panier_e_commerce" child of the database root.
        panierProduitDatabase = mDatabse.child("panier_e_commerce");

        mRecycler = findViewById(R.id.recyclerViewPanierProduit);
        // Item changes do not resize the list view itself, so it can skip a full relayout when
        // items change.
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        btnCommanderTout = findViewById(R.id.btnEnregistrerLesColisDuPanier);
        progressBar = findViewById(R.id.progressBar);
        lblAlert = findViewById(R.id.lblAlert);
        lblAlert.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        mProgress = new ProgressDialog(this);
        produitPrixTotal = new ArrayList<String>();
        // Ordering starts disabled so it cannot be tapped before the cart is displayed.
        btnCommanderTout.setEnabled(false);

    }
}
