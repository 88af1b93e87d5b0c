/*
 * Shows the signed-in user's vehicle shipment requests from the envoie_de_voiture node of Firebase
 * Realtime Database as a list of cards. Each onStart first runs a one-time read of the user's
 * query. That read decides between showing the list, an empty-list alert or a sign-in prompt, and
 * only when data exists does it build a FirebaseRecyclerAdapter on the same query. The adapter
 * binds each vehicule record into a vehiculeHolder, whose buttons and note follow the record's
 * etat, and onStop cleans that adapter up. Tapping the tracking button opens SuivreVehiculeSingle
 * only once the vehicle is marked as picked up.
 */
package com.syneza.gestiondecolis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class MesVoitureEnvoye extends AppCompatActivity {

    private RecyclerView mRecycler;

    private StorageReference mStorage;
    private StorageReference vehiculeStorage;

    private DatabaseReference mDatabase;
    private DatabaseReference voitureDatabase;

    private FirebaseAuth mAuth;

    /**
     * Stays null when nobody is signed in; otherwise it is refreshed from FirebaseAuth in both
     * onCreate and onStart.
     */
    private String userId;

    private ProgressBar progressBar;
    private TextView lblAlert;
    /**
     * Null until a start finds at least one matching record; each such start replaces it with a
     * new adapter, so onStop checks for null before cleanup.
     */
    private FirebaseRecyclerAdapter<vehicule, vehiculeHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_voiture_envoye);

        mAuth = FirebaseAuth.getInstance();

        // getCurrentUser returns null when no one is signed in, so the uid is only read under this
        // check.
        if (mAuth.getCurrentUser() != null) {
            userId = mAuth.getCurrentUser().getUid();
        }

        mRecycler = findViewById(R.id.recyclerVoiture);
        progressBar = findViewById(R.id.progressbarVoiture);
        lblAlert = findViewById(R.id.lblAlert); //Msg d'alerte et de verification
        mDatabase = FirebaseDatabase.getInstance().getReference();
        voitureDatabase = mDatabase.child("envoie_de_voiture");

        mStorage = FirebaseStorage.getInstance().getReference();
        vehiculeStorage = mStorage.child("documents_des_voitures");

        // Tells the RecyclerView that its own size does not depend on the adapter's content, so
        // item changes need not relayout the whole list.
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));


        // The alert stays hidden until onStart decides whether it is needed.
        lblAlert.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Put the screen into a loading state before the read; the callbacks below switch it to
        // its final state.
        lblAlert.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        mRecycler.setVisibility(View.VISIBLE);


        // Checked again on every start, since the user may sign in or out while the activity is
        // stopped.
        if (mAuth.getCurrentUser() != null) {
            userId = mAuth.getCurrentUser().getUid();
            // The range runs from userId to userId plus a very high character, so it matches every
            // user_id that begins with userId, not only exact matches.
            Query query = voitureDatabase.orderByChild("user_id").startAt(userId).endAt(userId+"\uf88f");


            // A single read rather than a live listener: it only decides whether any record
            // exists, and the adapter built below listens on the same query by itself.
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // exists() is false when no child falls in the user_id range, which leads to
                    // the alert branch.
                    if (dataSnapshot.exists()){

                        lblAlert.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        mRecycler.setVisibility(View.VISIBLE);


                        // FirebaseUI constructor taking the model class, the item layout, the
                        // holder class and the query; each child in the result is read as a
                        // vehicule and handed to populateViewHolder.
                        mAdapter = new FirebaseRecyclerAdapter<vehicule, vehiculeHolder>(
                                vehicule.class, R.layout.voiture_single, vehiculeHolder.class, query) {
                            @Override
                            protected void populateViewHolder(final vehiculeHolder holder, final vehicule model, int position) {

                                // Compared against three exact strings; only these lowercase
                                // spellings change the buttons and the note.
                                final String etat = model.getEtat();

                                holder.setInfo(model.getModele_de_voiture(), model.getDestination()
                                        ,String.valueOf(model.getPrix_Envoie()));

                                // Holders are reused, so each branch sets the visibility of all
                                // three buttons. A value matching no branch leaves them, and the
                                // note, as the holder's previous binding set them.
                                if (etat.equals("analyse en cours")){
                                    holder.hideBtnSuivreVehicule();
                                    holder.hideBtnChangerDocument();
                                    holder.hideBtnNousContacter();
                                    holder.setNB("NB : l'analyse de cette demande n'est pas encore terminée!");
                                }else if (etat.equals("aprouve")){
                                    holder.hideBtnChangerDocument();
                                    holder.showBtnSuivreVehicule();
                                    holder.hideBtnNousContacter();
                                    holder.setNB("NB : Votre demande d'envoi de véhicule à été approuvée!");
                                }else if(etat.equals("decline")){
                                    holder.hideBtnSuivreVehicule();
                                    holder.hideBtnChangerDocument();
                                    holder.showBtnNousCOntacter();
                                    holder.setNB("NB : l'analyse de cette demande à été décliné! Veuillez contacter Horizon Logistique pour connaitre les raisons.");
                                }

                                // Listeners are set again on every bind, so a reused holder acts
                                // on the model it now shows and not on the record it showed
                                // before.
                                holder.btnNousContacter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(MesVoitureEnvoye.this, NousContacter.class));
                                    }
                                });


                                holder.btnSuivreVehicule.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Only the exact string "oui" counts as picked up; any
                                        // other value shows the toast instead.
                                        if (model.getRecuperer().equals("oui")){

                                            Intent intent = new Intent(MesVoitureEnvoye.this, SuivreVehiculeSingle.class);
                                            // These keys, including the one with spaces, are the
                                            // names under which the receiving activity must look
                                            // up each value.
                                            intent.putExtra("numero de plaque", model.getNumero_plaque());
                                            intent.putExtra("embarquer", model.getEmbarquer());
                                            intent.putExtra("recuperer", model.getRecuperer());
                                            intent.putExtra("date_recuperation", model.getDate_recuperation());
                                            intent.putExtra("destination", model.getDestination());
                                            startActivity(intent);

                                        }else{
                                            Toast.makeText(getApplicationContext(), "Votre véhicule n'a pas encore été récupéré!", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                });

                            }
                        };
                        // The adapter is attached only here, after the one-time read found data;
                        // until then the RecyclerView has no adapter from this start.
                        mRecycler.setAdapter(mAdapter);
                    }else{
                        // Empty result: hide the spinner and the list and show the alert label.
                        progressBar.setVisibility(View.GONE);
                        lblAlert.setVisibility(View.VISIBLE);
                        mRecycler.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On a failed read only the spinner is hidden; the alert stays hidden and no
                    // adapter is attached by this start.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Une erreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                }
            });

        }else{
            // Signed out: no query runs, and the alert text is replaced with a sign-in prompt.
            progressBar.setVisibility(View.GONE);
            lblAlert.setVisibility(View.VISIBLE);
            lblAlert.setText("Veuillez vous connecter!");
            mRecycler.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The adapter of this start stops listening; the next onStart makes a new one.
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
    }



    /**
     * The adapter creates holders from vehiculeHolder.class, so the class is public and static and
     * has a constructor taking the item View.
     */
    public static class vehiculeHolder extends RecyclerView.ViewHolder{

        private View mView;
        /**
         * Private, but the enclosing activity reads btnSuivreVehicule and btnNousContacter
         * directly to attach click listeners, which Java allows for nested classes.
         */
        private Button btnChangerDocument;
        private Button btnSuivreVehicule;
        private Button btnNousContacter;

        public vehiculeHolder(View itemView) {
            super(itemView);
            mView = itemView;

            btnChangerDocument = mView.findViewById(R.id.btnChangerDocuments);
            btnSuivreVehicule = mView.findViewById(R.id.btnSuivreCeVehicule);
            btnNousContacter = mView.findViewById(R.id.btnNousCOntacter);
        }

        /**
         * Prefixes each value with its label; for example, an integer price of 250 passed through
         * String.valueOf is shown as "Prix du transport : 250€".
         */
        public void setInfo(String modele, String destination, String prixEnvoie){

            TextView mModeleVoiture = mView.findViewById(R.id.lblModeleVoitureSingle);
            TextView mDestinationVoiture = mView.findViewById(R.id.lblDestinationVoitureSingle);
            TextView mPrixVoiture = mView.findViewById(R.id.lblPrixTransportVoitureSingle);

            mModeleVoiture.setText("Modèle : "+modele);
            mDestinationVoiture.setText("Destination : "+destination);
            mPrixVoiture.setText("Prix du transport : "+prixEnvoie+"€");
        }


        /**
         * Each show and hide method looks its button up again in the item view. GONE takes the
         * button out of the layout instead of only making it invisible.
         */
        public void hideBtnChangerDocument(){
            Button btnChangerDocument = mView.findViewById(R.id.btnChangerDocuments);
            btnChangerDocument.setVisibility(View.GONE);
        }

        public void hideBtnSuivreVehicule(){
            Button btnSuivreVehicule = mView.findViewById(R.id.btnSuivreCeVehicule);
            btnSuivreVehicule.setVisibility(View.GONE);
        }

        public void showBtnChangerDocument(){
            Button btnChangerDocument = mView.findViewById(R.id.btnChangerDocuments);
            btnChangerDocument.setVisibility(View.VISIBLE);
        }

        public void showBtnSuivreVehicule(){
            Button btnSuivreVehicule = mView.findViewById(R.id.btnSuivreCeVehicule);
            btnSuivreVehicule.setVisibility(View.VISIBLE);
        }

        /**
         * Sets the note line under the card, which carries the message for the request's current
         * etat.
         */
        public void setNB(String msgNB){
            TextView lblNB = mView.findViewById(R.id.lblNB);
            lblNB.setText(msgNB);
        }

        public void showBtnNousCOntacter(){
            Button btnNousContacter = mView.findViewById(R.id.btnNousCOntacter);
            btnNousContacter.setVisibility(View.VISIBLE);
        }

        public void hideBtnNousContacter(){
            Button btnNousContacter = mView.findViewById(R.id.btnNousCOntacter);
            btnNousContacter.setVisibility(View.GONE);
        }

    }


}
