/*
 * Shows the signed-in user's shipped parcels from the envoie_de_colis node in a list and lets the
 * user delete one parcel, delete all of them, or open tracking for one. onStart runs a one-shot
 * prefix query on identifiant_client, then either shows the empty-state label or binds a
 * FirebaseRecyclerAdapter to that same query; onStop releases the adapter. Each row is filled by
 * colisHolder, whose setters write French-prefixed labels, several of them into one shared view.
 * Multi-parcel rows fetch their sub-parcel types with extra reads. Tracking opens
 * SuivreColisSingle only when the parcel's recuperer and embarquer flags allow it.
 */
package com.syneza.gestiondecolis;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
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

import java.util.ArrayList;

public class SuivreMonColis extends AppCompatActivity {

    private FirebaseAuth mAuth;
    /**
     * mDatabase is the database root. envoiDatabase points at the envoie_de_colis node, whose
     * children are parcels keyed by their id, and every read and delete in this class goes through
     * it.
     */
    private DatabaseReference mDatabase,envoiDatabase,contenaireDatabase;

    /**
     * Set in onCreate only when a user is signed in and stays null otherwise, so each use is
     * guarded by a fresh getCurrentUser check.
     */
    private String userId;

    private RecyclerView mRecycler;

    /**
     * One dialog is reused by both the single-delete and delete-all flows. It is made
     * non-cancelable while a delete runs and is dismissed in each completion path.
     */
    private ProgressDialog mProgress;

    private ArrayList<String> colisListe;

    private int nombreColis;

    private ProgressBar progressBar;

    private TextView lblPasDeColis;

