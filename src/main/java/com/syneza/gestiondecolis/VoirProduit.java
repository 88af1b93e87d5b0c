/*
 * Shows one product from one of two catalogues, chosen by the "typeBoutique" extra, and lets a
 * signed-in user toggle it in a cart, place an order, apply a discount code and pay. Admins also
 * get controls for the first catalogue to edit its name, regional prices and image. onCreate picks
 * the database nodes for the catalogue, reads the product twice (prices, then display data), and
 * wires every button. The price shown is kept in prixProduit, which the cart, order and payment
 * code all read. commander writes an order under a freshly pushed key and then starts a payment
 * flow. onActivityResult marks that order paid or deletes it, depending on the payment result, and
 * also runs the pick, crop, upload and save chain for product images.
 */
package com.syneza.gestiondecolis;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.viewpagerindicator.CirclePageIndicator;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen for a single product whose database key arrives in the "produitKey" extra; all database
 * work goes through references under the shared root mDatabase, and one ProgressDialog is reused
 * by every asynchronous action.
 */
public class VoirProduit extends AppCompatActivity {
    String typeBoutique;
    /**
     * Regional prices stay null when the product node lacks that child, which later makes ordering
     * and the cart report the price as unavailable. numeroVendeur starts empty so the dial button
     * can tell whether the seller number has loaded. codeRabais stays null until a discount code
     * is confirmed.
     */
    private String produitKey,userId,prixNice,prixLyon,prixToulouse,prixParis,prisStrabourg,prixBordeaux,prixProduit,download_url,
    download_url2,download_url3,typeGeneral,typeProduit,categorie,nomProduit,description,numero,nom,prenom,adress,numeroVendeur="",codeRabais;
    private TextView lblPrix,lblType,lblDescription,lblNumeroVendeur;
    private Button btnCommander,btnAjouterAuPanier,btnUtiliserCodeRabais;
    private DatabaseReference mDatabase;
    /**
     * These node references are chosen in onCreate according to typeBoutique. cetteCommande always
     * points at the order currently being created or paid, and onActivityResult updates or deletes
     * it.
     */
    private DatabaseReference rabaisDatabase,adminDatabase,produitDatabase,commandeDatabase,panierDatabase,userDatabase,cetteCommande;
    private FirebaseAuth mAuth;
    private Spinner spinnerRegion;
    private RelativeLayout rlRegion,relativeLayoutVendeur;
    private ViewPager viewPager;
    /**
     * Static, so one value is shared by every instance of this screen; the indicator's page
     * listener overwrites it on each page change.
     */
    private static int currentPage;
    private CirclePageIndicator indicator;
    /**
     * Holds one URL for the first catalogue and three for the e-commerce catalogue; it is handed
     * to ViewAdapter to fill the pager.
     */
    private String[] imageUrl;
    private ViewAdapter viewAdapter;
    private ImageView imgAppelerVendeur,imgModifierImage,imgModifierNom,imgModifierPrix;
    private StorageReference mReference;
    private ProgressDialog mProgress;
    private Uri imgUri,mCropImageUri;
    /**
     * Sent with the storage permission request made from the image edit button.
     */
    private static final int REQUEST_STORAGE_CODE=22;
    /**
     * Created only in the e-commerce branch of commander; onActivityResult dismisses it when a
     * payment started from it returns.
     */
    private AlertDialog dialog1=null;
    /**
     * PAYPAL_REQUEST_CODE tags the PayPal PaymentActivity launches, and CODE tags the dialler
     * launches from the payment dialog; onActivityResult branches on both.
     */
    private static final int PAYPAL_REQUEST_CODE=22,CODE=162;
    /**
     * Passed as the client id of the PayPal configuration built in onCreate.
     */
    private String merchantId="YOUR_PAYPAL_CLIENT_ID";
    PayPalConfiguration payPalConfiguration;
    private Intent service;
    private   String montantRabais;
    /**
     * Kept so onDestroy can detach the persistent cart listener from the same node.
     */
    private ValueEventListener panierListener;
    /**
     * Amount charged for an e-commerce order after any discount, set by commander and read by all
     * three payment buttons.
     */
    private String prixAPayer;
    /**
     * Euro amount computed from prixAPayer just before a PayPal payment of an e-commerce order.
     */
    private double prixPayementEnEuro;

