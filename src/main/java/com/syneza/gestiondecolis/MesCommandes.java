/*
 * Shows the signed-in user's orders from the commandes_des_produits_e_commerce node in a list and
 * lets each order be paid, checked or deleted. onCreate sets up views and the database node, and
 * onStart runs one read to choose between the list and a message. When orders exist, onStart
 * builds a FirebaseRecyclerAdapter whose populateViewHolder binds each row and attaches three
 * click handlers. Verifying a payment runs four async steps in order: authenticate, look up the
 * transaction, set its status to "OK", then write "paye" on the order. The fields prixTotalAPaye
 * and dialog1 are shared by every row and are overwritten on each click.
 */
package com.syneza.gestiondecolis;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.squareup.picasso.Picasso;
import com.syneza.gestiondecolis.payement.MPAY.APIMPAY;
import com.syneza.gestiondecolis.payement.MPAY.AuthenticateBodyParams;
import com.syneza.gestiondecolis.payement.MPAY.AuthenticationResponse;
import com.syneza.gestiondecolis.payement.MPAY.ClientMPAY;
import com.syneza.gestiondecolis.payement.MPAY.InformationPayement;
import com.syneza.gestiondecolis.payement.MPAY.PayementRecherche;
import com.syneza.gestiondecolis.payement.MPAY.Statut;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onCreate must run before onStart, because onStart reads mAuth, commandesDatabase and userId.
 * onStop releases the adapter that onStart built.
 */
public class MesCommandes extends AppCompatActivity {

    private RecyclerView mRecycler;
    /**
     * One progress dialog is shared by transaction checks and deletions, so only one of them shows
     * at a time.
     */
    private ProgressDialog mProgress;
    private TextView lblAlert;
    private ProgressBar progressBar;

    /**
     * Price of the order last clicked with the pay or verify button, kept as a string and parsed
     * to double where needed. The dialer handlers read it later, so it holds the price of
     * whichever row was clicked last.
     */
    private String prixTotalAPaye;

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    private DatabaseReference commandesDatabase;
    /**
     * Set only in onCreate, and only if a user is signed in at that moment. onStart checks the
     * current user again before using it in the query.
     */
    private String userId;