    /**
     * Created anew on every onStart that finds parcels and released in onStop. It stays null when
     * the user has no parcels or is signed out, which is why onStop checks it.
     */
    private FirebaseRecyclerAdapter<colis,colisHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suivre_mon_colis2);

        colisListe = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        envoiDatabase = mDatabase.child("envoie_de_colis");
        contenaireDatabase = mDatabase.child("trajet_colis");

        progressBar = findViewById(R.id.progressBarColis);

        lblPasDeColis = findViewById(R.id.lblPasDeColis);

        // Hidden until onStart knows whether there is anything to show; the progress bar stays
        // visible meanwhile.
        lblPasDeColis.setVisibility(View.GONE);

        if(mAuth.getCurrentUser() != null){

            userId = mAuth.getCurrentUser().getUid();

        }

        // Created with this activity as context and shown only while a delete is running.
        mProgress = new ProgressDialog(this);


        mRecycler = findViewById(R.id.recyclerViewSuivreMonColis);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is built here rather than in onCreate so that an adapter is attached each time
        // the activity becomes visible, matching the cleanup in onStop.
        if(mAuth.getCurrentUser() != null){

            // Parcels whose client id starts with the current user's id
            Query q = envoiDatabase.orderByChild("identifiant_client").startAt(userId).endAt(userId + "\uf88f");

            // This single read only decides between the empty label and the list. The rows
            // themselves come from the adapter's own listener on the same query q. The appended
            // character is the upper end of the range, so endAt covers every id that begins with
            // userId.
            q.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if(snapshot.exists())
                    {

                        lblPasDeColis.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        // Uses the FirebaseUI constructor that takes the model class, row layout,
                        // holder class and query. populateViewHolder is called for each row as it
                        // binds, and changes under the query, such as a deletion below, update the
                        // list.
                        adapter = new FirebaseRecyclerAdapter<colis, colisHolder>(colis.class, R.layout.suivre_mon_colis_single, colisHolder.class, q) {
                            @Override
                            protected void populateViewHolder(colisHolder colisHolder, final colis colis, int position) {
                                // The database key of the bound parcel, captured as final so this
                                // row's delete and tracking handlers act on it.
                                final String colisId = getRef(position).getKey();
                                final String type_generale = colis.getType_general();
                                // A recycled row may come from a fridge parcel, whose weight label was hidden
                                colisHolder.mView.findViewById(R.id.lblPoidsSuivreColis).setVisibility(View.VISIBLE);

                                // Only the two general types handled here get label text; a row
                                // with any other value only gets the click handlers set below.
                                if(type_generale.equals("Colis multiple"))
                                {

                                    int nombreDeColis = colis.getNombre_de_colis();
                                    final ArrayList<String> colisListe = new ArrayList<>();

                                    for(int i = 0;i< nombreDeColis;i++)
                                    {

                                        final int nombre = i + 1;

                                        // Each sub-parcel is a child named colis1, colis2 and so
                                        // on under the parcel. For example, with three sub-parcels
                                        // the loop reads colis1 to colis3. Each callback appends
                                        // its type_colis to the local list and redraws the label
                                        // with nombre set to its own index, so the label grows as
                                        // results arrive.
                                        envoiDatabase.child(colisId).child("colis"+(i+1)).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                colisListe.add(snapshot.child("type_colis").getValue().toString());


                                                colisHolder.setColis(colisListe,nombre);

                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    }

                                    colisHolder.setMoyenTransport(colis.getMoyent_transport());
                                    colisHolder.setTypeColisGeneral(colis.getType_general());
                                    colisHolder.setPrixTransport(String.valueOf(colis.getPrix_total()));
                                    colisHolder.setDestination(colis.getDestination());
                                    // nombreColis here is the activity field, which this class
                                    // never assigns, so it is 0 and this call writes only the list
                                    // header. The entries are filled in by the callbacks above
                                    // once their reads return.
                                    colisHolder.setColis(colisListe,nombreColis);
                                    // setNombreDeColis writes into the same label as setTypeColis,
                                    // so multi-parcel rows show the count where single rows show
                                    // the type.
                                    colisHolder.setNombreDeColis(String.valueOf(colis.getNombre_de_colis()));
                                    colisHolder.setHeureEnvoi(colis.getHeure_envoie());

                                }
                                else if(type_generale.equals("Colis unique")){

                                    final String type_colis = colis.getType_colis();

                                    colisHolder.setMoyenTransport(colis.getMoyent_transport());
                                    colisHolder.setTypeColisGeneral(colis.getType_general());
                                    colisHolder.setTypeColis(colis.getType_colis());
                                    colisHolder.setPrixTransport(String.valueOf(colis.getPrix_total()));
                                    colisHolder.setDestination(colis.getDestination());
                                    colisHolder.setHeureEnvoi(colis.getHeure_envoie());

                                    // The shared weight label shows a different value per type:
                                    // hidden for a fridge, the inch count for a flat TV, the
                                    // number of places for a mattress or sofa, and the weight in
                                    // kg otherwise. For example, a TV with nombre_de_pouce 55.0
                                    // shows 55 pouces after the int cast.
                                    switch (type_colis){
                                        case "Frigo":
                                            colisHolder.hideLblPoids();
                                            break;
                                        case "Téléviseur écran plat":
                                            colisHolder.setNombrePouce(String.valueOf((int) colis.getNombre_de_pouce()));
                                            break;
                                        case "Matelas, sommier ...":
                                            colisHolder.setNombrePlace(String.valueOf((int) colis.getNombre_place()));
                                            break;
                                        case "Canapé":
                                            colisHolder.setNombrePlace(String.valueOf((int) colis.getNombre_place()));
                                            break;
                                        default:
                                            colisHolder.setPoids(String.valueOf(colis.getPoids_du_colis()));
                                            break;
                                    }

                                }

                                // Deletion is confirmed in a dialog first. Removing the node
                                // alone, with no local list change, is enough because the adapter
                                // observes the query.
                                colisHolder.imgSupprimer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        AlertDialog alertDialog = new AlertDialog.Builder(SuivreMonColis.this).create();
                                        alertDialog.setMessage("Voulez-vous vraiment supprimer ce colis? Cette action est irréversible!");
                                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Supprimer", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                mProgress.setMessage("Suppression des colis en cours ...");
                                                mProgress.setCancelable(false);
                                                mProgress.show();

                                                // Removes the whole parcel node, including any
                                                // colisN children. The progress dialog is dismissed
                                                // on both success and failure.
                                                envoiDatabase.child(colisId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {

                                                        if(task.isSuccessful())
                                                        {

                                                            mProgress.dismiss();
                                                            Toast.makeText(getApplicationContext(),"Le colis à été supprimé!",Toast.LENGTH_LONG).show();
                                                        }
                                                        else {

                                                            mProgress.dismiss();
                                                            Toast.makeText(getApplicationContext(),"Une érreur s'est produite. Veuillez réesayer!",Toast.LENGTH_LONG).show();

                                                        }

                                                    }
                                                });

                                            }
                                        });

                                        alertDialog.show();



                                    }
                                });


                                // Reads the parcel fresh at click time instead of using the bound
                                // model, so the flags reflect the latest stored state.
                                colisHolder.btnSuivreCeColis.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        envoiDatabase.child(colisId).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                // Both flags must exist to go on; if either is
                                                // absent, the parcel is treated as not yet picked
                                                // up.
                                                if(snapshot.child("recuperer").exists() && snapshot.child("embarquer").exists())
                                                {
                                                    String recuperer = snapshot.child("recuperer").getValue().toString();
                                                    String embarquer = snapshot.child("embarquer").getValue().toString();

                                                    // A value of non on either flag blocks tracking with
                                                    // the not-embarked message, even when it is
                                                    // recuperer that is non.
                                                    if(recuperer.equals("non") || embarquer.equals("non"))
                                                    {

                                                        Toast.makeText(getApplicationContext(),"Ce colis n'a pas encore été embarqué!",Toast.LENGTH_LONG).show();


                                                    }
                                                    else {

                                                        // Stays empty unless embarquer is exactly oui. Any
                                                        // other value that is not non still opens the
                                                        // tracking screen, with an empty container number.
                                                        String numero_contenaire = "";

                                                        if(embarquer.equals("oui"))
                                                        {

                                                            numero_contenaire = snapshot.child("numero_contenaire").getValue().toString();

                                                        }

                                                        // SuivreColisSingle receives the embarquer flag, the
                                                        // container number and the parcel key as extras.
                                                        Intent intent = new Intent(SuivreMonColis.this, SuivreColisSingle.class);
                                                        intent.putExtra("embarquer",embarquer);
                                                        intent.putExtra("numeroContenaire",numero_contenaire);
                                                        intent.putExtra("colisKey",colisId);
                                                        startActivity(intent);

                                                    }
                                                }
                                                else {

                                                    Toast.makeText(getApplicationContext(),"Ce colis n'a pas encore été récupéré!",Toast.LENGTH_LONG).show();

                                                }

                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });






                                    }
                                });


                            }
                        };

                        mRecycler.setAdapter(adapter);

                    }
                    else {

                        // No matching parcels: the empty label is shown instead of a list and
                        // adapter stays null.
                        lblPasDeColis.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),"Une érreur s'est produite. Veuillez réesayer!",Toast.LENGTH_LONG).show();
                }
            });




        }
        else {

            // Signed out: the empty label is reused to ask the user to sign in.
            progressBar.setVisibility(View.GONE);
            lblPasDeColis.setVisibility(View.VISIBLE);
            lblPasDeColis.setText("Veuillez vous connecter!");
            Toast.makeText(getApplicationContext(),"Vous n'êtes actuellement pas connecté. Veuillez vous connecter!",Toast.LENGTH_LONG).show();

        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // cleanup removes the adapter's database listeners, so they stop running while the
        // activity is stopped.
        if(adapter != null){
            adapter.cleanup();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the delete-all item is handled here; every item, this one included, still falls
        // through to the superclass.
        if(item.getItemId() == R.id.supprimerTous)
        {

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage("Voulez-vous vraiment supprimer tous vos colis enregistré? Cette action est irréversible!");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Supprimer", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    mProgress.setMessage("Suppression des colis en cours ...");
                    mProgress.setCancelable(false);
                    mProgress.show();

                    // Repeats the same prefix query as onStart to find every parcel of this user.
                    envoiDatabase.orderByChild("identifiant_client").startAt(userId).endAt(userId + "\uf88f").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            for(DataSnapshot data : snapshot.getChildren())
                            {

                                // Each removal is started without waiting for it to finish. The
                                // progress dialog closes and the success message shows once all
                                // removals have been issued, not when they complete.
                                envoiDatabase.child(data.getKey()).removeValue();

                            }

                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(),"La suppression s'est terminée correctement!",Toast.LENGTH_LONG).show();

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(),"Une érreur s'est produite. Veuillez réesayer!",Toast.LENGTH_LONG).show();
                        }
                    });




                }
            });
            alertDialog.show();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // The menu is inflated inside the asynchronous callback, after this method has already
        // returned, and only if the user has at least one parcel. A signed-out user gets no menu
        // items from here.
        if(mAuth.getCurrentUser() != null) {

            // The delete menu is only shown once the user is known to have parcels
            envoiDatabase.orderByChild("identifiant_client").startAt(userId).endAt(userId + "\uf88f").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        getMenuInflater().inflate(R.menu.menu_delete, menu);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Holds one row view and its two clickable controls. Each setter looks up its TextView in that
     * row and writes a French prefix before the value.
     */
    public static class colisHolder extends RecyclerView.ViewHolder{

        View mView;
        ImageView imgSupprimer;
        Button btnSuivreCeColis;

        public colisHolder(@NonNull View itemView) {
            // The delete icon and tracking button are looked up once here so populateViewHolder
            // can attach listeners on each bind; the text labels are looked up on every setter
            // call.
            super(itemView);
            mView = itemView;
            btnSuivreCeColis = mView.findViewById(R.id.btnSuivreColis);
            imgSupprimer = mView.findViewById(R.id.imgSupprimerColisSuivreMonColis);
        }

        public void setMoyenTransport(String moyenTransport){
            TextView lblMoyenTransport = mView.findViewById(R.id.lblMoyenTransportSuivreColis);
            lblMoyenTransport.setText("Moyen de transport : "+ moyenTransport);
        }

        public void setTypeColis(String typeColis){
            TextView lblTypeColis = mView.findViewById(R.id.lblTypeColisSuivreColis);
            lblTypeColis.setText("Type de colis : "+ typeColis);
        }

        public void setNombreDeColis(String nombre){
            TextView lblTypeColis = mView.findViewById(R.id.lblTypeColisSuivreColis);
            lblTypeColis.setText("Nombre de colis : "+ nombre);
        }

        public void setTypeColisGeneral(String typeColisGenenral){
            TextView lblTypeColisGeneral = mView.findViewById(R.id.lblTypeGeneral);
            lblTypeColisGeneral.setText("Type général : "+ typeColisGenenral);
        }

        // Lists the first nombreColis entries, one per line, in the weight label
        public void setColis(ArrayList<String> colisListe, int nombreColis){

            TextView lblPoids = mView.findViewById(R.id.lblPoidsSuivreColis);
            lblPoids.setText("Liste des colis : \n");

            // For example, with nombreColis 3 and the list [Carton, Valise, Sac], the label reads
            // the header, then Carton, Valise and Sac on separate lines, with no newline after the
            // last. With 0, only the header remains. The list must hold at least nombreColis
            // items.
            for(int j= 0; j < nombreColis;j++)
            {
                if(j < nombreColis - 1)
                {
                    lblPoids.append(colisListe.get(j) + "\n");

                }else if(j == nombreColis-1){
                    lblPoids.append(colisListe.get(j));
                }
            }

        }

        /**
         * Paired with the reset to VISIBLE in populateViewHolder, since a recycled row keeps this
         * hidden state.
         */
        public void hideLblPoids(){

            TextView lblPoids =  mView.findViewById(R.id.lblPoidsSuivreColis);
            lblPoids.setVisibility(View.GONE);

        }

        /**
         * setPoids, setNombrePouce and setNombrePlace all write the same label as setColis, so
         * whichever runs last for a row decides what it shows.
         */
        public void setPoids(String poids){
            TextView lblPoids = mView.findViewById(R.id.lblPoidsSuivreColis);
            lblPoids.setText("Poids : "+ poids + "kg");
        }

        public void setPrixTransport(String prixTransport){
            TextView lblMontant = mView.findViewById(R.id.lblPrixTransportSuivreColis);
            lblMontant.setText("Prix total du transport : " + prixTransport + "€");
        }

        public void setNombrePouce(String nombrePouce){
            TextView lblPouce = mView.findViewById(R.id.lblPoidsSuivreColis);
            lblPouce.setText("Nombre de pouces : "+ nombrePouce + " pouces");
        }

        public void setNombrePlace(String nombrePlace){
            TextView lblNombrePlace = mView.findViewById(R.id.lblPoidsSuivreColis);
            lblNombrePlace.setText("Nombre de place : "+ nombrePlace);
        }

        public void setDestination(String destination){
            TextView lblDestination = mView.findViewById(R.id.lblDestinationSuivreColis);
            lblDestination.setText("Destination : "+ destination);
        }

        public void setHeureEnvoi(String heureEnvoi){
            TextView lblHeureEnvoi = mView.findViewById(R.id.lblDateEnvoiSuivreColis);
            lblHeureEnvoi.setText("Date d'envoie : "+heureEnvoi);
        }


    }
}