    /**
     * Order matters here: the catalogue branch must assign produitDatabase, commandeDatabase and
     * panierDatabase before the code further down uses them. typeBoutique must be
     * "boutiqueGoomsaya" or "boutiqueECommerce"; any other value leaves commandeDatabase null and
     * the push below throws, and a missing extra throws at the first equals call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voir_produit);
        Intent intent=getIntent();
        typeBoutique=intent.getStringExtra("typeBoutique");
        produitKey=intent.getStringExtra("produitKey");
        mReference= FirebaseStorage.getInstance().getReference();
        relativeLayoutVendeur=findViewById(R.id.rlVendeur);
        imgModifierPrix=findViewById(R.id.imgModifierPrix);
        spinnerRegion=findViewById(R.id.spinnerRegion);
        rlRegion=findViewById(R.id.rlRegion);
        imgModifierImage=findViewById(R.id.imgModifierImage);
        imgModifierNom=findViewById(R.id.imgModifierNom);
        // The labels in R.array.region must match the case labels of the spinner listener below
        // character for character, since the switch compares the selected text.
        ArrayAdapter<CharSequence> arrayAdapter=ArrayAdapter.createFromResource(this,R.array.region,R.layout.layout_spinner_text);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerRegion.setAdapter(arrayAdapter);
        btnUtiliserCodeRabais=findViewById(R.id.btnUtiliserCodeRabais);
        mAuth=FirebaseAuth.getInstance();
        mDatabase= FirebaseDatabase.getInstance().getReference();
        rabaisDatabase=mDatabase.child("code_de_rabais_ecommerce");
        adminDatabase=mDatabase.child("admin");
        // First catalogue: prices differ by region, so the region spinner is shown, while the
        // seller section and discount button are hidden.
        if (typeBoutique.equals("boutiqueGoomsaya")){
            produitDatabase=mDatabase.child("produits");
            commandeDatabase=mDatabase.child("commandes_des_produits");
            panierDatabase=mDatabase.child("panier_des_produits");
            relativeLayoutVendeur.setVisibility(View.GONE);
            btnUtiliserCodeRabais.setVisibility(View.GONE);
            rlRegion.setVisibility(View.VISIBLE);
            // Single read of the regional prices; these fields are only stored here, and the
            // spinner listener copies one of them into prixProduit when a region is picked.
            produitDatabase.child(produitKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()){
                        // Each regional price is copied only when its child exists, so a product
                        // missing, say, prix_nice leaves prixNice null. Choosing Nice then makes
                        // prixProduit null, and commander and ajouterAuPanier refuse with the
                        // "price not available" message.
                        if (dataSnapshot.child("prix_nice").exists()){
                            prixNice=dataSnapshot.child("prix_nice").getValue().toString();
                        }
                        if (dataSnapshot.child("prix_lyon").exists()){
                            prixLyon=dataSnapshot.child("prix_lyon").getValue().toString();
                        }
                        if (dataSnapshot.child("prix_toulouse").exists()){
                            prixToulouse=dataSnapshot.child("prix_toulouse").getValue().toString();
                        }
                        if (dataSnapshot.child("prix_paris").exists()){
                            prixParis=dataSnapshot.child("prix_paris").getValue().toString();
                        }
                        if (dataSnapshot.child("prix_strasbourg").exists()){
                            prisStrabourg=dataSnapshot.child("prix_strasbourg").getValue().toString();
                        }
                        if (dataSnapshot.child("prix_bordeaux").exists()){
                            prixBordeaux=dataSnapshot.child("prix_bordeaux").getValue().toString();
                        }
                    }else {
                        // A product key with no node behind it closes the screen instead of
                        // showing empty fields.
                        finish();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }else if (typeBoutique.equals("boutiqueECommerce")){
            // E-commerce catalogue: one fixed price, so the region spinner is hidden; the seller's
            // phone and the discount button are shown.
            produitDatabase=mDatabase.child("produit_e_commerce");
            rlRegion.setVisibility(View.GONE);
            commandeDatabase=mDatabase.child("commandes_des_produits_e_commerce");
            panierDatabase=mDatabase.child("panier_e_commerce");
            relativeLayoutVendeur.setVisibility(View.VISIBLE);
            btnUtiliserCodeRabais.setVisibility(View.VISIBLE);
            // Two chained reads: the product gives the seller's user id, and that id indexes the
            // users node to fetch the seller's phone number.
            produitDatabase.child(produitKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()){
                        if (dataSnapshot.child("user_id").exists()){
                            String idVendeur=dataSnapshot.child("user_id").getValue().toString();
                            // This callback runs later on the main thread, after onCreate has
                            // returned, so userDatabase and lblNumeroVendeur, assigned further
                            // down, are already set when it uses them.
                            userDatabase.child(idVendeur).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.child("numero").exists()){
                                        numeroVendeur=dataSnapshot.child("numero").getValue().toString();
                                        // Storing the number in the field is what enables the dial
                                        // button; until this runs, numeroVendeur stays empty and
                                        // taps on that button do nothing.
                                        lblNumeroVendeur.setText("Numéro du vendeur : "+numeroVendeur);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
        // Maps the selected region label to the matching regional price, so prixProduit always
        // holds the price of the current selection. For example, picking "Lyon" when prix_lyon is
        // "30" sets prixProduit to "30" and shows "30€".
        spinnerRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (parent.getSelectedItem().toString()){
                    // The placeholder entry sets prixProduit to an empty string rather than null.
                    // ajouterAuPanier and commander read empty as "no region chosen" and null as
                    // "price missing", and show a different message for each.
                    case "Sélectionnez votre région":
                        prixProduit="";
                        lblPrix.setText("Veuillez choisir votre région pour voir le prix!");
                        break;

                    case "Paris":
                        prixProduit=prixParis;
                        lblPrix.setText(prixProduit+"€");
                        break;

                    case "Lyon":
                        prixProduit=prixLyon;
                        lblPrix.setText(prixProduit+"€");
                        break;

                    case "Bordeaux":
                        prixProduit=prixBordeaux;
                        lblPrix.setText(prixProduit+"€");
                        break;

                    case "Nice":
                        prixProduit=prixNice;
                        lblPrix.setText(prixProduit+"€");
                        break;

                    // The label spelling must stay identical to the text in the region array
                    // resource, or this case never matches and the price is not updated.
                    case "Starsbourg":
                        prixProduit=prisStrabourg;
                        lblPrix.setText(prixProduit+"€");
                        break;

                    case "Toulouse":
                        prixProduit=prixToulouse;
                        lblPrix.setText(prixProduit+"€");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Assigned after the branch above but before any of its callbacks can run, so the seller
        // lookup can use it.
        userDatabase=mDatabase.child("users");
        // Gives cetteCommande a value from the start; commander replaces it with a new pushed key
        // for each order, and the payment results always act on the latest one.
        cetteCommande=commandeDatabase.push();
        // The same configuration goes to PayPalService here and to every PaymentActivity intent.
        // The service started here is stopped in onDestroy using the same intent.
        payPalConfiguration=new PayPalConfiguration().environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION).clientId(merchantId);
        service=new Intent(this,PayPalService.class);
        service.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,payPalConfiguration);
        startService(service);
        // Shared progress dialog: each flow sets a message, makes it non-cancelable, shows it, and
        // must dismiss it in every completion branch, or the screen stays blocked.
        mProgress=new ProgressDialog(this);
        btnCommander=findViewById(R.id.btnCommander);
        btnAjouterAuPanier=findViewById(R.id.btnAjouterAuPanier);
        lblPrix=findViewById(R.id.lblPrixProduit);
        lblType=findViewById(R.id.lblTypeProduit);
        lblDescription=findViewById(R.id.lblDescription);
        // Discount flow: ask for a code, look it up by key under code_de_rabais_ecommerce, and
        // check that it belongs to this product before ordering at the reduced price.
        btnUtiliserCodeRabais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog=new AlertDialog.Builder(VoirProduit.this).create();
                alertDialog.setMessage("Veuillez entrer votre code de rabais obtenu au près de votre vendeur.");
                EditText txtCodeRabais=new EditText(VoirProduit.this);
                txtCodeRabais.setHint("Code de rabais");
                txtCodeRabais.setPadding(30,30,30,30);
                txtCodeRabais.setBackgroundResource(R.drawable.background);
                alertDialog.setView(txtCodeRabais);
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirmer",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Kept in a field, not a local, so the payment paths can delete
                                // this code from the database once it has been used.
                                codeRabais=txtCodeRabais.getText().toString();
                                if(codeRabais.isEmpty()){
                                    dialog.dismiss();
                                    Toast.makeText(getApplicationContext(),"Veuillez renseigner le code de rabais!",Toast.LENGTH_LONG).show();
                                }else if (codeRabais.matches(".*[.#$\\[\\]/].*")){
                                    // a database key can't hold these characters, so no code has them
                                    dialog.dismiss();
                                    Toast.makeText(getApplicationContext(),"Aucun code de rabais correspondant trouvé!",Toast.LENGTH_LONG).show();
                                }else {
                                    mProgress.setMessage("Vérification du code de rabais en cours ...");
                                    mProgress.setCancelable(false);
                                    mProgress.show();
                                    // The code itself is the child key, so a lookup is one direct
                                    // read, and an unknown code gives a snapshot that does not
                                    // exist.
                                    rabaisDatabase.child(codeRabais).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                          if (dataSnapshot.exists()){
                                              // A code applies to one product only: its produit_id
                                              // must equal the key of the product on screen,
                                              // otherwise it is refused with a product-specific
                                              // message.
                                              if (produitKey.equals(dataSnapshot.child("produit_id").getValue().toString())){
                                                  montantRabais=dataSnapshot.child("montant_reduction").getValue().toString();
                                                  dialog.dismiss();

                                                 // The progress dialog is still showing at this
                                                 // point; commander shows it again with its own
                                                 // message and dismisses it once the order write
                                                 // completes.
                                                 commander(true,montantRabais);
                                              }else {
                                                  mProgress.dismiss();
                                                  dialog.dismiss();
                                                  Toast.makeText(getApplicationContext(),"Aucun code de rabais correspondant pour ce produit!",Toast.LENGTH_LONG).show();
                                              }
                                          }else {
                                              mProgress.dismiss();
                                              dialog.dismiss();
                                              Toast.makeText(getApplicationContext(),"Aucun code de rabais correspondant trouvé!",Toast.LENGTH_LONG).show();
                                          }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            // A cancelled read only clears the progress dialog and
                                            // reports an error; no order is created.
                                            mProgress.dismiss();
                                            Toast.makeText(getApplicationContext(),"Une érreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        });

                alertDialog.show();
            }
        });
        lblNumeroVendeur=findViewById(R.id.lblNumeroVendeur);
        imgAppelerVendeur=findViewById(R.id.imgAppelerVendeur);
        viewPager=findViewById(R.id.viewPagerProduitImage);
        indicator=findViewById(R.id.indicator);
        // The indicator radius is 5 in density-independent units converted to pixels; on a screen
        // with density 2.0 that gives 10 pixels.
        float density = getResources().getDisplayMetrics().density;
        indicator.setRadius(5 * density);

        // Only page selection matters here; the selected index is written to the static
        // currentPage.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Image editing needs a signed-in user. After the storage permission check it starts the
        // pick, crop and upload chain that ends in onActivityResult.
        imgModifierImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (mAuth.getCurrentUser()!=null){
                   // Permission is requested only when neither storage permission is granted. If
                   // at least one is granted, the picker opens at once.
                   if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                       ActivityCompat.requestPermissions(VoirProduit.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_STORAGE_CODE);
                   }else {
                       onSelectImageClick(v);
                   }
               }else {
                   Toast.makeText(getApplicationContext(),"Vous n'êtes pas connecté!",Toast.LENGTH_LONG).show();
               }

            }
        });
        // Renaming writes the product's "type" child, which is the value shown in lblType for the
        // first catalogue, so label and database stay in step.
        imgModifierNom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog=new AlertDialog.Builder(VoirProduit.this).create();
                alertDialog.setTitle("Modification du nom!");
                EditText txtNewNom=new EditText(VoirProduit.this);
                txtNewNom.setHint("Entrez le nom ...");
                txtNewNom.setPadding(30,30,30,30);
                txtNewNom.setBackgroundResource(R.drawable.background);
                alertDialog.setView(txtNewNom);
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Modifier",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String nom=txtNewNom.getText().toString();
                                if(nom.isEmpty()){
                                    Toast.makeText(getApplicationContext(),"Renseignez le nom!",Toast.LENGTH_LONG).show();
                                }else {
                                    dialog.dismiss();
                                    mProgress.setMessage("Modification en cours ...");
                                    mProgress.setCancelable(false);
                                    mProgress.show();
                                    // The label is changed only after the write succeeds, so a
                                    // failed write leaves the old name on screen.
                                    produitDatabase.child(produitKey).child("type").setValue(nom).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()){
                                               lblType.setText(nom);
                                               mProgress.dismiss();
                                                Toast.makeText(getApplicationContext(),"Le nom à été modifié!",Toast.LENGTH_LONG).show();
                                            }else {
                                                mProgress.dismiss();
                                                Toast.makeText(getApplicationContext(),"Une érreur s'est produite. Veuillez réessayer!",Toast.LENGTH_LONG).show();                                            }
                                        }
                                    });
                                }
                            }
                        });
                alertDialog.show();
            }
        });
        // Price editing uses a custom layout whose own buttons do the work, so this dialog stays
        // open until one of them dismisses it.
        imgModifierPrix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog=new AlertDialog.Builder(VoirProduit.this).create();
                View view= LayoutInflater.from(VoirProduit.this).inflate(R.layout.layout_modifier_prix,null);
                alertDialog.setView(view);
                EditText txtNewPrix=view.findViewById(R.id.txtPrix);
                Button btnAnnuler=view.findViewById(R.id.btnAnnuler);
                Button btnModifier=view.findViewById(R.id.btnModifier);
                Spinner spinnerRegion=view.findViewById(R.id.spinnerRegion);
                // This spinner uses a separate array, R.array.region_modification; its labels must
                // match the case labels both in the hint switch and in the save switch below.
                ArrayAdapter<CharSequence> adapterModification=ArrayAdapter.createFromResource(VoirProduit.this,R.array.region_modification,R.layout.layout_spinner_text);
                adapterModification.setDropDownViewResource(R.layout.simple_spinner_dropdown);
                spinnerRegion.setAdapter(adapterModification);
                // Default hint for when the dialog opens; the listener below replaces it as soon
                // as a region is selected.
                txtNewPrix.setHint("Prix Bordeaux");
                spinnerRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        switch (parent.getSelectedItem().toString()){
                            case "Bordeaux":
                                txtNewPrix.setHint("Prix Bordeaux");
                                break;

                            case "Lyon":
                                txtNewPrix.setHint("Prix Lyon");
                                break;

                            case "Nice":
                                txtNewPrix.setHint("Prix Nice");
                                break;

                            case "Paris":
                                txtNewPrix.setHint("Prix Paris");
                                break;
                            case "Starsbourg":
                                txtNewPrix.setHint("Prix Strasbourg");
                                break;

                            case "Toulouse":
                                txtNewPrix.setHint("Prix Toulouse");
                                break;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                btnAnnuler.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                btnModifier.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String prix=txtNewPrix.getText().toString();
                        if (prix.isEmpty()){
                            Toast.makeText(getApplicationContext(),"Renseignez le prix!",Toast.LENGTH_LONG).show();
                        }else {
                            mProgress.setMessage("Modification en cours ...");
                            mProgress.setCancelable(false);
                            mProgress.show();
                            // The region picks which price child to overwrite. A label that
                            // matches no case leaves ref null, and the screen is then closed below
                            // without writing.
                            DatabaseReference ref=null;
                            switch (spinnerRegion.getSelectedItem().toString()){
                                case "Bordeaux":
                                    ref=produitDatabase.child(produitKey).child("prix_bordeaux");
                                    break;

                                case "Lyon":
                                    ref=produitDatabase.child(produitKey).child("prix_lyon");
                                    break;

                                case "Nice":
                                    ref=produitDatabase.child(produitKey).child("prix_nice");
                                    break;

                                case "Paris":
                                    ref=produitDatabase.child(produitKey).child("prix_paris");
                                    break;
                                case "Starsbourg":
                                    ref=produitDatabase.child(produitKey).child("prix_strasbourg");
                                    break;

                                case "Toulouse":
                                    ref=produitDatabase.child(produitKey).child("prix_toulouse");
                                    break;
                            }
                            // The edit dialog closes before the write starts; the result is
                            // reported only through the progress dialog and a toast.
                            alertDialog.dismiss();
                            if (ref!=null) {
                                // The price is stored as a string, just as the loading code reads
                                // prices with toString. The on-screen price is not refreshed until
                                // a region is chosen again or the screen reloads.
                                ref.setValue(prix).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            mProgress.dismiss();
                                            Toast.makeText(getApplicationContext(), "Le prix à été modifié!", Toast.LENGTH_LONG).show();

                                        } else {
                                            mProgress.dismiss();
                                            Toast.makeText(getApplicationContext(), "Une érreur s'est produite. Veuillez réessayer!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }else {
                                mProgress.dismiss();
                                finish();
                            }
                        }


                    }
                });
                alertDialog.show();
            }
        });

        // Admins are users whose uid appears as a child of the admin node. The three edit icons
        // are made visible only for admins in the first catalogue and hidden in every other case
        // where the admin node exists.
        if (mAuth.getCurrentUser()!=null){
            userId=mAuth.getCurrentUser().getUid();
            adminDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // When the admin node does not exist, nothing here changes, and the icons keep
                    // the visibility set in the layout.
                    if (dataSnapshot.exists()){
                         if (dataSnapshot.hasChild(userId)){
                             if (typeBoutique.equals("boutiqueGoomsaya")){
                                 imgModifierPrix.setVisibility(View.VISIBLE);
                                 imgModifierImage.setVisibility(View.VISIBLE);
                                 imgModifierNom.setVisibility(View.VISIBLE);
                             }else {
                                 imgModifierPrix.setVisibility(View.GONE);
                                 imgModifierImage.setVisibility(View.GONE);
                                 imgModifierNom.setVisibility(View.GONE);
                             }
                         }else {
                             imgModifierPrix.setVisibility(View.GONE);
                             imgModifierImage.setVisibility(View.GONE);
                             imgModifierNom.setVisibility(View.GONE);
                         }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
            // Persistent listener: every change to this user's cart updates the button label, so
            // the label also follows the add and remove done by ajouterAuPanier. The handle is
            // kept so onDestroy can remove it.
            panierListener=panierDatabase.child(userId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild(produitKey)){
                        btnAjouterAuPanier.setText("Retirer du panier");
                    }else {
                        btnAjouterAuPanier.setText("Ajouter au panier");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
        // Signed-out users are also handled inside ajouterAuPanier, which shows a sign-in message.
        btnAjouterAuPanier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajouterAuPanier();
            }
        });
        imgAppelerVendeur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialler with the number filled in and does not place
                // the call, so no phone-call permission is needed.
                if (!numeroVendeur.equals("")){
                    Intent intent2=new Intent();
                    intent2.setAction(Intent.ACTION_DIAL);
                    intent2.setData(Uri.parse("tel:"+numeroVendeur));
                    startActivity(intent2);
                }
            }
        });
        // Second read of the product, this time for display. It fills the fields that
        // ajouterAuPanier and commander later copy into cart and order entries.
        produitDatabase.child(produitKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (typeBoutique.equals("boutiqueGoomsaya")){
                    // Reads each child with getValue().toString(), so these children must exist on
                    // every product of the first catalogue.
                    typeGeneral=dataSnapshot.child("type_general").getValue().toString();
                    typeProduit=dataSnapshot.child("type").getValue().toString();
                    download_url=dataSnapshot.child("download_url").getValue().toString();
                    // The first catalogue has one image, so the pager gets a single-element array
                    // and the page indicator is not attached.
                    imageUrl=new String[]{download_url};
                    lblDescription.setVisibility(View.GONE);
                    lblType.setText(typeProduit);
                    viewAdapter=new ViewAdapter(VoirProduit.this,imageUrl);
                    viewPager.setAdapter(viewAdapter);
                }else if (typeBoutique.equals("boutiqueECommerce")){
                    nomProduit=dataSnapshot.child("nom").getValue().toString();
                    description=dataSnapshot.child("description").getValue().toString();
                    categorie=dataSnapshot.child("categorie").getValue().toString();
                    // The e-commerce price is a single value and comes straight from "prix", shown
                    // in FCFA; commander subtracts any discount from it.
                    prixProduit=dataSnapshot.child("prix").getValue().toString();
                    download_url=dataSnapshot.child("download_url1").getValue().toString();
                    download_url2=dataSnapshot.child("download_url2").getValue().toString();
                    download_url3=dataSnapshot.child("download_url3").getValue().toString();
                    // Three image URLs give the pager three pages, and the indicator attached just
                    // below shows which one is visible.
                    imageUrl=new String[]{download_url,download_url2,download_url3};
                    lblDescription.setVisibility(View.VISIBLE);
                    lblDescription.setText(" Description \n"+description);
                    lblPrix.setText(" Prix du produit : "+prixProduit+"FCFA");
                    lblType.setVisibility(View.VISIBLE);
                    lblType.setText(" Nom du produit : "+nomProduit);
                    viewAdapter=new ViewAdapter(VoirProduit.this,imageUrl);
                    viewPager.setAdapter(viewAdapter);
                    indicator.setViewPager(viewPager);
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // The buyer's name, first name, address and phone are loaded once here; commander copies
        // them into each order it writes.
        if (mAuth.getCurrentUser()!=null){
            userId=mAuth.getCurrentUser().getUid();
            userDatabase.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    nom=dataSnapshot.child("nom").getValue().toString();
                    prenom=dataSnapshot.child("prenom").getValue().toString();
                   adress=dataSnapshot.child("adresse").getValue().toString();
                    numero=dataSnapshot.child("numero").getValue().toString();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
        // Ordering needs a signed-in user. userId is read again here because the user may have
        // signed in while the screen was open.
        btnCommander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAuth.getCurrentUser()!=null){
                    userId=mAuth.getCurrentUser().getUid();
                    commander(false,"");

                }else {
                    Toast.makeText(getApplicationContext(),"Veuillez vous connecter pour pouvoir acheter!",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * panierListener is only set in the signed-in branch of onCreate, together with userId, so
     * userId is set whenever the listener has to be removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (panierListener!=null){
            panierDatabase.child(userId).removeEventListener(panierListener);
        }
        stopService(service);
    }

    /**
     * If the crop library needs explicit camera permission, that is requested first. Otherwise the
     * image chooser opens, and its result comes back to onActivityResult with
     * PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    public void onSelectImageClick(View view) {
        if (CropImage.isExplicitCameraPermissionRequired(this)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
        } else {
            CropImage.startPickImageActivity(this);
        }
    }

    /**
     * Crops to a 1:1 square; the library returns the cropped file to onActivityResult with
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setAspectRatio(1, 1)
                .start(this);
    }
    /**
     * Only the read-permission request made from onActivityResult is handled here. On grant,
     * cropping resumes with the URI saved in mCropImageUri; on denial or an empty result, a toast
     * explains that the permission is needed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, "Vous devez accorder la permission requise!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Toggles this product in the user's cart. It reads the cart once, removes the entry if the
     * product key is already a child, and otherwise writes a new entry keyed by the product key,
     * so a product appears at most once per cart.
     */
    private void ajouterAuPanier() {
        if (typeBoutique.equals("boutiqueGoomsaya")){
            if (mAuth.getCurrentUser()!=null) {
                panierDatabase.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.hasChild(produitKey)) {
                            panierDatabase.child(userId).child(produitKey).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Toast.makeText(getApplicationContext(), "Le produit à été retiré de votre panier!", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                        } else {
                            // null means the chosen region has no price, and an empty string means
                            // the placeholder region is still selected; either way nothing is
                            // written.
                            if (prixProduit==null){
                                Toast.makeText(getApplicationContext(),"Le prix de ce produit n'est pas disponible!",Toast.LENGTH_LONG).show();
                            }else if (prixProduit.isEmpty()){
                                Toast.makeText(getApplicationContext(),"Veuillez choisir votre région avant de procéder à l'achat!",Toast.LENGTH_LONG).show();
                            }else {
                                mProgress.setMessage("Ajout au panier en cours ...");
                                mProgress.setCancelable(false);
                                mProgress.show();
                                // A new entry starts at quantity 1, so prixTotal and prix_unitaire
                                // both get the same price. The writes are separate, and only the
                                // last one's completion closes the progress dialog and reports the
                                // result.
                                panierDatabase.child(userId).child(produitKey).child("prixTotal").setValue(prixProduit);
                                panierDatabase.child(userId).child(produitKey).child("produit_id").setValue(produitKey);
                                panierDatabase.child(userId).child(produitKey).child("quantite").setValue(1);
                                panierDatabase.child(userId).child(produitKey).child("download_url").setValue(download_url);
                                panierDatabase.child(userId).child(produitKey).child("prix_unitaire").setValue(prixProduit);
                                panierDatabase.child(userId).child(produitKey).child("type").setValue(typeProduit);
                                panierDatabase.child(userId).child(produitKey).child("type_general").setValue(typeGeneral).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            mProgress.dismiss();
                                            Toast.makeText(getApplicationContext(), "Le produit à été ajouté à votre panier!", Toast.LENGTH_LONG).show();
                                        } else {
                                            mProgress.dismiss();
                                            Toast.makeText(getApplicationContext(), "Une érreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }else {
                Toast.makeText(getApplicationContext(),"Veuillez vous connecter pour pouvoir ajouter à votre panier",Toast.LENGTH_LONG).show();
            }
        }else if (typeBoutique.equals("boutiqueECommerce")){
            if (mAuth.getCurrentUser()!=null) {
                panierDatabase.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Same toggle as the first catalogue, but with no price check before
                        // adding, because the e-commerce price is loaded along with the product.
                        if (dataSnapshot.hasChild(produitKey)) {
                           panierDatabase.child(userId).child(produitKey).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Toast.makeText(getApplicationContext(), "Le produit à été retiré de votre panier!", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                        } else {
                            mProgress.setMessage("Ajout au panier en cours ...");
                            mProgress.setCancelable(false);
                            mProgress.show();
                            // The e-commerce entry stores the product name under "nom" instead of
                            // the two type fields used by the first catalogue.
                            panierDatabase.child(userId).child(produitKey).child("prixTotal").setValue(prixProduit);
                            panierDatabase.child(userId).child(produitKey).child("produit_id").setValue(produitKey);
                            panierDatabase.child(userId).child(produitKey).child("quantite").setValue(1);
                            panierDatabase.child(userId).child(produitKey).child("download_url").setValue(download_url);
                            panierDatabase.child(userId).child(produitKey).child("nom").setValue(nomProduit);
                            // Last write of the entry; its completion alone decides the success or
                            // error toast.
                            panierDatabase.child(userId).child(produitKey).child("prix_unitaire").setValue(prixProduit).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        mProgress.dismiss();
                                        Toast.makeText(getApplicationContext(), "Le produit à été ajouté à votre panier!", Toast.LENGTH_LONG).show();
                                    } else {
                                        mProgress.dismiss();
                                        Toast.makeText(getApplicationContext(), "Une érreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }else {
                Toast.makeText(getApplicationContext(),"Veuillez vous connecter pour pouvoir ajouter à votre panier",Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * The request-code checks are independent ifs, so each returning activity is handled by the
     * block for its own code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked image: if reading the returned URI needs storage permission, the URI is saved and
        // cropping resumes in onRequestPermissionsResult; otherwise cropping starts right away.
        if (requestCode==CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode==RESULT_OK){
            imgUri=CropImage.getPickImageResultUri(this,data);
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imgUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imgUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                startCropImageActivity(imgUri);
            }

        }
        // Cropped image: upload to storage, fetch its download URL, save that URL in the product's
        // download_url, then show it. Each step starts only in the success callback of the one
        // before, because the URL exists only after the upload finishes.
        if (requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result=CropImage.getActivityResult(data);
            if (resultCode==RESULT_OK){
                imgUri=result.getUri();
                if (imgUri!=null){
                    mProgress.setMessage("Modification de l'image ...");
                    mProgress.setCancelable(false);
                    mProgress.show();
                    // The storage path depends only on the product key, so a new upload replaces
                    // the previous image file of the same product.
                    mReference.child("images_des_produits").child(produitKey).putFile(imgUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            mReference.child("images_des_produits").child(produitKey).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    String imageUrl=uri.toString();
                                    produitDatabase.child(produitKey).child("download_url").setValue(imageUrl).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()){
                                                mProgress.dismiss();
                                                Toast.makeText(getApplicationContext(),"L'image du produit à été modifiée!",Toast.LENGTH_LONG).show();
                                                // The pager is rebuilt with just the new image,
                                                // which matches the single-image layout of the first
                                                // catalogue, the only one with edit icons.
                                                viewPager.setAdapter(new ViewAdapter(VoirProduit.this,new String[]{imageUrl}));
                                            }else {
                                                mProgress.dismiss();
                                                Toast.makeText(getApplicationContext(),"Une érreur s'est produite. Veuillez réessayer!",Toast.LENGTH_LONG).show();

                                            }
                                        }
                                    });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    mProgress.dismiss();
                                    Toast.makeText(getApplicationContext(),"Une érreur s'est produite. Veuillez réessayer!",Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(),"Une érreur s'est produite. Veuillez réessayer!",Toast.LENGTH_LONG).show();
                        }
                    });


                }else {
                    Toast.makeText(getApplicationContext(),"Aucune image n'a été choisie!",Toast.LENGTH_LONG).show();
                }
            }else if (resultCode==CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                // Crop failures show the library's own error message.
                Exception error=result.getError();
                Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
        // Returning from the dialler, the result code is not checked: the payment dialog closes
        // and MesCommandes opens. The order stays "non_paye", since nothing in this path updates
        // it.
        if (requestCode==CODE){
            dialog1.dismiss();
            startActivity(new Intent(VoirProduit.this,MesCommandes.class));

        }
        // PayPal result. Approved payments mark the current order paid; every other outcome
        // deletes the pending order so no unpaid record is left behind.
        if (requestCode==PAYPAL_REQUEST_CODE){
            // dialog1 exists only for e-commerce orders; first-catalogue orders launch PayPal
            // directly without it.
            if (typeBoutique.equals("boutiqueECommerce")){
                dialog1.dismiss();
            }
            if (resultCode==RESULT_OK){
                    PaymentConfirmation confirmation=data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                    if (confirmation!=null){
                        // Only an approved proof of payment leads to "paye". After that write
                        // succeeds, the discount code is deleted, so each code can be used for one
                        // paid order.
                        if (confirmation.getProofOfPayment().getState().equals("approved")){
                            mProgress.setMessage("Finalisation ...");
                            mProgress.setCancelable(false);
                            mProgress.show();
                            cetteCommande.child("statut_payement").setValue("paye").addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()){
                                        if (codeRabais!=null && !codeRabais.isEmpty()){
                                            rabaisDatabase.child(codeRabais).removeValue();
                                        }
                                        mProgress.dismiss();
                                        Toast.makeText(getApplicationContext(),"Le payement à été approuvé et votre commande à été enregistrée!",Toast.LENGTH_LONG).show();
                                    }else {
                                        mProgress.dismiss();
                                        Toast.makeText(getApplicationContext(),"Le payement à été approuvé mais votre commande n'a pas pu être mise à jour : "+task.getException().getMessage(),Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                        } else {
                            // A confirmation whose state is not approved is treated as a failed
                            // payment, and the pending order is deleted.
                            mProgress.setMessage("Veuillez patienter!");
                            mProgress.setCancelable(false);
                            mProgress.show();
                            cetteCommande.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()){
                                        mProgress.dismiss();
                                        Toast.makeText(getApplicationContext(),"Une érreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();
                                    }else {
                                        mProgress.dismiss();
                                        Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }else {
                            // RESULT_OK without a confirmation object is handled the same way as a
                            // failed payment.
                            mProgress.setMessage("Veuillez patienter!");
                            mProgress.setCancelable(false);
                            mProgress.show();
                            cetteCommande.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()){
                                        mProgress.dismiss();
                                        Toast.makeText(getApplicationContext(),"Une érreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();
                                    }else {
                                        mProgress.dismiss();
                                        Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
            }
            }else if (resultCode==RESULT_CANCELED){
                // The user backed out of PayPal: the pending order is deleted, and the message
                // says the process was abandoned.
                mProgress.setMessage("Veuillez patienter!");
                mProgress.setCancelable(false);
                mProgress.show();
                cetteCommande.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(),"Processus abandonné!",Toast.LENGTH_LONG).show();
                        }else {
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }else {
                // Any other result code also deletes the pending order and reports an error.
                mProgress.setMessage("Veuillez patienter!");
                mProgress.setCancelable(false);
                mProgress.show();
                cetteCommande.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(),"Une érreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();
                        }else {
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }


        }
    }
    /**
     * Places an order: checks the price, pushes a new order node, writes its fields, and starts
     * payment once the final "date" write succeeds. avecRabais and montant are only used in the
     * e-commerce branch.
     */
    private void commander(boolean avecRabais,String montant){
        // The same null and empty checks as ajouterAuPanier, with the same meaning: price missing
        // for the region, or no region chosen.
        if (prixProduit==null){
            Toast.makeText(getApplicationContext(),"Le prix de ce produit n'est pas disponible!",Toast.LENGTH_LONG).show();
        }else if (prixProduit.isEmpty()){
            Toast.makeText(getApplicationContext(),"Veuillez choisir votre région avant de procéder à l'achat!",Toast.LENGTH_LONG).show();
        }else {
            mProgress.setMessage("Veuillez patienter!");
            mProgress.setCancelable(false);
            mProgress.show();
            // Each order takes its own key, so a later order never overwrites an earlier one.
            cetteCommande=commandeDatabase.push();
            Date date=new Date();
            // The order date is stored as text: two-digit day, month and four-digit year, then
            // hours and minutes on a 24-hour clock.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy HH:mm");
            String dateCommande=simpleDateFormat.format(date);
            // These values come from the profile read in onCreate and are copied as they stand
            // into each order.
            cetteCommande.child("proprietaire").setValue(nom+" "+prenom);
            cetteCommande.child("numero_proprietaire").setValue(numero);
            cetteCommande.child("adresse_proprietaire").setValue(adress);
            // Every order starts unpaid; only an approved PayPal payment in onActivityResult sets
            // it to "paye".
            cetteCommande.child("statut_payement").setValue("non_paye");
            cetteCommande.child("user_id").setValue(userId);
            if (typeBoutique.equals("boutiqueGoomsaya")){
                cetteCommande.child("boutique").setValue("Boutique Goomsaya");
                cetteCommande.child("type_general").setValue(typeGeneral);
                cetteCommande.child("type").setValue(typeProduit);
                cetteCommande.child("prix").setValue(prixProduit);
            }else if (typeBoutique.equals("boutiqueECommerce")){
                cetteCommande.child("boutique").setValue("Boutique E-commerce");
                cetteCommande.child("description").setValue(description);
                cetteCommande.child("categorie").setValue(categorie);
                cetteCommande.child("nom").setValue(nomProduit);
                if (avecRabais) {
                    // Both values must be integer strings, or parseInt throws. For example, price
                    // "15000" with reduction "2500" gives 12500, which is stored as "12500" and
                    // charged as prixAPayer.
                    int montantTotal=Integer.parseInt(prixProduit)-Integer.parseInt(montant);
                    cetteCommande.child("prix").setValue(String.valueOf(montantTotal));
                    prixAPayer=String.valueOf(montantTotal);
                }else {
                    cetteCommande.child("prix").setValue(prixProduit);
                    prixAPayer=prixProduit;
                }

            }
            // The "date" write is the last one, and its completion is the only one observed, so
            // payment starts only after it succeeds.
            cetteCommande.child("download_url").setValue(download_url);
            cetteCommande.child("date").setValue(dateCommande).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()){
                        mProgress.dismiss();
                        if (typeBoutique.equals("boutiqueGoomsaya")){
                            // The first catalogue's price is used as euros as it stands; new
                            // BigDecimal("25.50") gives 25.50, and a non-numeric price string
                            // would throw here.
                            PayPalPayment payPalPayment=new PayPalPayment(new BigDecimal(prixProduit),"EUR","Achat Boutique Goomsaya",PayPalPayment.PAYMENT_INTENT_SALE);
                            Intent intent=new Intent(VoirProduit.this,PaymentActivity.class);
                            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,payPalConfiguration);
                            intent.putExtra(PaymentActivity.EXTRA_PAYMENT,payPalPayment);
                            startActivityForResult(intent,PAYPAL_REQUEST_CODE);
                        }else if (typeBoutique.equals("boutiqueECommerce")){
                            // The e-commerce payment dialog offers three images, two that open the
                            // dialler and one that starts PayPal; dialog1 is kept in a field so
                            // onActivityResult can dismiss it.
                            dialog1=new AlertDialog.Builder(VoirProduit.this).create();
                            dialog1.setTitle("Mode de payement");
                            View view1= LayoutInflater.from(VoirProduit.this).inflate(R.layout.activity_proceder_achat,null);
                            dialog1.setView(view1);
                            ImageView imgMobicash=view1.findViewById(R.id.imgMobicash);
                            ImageView imgPayementLivraison=view1.findViewById(R.id.imgPayementLivraison);
                            ImageView imgOrangeMoney=view1.findViewById(R.id.imgOrangeMoney);
                            Picasso.get().load(R.drawable.mobicash_venega).centerCrop().fit().into(imgMobicash);
                            // The view named imgPayementLivraison shows the paypal drawable, and
                            // its click handler below starts a PayPal payment.
                            Picasso.get().load(R.drawable.paypal).centerCrop().fit().into(imgPayementLivraison);
                            Picasso.get().load(R.drawable.orange_money).centerCrop().fit().into(imgOrangeMoney);
                            Button btnAnnulerAchet=view1.findViewById(R.id.btnAnnulerAchet);
                            imgMobicash.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialler path has no confirmation step, so the discount
                                    // code is deleted before dialling rather than after payment.
                                    if (codeRabais!=null && !codeRabais.isEmpty()){
                                        rabaisDatabase.child(codeRabais).removeValue();
                                    }
                                    Intent intent1=new Intent(Intent.ACTION_DIAL);
                                    // Uri.encode turns "#" into "%23"; a raw "#" would start the
                                    // fragment of the tel URI and be cut from the number. The
                                    // amount is inserted from prixAPayer, so the discounted price
                                    // is used.
                                    intent1.setData(Uri.parse("tel:"+"*555*2*1*70000001*"+prixAPayer+ Uri.encode("#")));
                                    startActivityForResult(intent1,CODE);


                                }
                            });
                            imgPayementLivraison.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // prix en FCFA converti en euros pour PayPal
                                    prixPayementEnEuro=Double.parseDouble(prixAPayer)/675;
                                    // Example: prixAPayer "13500" divided by 675 gives 20.0, which
                                    // becomes a BigDecimal amount of 20.0 EUR.
                                    PayPalPayment payPalPayment=new PayPalPayment(BigDecimal.valueOf(prixPayementEnEuro),"EUR","Boutique Goomsaya",PayPalPayment.PAYMENT_INTENT_SALE);
                                    Intent intent=new Intent(VoirProduit.this,PaymentActivity.class);
                                    intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,payPalConfiguration);
                                    intent.putExtra(PaymentActivity.EXTRA_PAYMENT,payPalPayment);
                                    startActivityForResult(intent,PAYPAL_REQUEST_CODE);
                                }
                            });
                            imgOrangeMoney.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same as the first dial option: the code is deleted first,
                                    // then the dialler opens with the amount at the end.
                                    if (codeRabais!=null && !codeRabais.isEmpty()){
                                        rabaisDatabase.child(codeRabais).removeValue();
                                    }
                                    Intent intent1=new Intent(Intent.ACTION_DIAL);
                                    intent1.setData(Uri.parse("tel:"+"*144*2*1*70000002*"+prixAPayer+ Uri.encode("#")));
                                    startActivityForResult(intent1,CODE);
                                }
                            });
                            // Cancelling closes the dialog and deletes the pending order, after
                            // first checking that the node still exists.
                            btnAnnulerAchet.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog1.dismiss();
                                    cetteCommande.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()){

                                                cetteCommande.removeValue();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });
                                }
                            });
                            dialog1.show();

                        }

                    }else {
                        // If the final order write fails, the partly written order is deleted so
                        // no incomplete order stays behind; either branch dismisses the progress
                        // dialog.
                        cetteCommande.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    mProgress.dismiss();
                                    Toast.makeText(getApplicationContext(),"Une érreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();
                                }else {
                                    mProgress.dismiss();
                                    Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            });


        }
    }
}