    //String pour l'autentification
    private String accessKey;
    /**
     * Basic auth header built from accessKey by getEncodedAccessKey. It is reused for both MPAY
     * calls that follow authentication.
     */
    private String encodedAccessKey;
    //Code pour le payement
    private static final int CODE = 32;
    /**
     * Payment-mode dialog from the most recent pay click. It is a field so that onActivityResult
     * can dismiss it when the dialer returns.
     */
    private AlertDialog dialog1;
    /**
     * Created only when the query in onStart finds orders, so it stays null otherwise, and onStop
     * checks for that.
     */
    private FirebaseRecyclerAdapter<commandes, commandesHolder> adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_commandes);

        mProgress = new ProgressDialog(this);
        mRecycler = findViewById(R.id.recyclerViewMesCommandes);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager( new LinearLayoutManager(this));
        lblAlert = findViewById(R.id.lblAlertMesCommandes);
        progressBar = findViewById(R.id.progressBarMesCommandes);

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Every read, write and delete in this activity goes through this node, keyed by order id.
        commandesDatabase = mDatabase.child("commandes_des_produits_e_commerce");

        //Debut de l'activité
        progressBar.setVisibility(View.VISIBLE);
        mRecycler.setVisibility(View.GONE);
        lblAlert.setVisibility(View.GONE);

        if (mAuth.getCurrentUser() != null)
            userId = mAuth.getCurrentUser().getUid();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the dialer launch carries CODE, and it starts from inside dialog1, so the dialog
        // exists when this runs. resultCode is not checked: any return from the dialer closes the
        // dialog.
        if (requestCode == CODE){
            dialog1.dismiss();
        }
    }

    /**
     * Builds an HTTP Basic header with the access key as user name and an empty password. For
     * example, "abc" becomes "abc:", which Base64-encodes to "YWJjOg==", giving "Basic YWJjOg==".
     * NO_WRAP keeps the encoded text on one line, as a header value needs. If UTF-8 encoding
     * throws, data stays the empty array set on the line below.
     */
    public String getEncodedAccessKey(String accessKey) {
        byte data[] = new byte[0];
        try {
            data = (accessKey + ":").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * transactionID is what the user typed, montantAdtendu is the expected price as a string, and
     * commandeID is the order key written on success. Each step runs inside the previous step's
     * callback, so a step starts only after the one before it has answered. Every error path shown
     * dismisses mProgress and shows a Toast.
     */
    public void verifierTransaction(final String transactionID, final String montantAdtendu, final String commandeID){

        mProgress.setMessage("Vérification de la transaction en cours ...");
        mProgress.setCancelable(false);
        // The dialog cannot be cancelled, so the screen stays blocked until one of the callbacks
        // below dismisses it.
        mProgress.show();

        //On commence par s'identifier
        final APIMPAY clienMPAY = new ClientMPAY().getClient();

        AuthenticateBodyParams bodyParams = new AuthenticateBodyParams("compte@mpay.example", "YOUR_MPAY_PASSWORD");
        clienMPAY.authenticate(bodyParams).enqueue(new Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
                AuthenticationResponse authResponse = response.body();

                // Only HTTP 200 counts as a successful login. Every other code falls to the
                // "Erreur d'authentification!" branch.
                if (response.code() == 200){
                    accessKey = authResponse.getAccessKey();
                    encodedAccessKey = getEncodedAccessKey(accessKey);

                    // recherche de la transaction
                    clienMPAY.recherchePayement(encodedAccessKey, new PayementRecherche(transactionID, "Pending")).enqueue(new Callback<InformationPayement>() {
                        @Override
                        public void onResponse(Call<InformationPayement> call, Response<InformationPayement> response) {
                            if (response.isSuccessful()){
                                InformationPayement payement = response.body();
                                String stringMontant = String.valueOf(payement.getAmount());

                                // Both sides are parsed as doubles, so different formatting of the
                                // same value, such as "1500" and "1500.0", still compares equal.
                                // Any difference in amount goes to the mismatch message, and no
                                // status is changed.
                                if (Double.parseDouble(montantAdtendu) == Double.parseDouble(stringMontant)) {
                                    // The provider's numeric payment id, not the typed transaction
                                    // id, is what the status change needs.
                                    int intID = payement.getId();

                                    //Modification du statut du payement
                                    clienMPAY.modficationStatut(encodedAccessKey, new Statut(intID, "OK")).enqueue(new Callback<Void>() {
                                        @Override
                                        public void onResponse(Call<Void> call, Response<Void> response) {
                                            if (response.isSuccessful()){

                                                final DatabaseReference commandeIDDatabase = commandesDatabase.child(commandeID);

                                                //Enregistrement du payement dans la BDD
                                                commandeIDDatabase.child("statut_payement").setValue("paye").addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()){
                                                            mProgress.dismiss();
                                                            Toast.makeText(getApplicationContext(), "Votre transaction à été vérifiée et le payement à été éffectué!", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        @Override
                                        public void onFailure(Call<Void> call, Throwable t) {

                                        }
                                    });
                                }
                                else {
                                    // Amount mismatch: the provider's payment is left as it is,
                                    // and the order is not marked.
                                    String msg = "Lors de votre transaction, vous avez spécifier un montant différent de celui requis. Veuillez nous contacter pour regler ce genre de problèmes!!";
                                    mProgress.dismiss();
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                // A non-2xx search response is reported as "no transaction found
                                // yet", with a prompt to try again later.
                                String msg = "Aucune transaction avec cet identifiant trouvée. Cela peut être du au fait que le message n'est pas encore arrivé à notre niveau! Veuillez réessayer plustard.";
                                mProgress.dismiss();
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<InformationPayement> call, Throwable t) {
                            // Network or parsing failure of the search call.
                            String msg = "Transaction inexistante!";
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else {
                    String msg = "Erreur d'authentification!";
                    mProgress.dismiss();
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
                // The login request itself failed, for example because the network could not be
                // reached.
                String msg = "Authentification echouée!";
                mProgress.dismiss();
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mAuth.getCurrentUser() != null){
            // Range query on user_id. It starts at userId and ends at userId followed by one fixed
            // character, so orders whose user_id equals userId fall in the range.
            final Query query = commandesDatabase.orderByChild("user_id").startAt(userId).endAt(userId + "\uf88f");
            // A one-time read, used only to choose between the list and the empty message. The
            // adapter built below keeps its own listener on the same query.
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()){
                        //Définissons l'adapteur pour Firebase
                        progressBar.setVisibility(View.GONE);
                        mRecycler.setVisibility(View.VISIBLE);
                        lblAlert.setVisibility(View.GONE);

                        // Uses the FirebaseUI constructor that takes model class, row layout,
                        // holder class and query. populateViewHolder is then called for each row
                        // with the deserialized commandes model.
                        adapter = new FirebaseRecyclerAdapter<commandes, commandesHolder>(
                                commandes.class,
                                R.layout.commandes_single,
                                commandesHolder.class,
                                query
                        ) {
                            @Override
                            protected void populateViewHolder(final commandesHolder viewHolder, final commandes model, int position) {
                                // Key of this row's order node. The reads, deletion and payment
                                // check below all address the order through this key.
                                final String commandeKey = getRef(position).getKey();

                                // Filled by the listener below, then handed to
                                // setInfoProduitPanier. A fresh pair is created for each bind, so
                                // products from other rows never mix in.
                                final ArrayList<String> nomProduit = new ArrayList<>();
                                final ArrayList<String> prixProduit = new ArrayList<>();
                                // Re-reads the whole order node because the produitN children and
                                // nombre_de_produit are read from the snapshot, not from the
                                // model.
                                commandesDatabase.child(commandeKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // A row is filled only when boutique equals "Boutique
                                        // E-commerce". For any other order, the text, image and
                                        // payment views are not updated by this listener.
                                        if(dataSnapshot.exists() && dataSnapshot.child("boutique").getValue().toString().equals("Boutique E-commerce")) {
                                            // Cart orders carry nombre_de_produit; single-product
                                            // orders do not, and use the model's nom, prix and
                                            // download_url instead.
                                            if (dataSnapshot.child("nombre_de_produit").exists()) {//si la commande est de type produit_en_panier
                                                int numberOfProduits = Integer.parseInt(dataSnapshot.child("nombre_de_produit").getValue().toString());

                                                // Children are numbered from 1. With
                                                // nombre_de_produit = 3, the loop reads produit1,
                                                // produit2 and produit3, taking nom and prixTotal
                                                // from each, in that order.
                                                for (int i = 0; i < numberOfProduits; i++) {
                                                    nomProduit.add(dataSnapshot.child("produit" + (i + 1)).child("nom").getValue().toString());
                                                    prixProduit.add(dataSnapshot.child("produit" + (i + 1)).child("prixTotal").getValue().toString());
                                                }
                                                //Nous remplissons le layout avec la fonction setInfoProduitPanier()
                                                viewHolder.setInfoProduitPanier(nomProduit, prixProduit, model.getPrix_total());
                                            } else {
                                                //Nous remplissons le layout avec la fonction setInfoProduitSimple()
                                                viewHolder.setInfoProduitSimple(model.getNom(), model.getPrix(), model.getDownload_url());
                                            }

                                            // Any value other than "paye" shows the payment
                                            // controls again. This matters because holders are
                                            // recycled and may have been switched to the paid
                                            // state for another order.
                                            if (model.getStatut_payement().equals("paye")) {
                                                viewHolder.payementSolde();
                                            } else {
                                                viewHolder.payementNonSolde();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                    }
                                });

                                //Action du boutton pour verifier le payement
                                viewHolder.imgVerifierTransaction.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Read at click time, so the check uses whatever the field
                                        // holds when the image is tapped.
                                        final String transactionId = viewHolder.txtTransactionId.getText().toString();
                                        //Recherche du prix selon le type de commande (panier ou produit simple)
                                        commandesDatabase.child(commandeKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                //Sauvegarde du prix total en fonction du type de commande
                                                if (dataSnapshot.child("nombre_de_produit").exists()) {
                                                    prixTotalAPaye = model.getPrix_total();
                                                } else {
                                                    prixTotalAPaye = model.getPrix();
                                                }

                                                // An empty id stops here with a field error, and no
                                                // network call is made.
                                                if (transactionId.isEmpty()){
                                                    viewHolder.txtTransactionId.setError("Veuillez renseigner l'identifiant de la transaction!");
                                                    viewHolder.txtTransactionId.requestFocus();
                                                }
                                                else {
                                                    verifierTransaction(transactionId, prixTotalAPaye, commandeKey);
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                            }
                                        });
                                    }
                                });

                                //Suppression de la commande
                                viewHolder.btnSupprimerCommande.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Asks for confirmation first. Only the positive button
                                        // deletes anything.
                                        AlertDialog dialog = new AlertDialog.Builder(MesCommandes.this).create();
                                        dialog.setMessage("Voullez-vous vraiment supprimer cette commande? Cette action est irréversible!");
                                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Supprimer", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                mProgress.setMessage("Suppression de la commande en cours ...");
                                                mProgress.setCancelable(false);
                                                mProgress.show();

                                                // Removes the whole order node, including its
                                                // produitN children and payment status. Success and
                                                // failure each dismiss the progress dialog and show
                                                // their own Toast.
                                                commandesDatabase.child(commandeKey).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()){
                                                            mProgress.dismiss();
                                                            Toast.makeText(getApplicationContext(), "La commande à été supprimée avec succès", Toast.LENGTH_LONG).show();
                                                        }
                                                        else {
                                                            mProgress.dismiss();
                                                            Toast.makeText(getApplicationContext(), "Une érreur s'est produite. Veuillez réessayer!", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        dialog.show();
                                    }
                                });

                                //Action du boutton pour payer
                                viewHolder.imgPayer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Same cart or single-product price choice as the verify
                                        // handler. It is stored in prixTotalAPaye before the
                                        // dialog exists, so the dialer handlers read this row's
                                        // price.
                                        commandesDatabase.child(commandeKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                //Sauvegarde du prix total en fonction du type de commande
                                                if (dataSnapshot.child("nombre_de_produit").exists()) {
                                                    prixTotalAPaye = model.getPrix_total();
                                                } else {
                                                    prixTotalAPaye = model.getPrix();
                                                }

                                                //Création du modal pour choisir le mode de payement
                                                dialog1 = new AlertDialog.Builder(MesCommandes.this).create();
                                                dialog1.setTitle("Mode de payement");
                                                LayoutInflater inflater = LayoutInflater.from(MesCommandes.this);
                                                // Inflated with a null parent because the view is
                                                // handed to the dialog through setView, not attached
                                                // to a parent here.
                                                View modePayement = inflater.inflate(R.layout.activity_payer, null);
                                                dialog1.setView(modePayement);

                                                //Récupération des layouts
                                                final ImageView imgMobicash = modePayement.findViewById(R.id.imgMobicash);
                                                final ImageView imgOrangeMoney = modePayement.findViewById(R.id.imgOrangeMoney);

                                                //Chargement des images
                                                Picasso.get().load(R.drawable.mobicash_venega).centerCrop().fit().into(imgMobicash);
                                                Picasso.get().load(R.drawable.orange_money).centerCrop().fit().into(imgOrangeMoney);

                                                Button btnAnnuler = modePayement.findViewById(R.id.btnAnnulerAchet);

                                                //Proprieté des images
                                                //imgMobicash : ouverture du composeur avec le code USSD de payement
                                                imgMobicash.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // "#" is percent-encoded as "%23". Left raw in a
                                                        // tel: URI, it would start a fragment and be cut off
                                                        // before reaching the dialer.
                                                        String dieseEncode = Uri.encode("#");
                                                        // The price is truncated to an integer before it is
                                                        // added. For example, "2500.75" gives "*2500", and
                                                        // the full URI becomes
                                                        // "tel:*555*2*1*70000001*2500%23".
                                                        String montant = "*" + (int) (Double.parseDouble(prixTotalAPaye));
                                                        String uriAppel = "tel:" + "*555*2*1*70000001" + montant + dieseEncode;
                                                        // ACTION_DIAL only fills in the dialer. The user
                                                        // still has to place the call, so no call permission
                                                        // is needed.
                                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                                        intent.setData(Uri.parse(uriAppel));
                                                        // Started for a result with CODE, so that returning
                                                        // from the dialer closes dialog1 in
                                                        // onActivityResult.
                                                        startActivityForResult(intent, CODE);
                                                    }
                                                });
                                                //imgOrangeMoney : ouverture du composeur avec le code USSD de payement
                                                imgOrangeMoney.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String dieseEncode = Uri.encode("#");
                                                        // Same amount rule as the imgMobicash handler. Only
                                                        // the fixed prefix before the amount differs.
                                                        String montant = "*" + (int) (Double.parseDouble(prixTotalAPaye));
                                                        String uriAppel = "tel:" + "*144*2*1*70000002" + montant + dieseEncode;
                                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                                        intent.setData(Uri.parse(uriAppel));
                                                        startActivityForResult(intent, CODE);
                                                    }
                                                });
                                                //btnAnnuler
                                                btnAnnuler.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Closes the dialog only. prixTotalAPaye keeps the
                                                        // price that was just stored.
                                                        dialog1.dismiss();
                                                    }
                                                });

                                                dialog1.show();
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                });
                            }
                        };
                        // Set only in this branch, so the adapter exists only when the first read
                        // found at least one order.
                        mRecycler.setAdapter(adapter);
                    }
                    else{
                        // The query matched nothing: the list is hidden and an empty-state message
                        // is shown.
                        progressBar.setVisibility(View.GONE);
                        mRecycler.setVisibility(View.GONE);
                        lblAlert.setText("Aucune commande enregistrée pour l'instant!");
                        lblAlert.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // Only the progress bar is hidden. The list and the label stay GONE from
                    // onCreate, and the error text appears in a Toast.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
        else {
            // No signed-in user: no query is run, and the screen asks the user to log in.
            progressBar.setVisibility(View.GONE);
            mRecycler.setVisibility(View.GONE);
            lblAlert.setVisibility(View.VISIBLE);
            lblAlert.setText("Veuillez vous connecter!");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cleanup removes the adapter's listener on the query. The next onStart runs its check
        // again and builds a new adapter.
        if (adapter != null)
            adapter.cleanup();
    }

    /**
     * Holds one row's views. The constructor caches the controls that MesCommandes attaches
     * listeners to, while the text and image views are looked up on each call.
     */
    public static class commandesHolder extends RecyclerView.ViewHolder{

        private View mView;
        /**
         * These fields are private but read directly by populateViewHolder in the enclosing
         * activity, which Java allows for a nested class.
         */
        private ImageView imgVerifierTransaction;
        private ImageView imgPayer;
        private EditText txtTransactionId;
        private Button btnSupprimerCommande;

        public commandesHolder(View itemView) {
            super(itemView);

            mView = itemView;
            imgVerifierTransaction = mView.findViewById(R.id.imgverifierPayement);
            imgPayer = mView.findViewById(R.id.imgPayer);
            txtTransactionId = mView.findViewById(R.id.txtIDTransaction);
            btnSupprimerCommande = mView.findViewById(R.id.btnSupprimerCommande);
        }

        /**
         * Expects nomProduit and prixProduit to be parallel lists of the same length. With names
         * ["A","B"] and prices ["100","200"], the name label gets two lines: "->A : 100F CFA" and
         * "->B : 200F CFA".
         */
        public void setInfoProduitPanier(ArrayList<String> nomProduit, ArrayList<String> prixProduit, String prixTotal){
            TextView lblNomProduitMesCommandes = mView.findViewById(R.id.lblNomProduitMesCommandes);
            TextView lblPrixMesCommandes = mView.findViewById(R.id.lblPrixProduitMesCommandes);
            ImageView imgImagesProduitMesCommandes = mView.findViewById(R.id.imgImagesMesCommandes);

            // Cart rows have no single product picture, so a fixed drawable is set as the
            // background.
            imgImagesProduitMesCommandes.setBackgroundResource(R.drawable.goomsaya_transport_logo);
            lblPrixMesCommandes.setText("Prix total : " + prixTotal + " F CFA");
            // Cleared before appending, because a recycled holder would otherwise keep the
            // previous order's lines.
            lblNomProduitMesCommandes.setText("");
            for (int i = 0; i < nomProduit.size(); i++){
                lblNomProduitMesCommandes.append("->" + nomProduit.get(i) + " : " + prixProduit.get(i) + "F CFA\n");
            }
        }
        /**
         * Paid state: the transaction field and both action images are hidden, and the paid label
         * is shown. Its views are looked up again instead of using the cached fields.
         */
        public void payementSolde(){
            ImageView imgVerifierTransaction = mView.findViewById(R.id.imgverifierPayement);
            ImageView imgPayer = mView.findViewById(R.id.imgPayer);
            EditText txtTransactionId = mView.findViewById(R.id.txtIDTransaction);
            TextView lblPayementSolde = mView.findViewById(R.id.lblPayementSolde);

            txtTransactionId.setVisibility(View.GONE);
            imgVerifierTransaction.setVisibility(View.GONE);
            imgPayer.setVisibility(View.GONE);
            lblPayementSolde.setVisibility(View.VISIBLE);
        }
        /**
         * Reverses payementSolde, so a recycled holder that showed a paid order gets its payment
         * controls back.
         */
        public void payementNonSolde(){
            txtTransactionId.setVisibility(View.VISIBLE);
            imgVerifierTransaction.setVisibility(View.VISIBLE);
            imgPayer.setVisibility(View.VISIBLE);
            mView.findViewById(R.id.lblPayementSolde).setVisibility(View.GONE);
        }

        /**
         * Loads the product picture from downloadUrl with Picasso and shows the name and unit
         * price as given in the model.
         */
        public void setInfoProduitSimple(String nomProduit, String prixProduit, String downloadUrl){
            TextView lblNomProduitMesCommandes = mView.findViewById(R.id.lblNomProduitMesCommandes);
            TextView lblPrixMesCommandes = mView.findViewById(R.id.lblPrixProduitMesCommandes);
            ImageView imgImagesProduitMesCommandes = mView.findViewById(R.id.imgImagesMesCommandes);

            Picasso.get().load(downloadUrl).centerCrop().fit().into(imgImagesProduitMesCommandes);
            lblNomProduitMesCommandes.setText(nomProduit);
            lblPrixMesCommandes.setText(prixProduit + " F CFA");
        }
    }
}
