/*
 * Shows how far one vehicle's shipment has progressed as four checkbox steps joined by three
 * segment images, with a text label under each step. onCreate reads the plate number, two flags,
 * the destination and a date from the launching intent. For one pair of flag values it draws the
 * first step and an estimated arrival date without touching the database. For any other pair it
 * shows a blocking progress dialog and calls afficherTrajetVehicule, whose single-value listener
 * fills the same views from the stage records stored under the plate.
 */
package com.syneza.gestiondecolis;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class SuivreVehiculeSingle extends AppCompatActivity {

    /**
     * Database root; the stage data is read through trajetVoitureDatabase, the trajet_voiture
     * child derived from it in onCreate.
     */
    private DatabaseReference mDatabase;
    private DatabaseReference voitureDatabase;
    private DatabaseReference trajetVoitureDatabase;

    private ProgressDialog mProgress;//dialogue de chargement
    /**
     * Plate number taken from the intent; it is the child key read under trajet_voiture.
     */
    private String numeroPlaqueVoiture;
    /**
     * Holds the statut string of the stage tested last, and is used only to choose a branch in
     * onDataChange.
     */
    private String etatPartie;

    //champs de confirmation
    private ImageView chkAuQuet;
    private ImageView chkDansBateau;
    private ImageView chkAuPort;
    private ImageView chkOuaga;

    //champ de segmentation
    private ImageView sgm1;
    private ImageView sgm2;
    private ImageView sgm3;

    //textes de statut
    private TextView lblAuQuet;
    private TextView lblDansBateau;
    private TextView lblAuPort;
    private TextView lblOuaga;

    /**
     * Intent flags compared with "oui" and "non" in onCreate; both extras must be present, because
     * equals is called on them.
     */
    private String embarquer;
    private String recuperer;
    /**
     * Matched by substring against Lome and Tema to word the third label.
     */
    private String destination;
    /**
     * Expected in a day/month/year layout of at least 10 characters: the estimate parses the day
     * at index 0-1, the month at 3-4 and the year at 6-9, and other text makes substring or
     * parseInt throw.
     */
    private String dateRecuperation;
    /**
     * Estimated availability text, rebuilt each time the estimate runs; a computed day or month is
     * written without zero padding.
     */
    private String dateEstimer;

    /**
     * Values of each stage's date child, read only when that stage or a later one is terminer.
     */
    private String datePartieDeux;
    private String datePartieTrois;
    private String datePartieQutre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suivre_vehicule_single);

        // The four checkboxes stand for the steps whose labels read, in order: waiting at the
        // port, in the boat, at the destination port, and available in Ouagadougou.
        chkAuQuet = findViewById(R.id.imgChBox1);
        chkDansBateau = findViewById(R.id.imgChBox2);
        chkAuPort = findViewById(R.id.imgChBox3);
        chkOuaga = findViewById(R.id.imgChBox4);

        // Segment k sits between checkbox k and checkbox k+1; it is drawn as trait_plein when step
        // k+1 is done, and as segments otherwise.
        sgm1 = findViewById(R.id.imgSegment1);
        sgm2 = findViewById(R.id.imgSegment2);
        sgm3 = findViewById(R.id.imgSegment3);


        lblAuQuet=findViewById(R.id.lblDetailPremierePartiEmbarquement);
        lblDansBateau=findViewById(R.id.lblDetailDeuxiemePartie);
        lblAuPort=findViewById(R.id.lblDetailTroisiemePartie);
        lblOuaga=findViewById(R.id.lblDetailQuatriemePartie);

        mProgress=new ProgressDialog(this); //initialisation de l'objet dialogue de chargement

        mDatabase= FirebaseDatabase.getInstance().getReference();
        voitureDatabase=mDatabase.child("envoie_de_voiture");
        // Stage records live under trajet_voiture/<plate>, and each one has statut and date
        // children.
        trajetVoitureDatabase=mDatabase.child("trajet_voiture");


        numeroPlaqueVoiture=getIntent().getStringExtra("numero de plaque");
        embarquer=getIntent().getStringExtra("embarquer");
        recuperer=getIntent().getStringExtra("recuperer");
        dateRecuperation=getIntent().getStringExtra("date_recuperation");
        destination=getIntent().getStringExtra("destination");

        // When recuperer is "oui" and embarquer is "non", only the first step is drawn as done,
        // from intent data alone; every other pair goes through the database read in
        // afficherTrajetVehicule.
        if(recuperer.equals("oui")&&embarquer.equals("non")){
            chkAuQuet.setImageResource(R.mipmap.ic_check_box);
            chkDansBateau.setImageResource(R.mipmap.ic_chec_box_gris);
            chkAuPort.setImageResource(R.mipmap.ic_chec_box_gris);
            chkOuaga.setImageResource(R.mipmap.ic_chec_box_gris);

            sgm1.setImageResource(R.drawable.segments);
            sgm2.setImageResource(R.drawable.segments);
            sgm3.setImageResource(R.drawable.segments);

            int x,y;
            String z;

            lblAuQuet.setTextColor(getResources().getColor(R.color.colorPrimary));
            lblAuQuet.setText("Au port en attente de chargement\nLe "+dateRecuperation);

            lblDansBateau.setTextColor(getResources().getColor(R.color.gris));
            lblAuPort.setTextColor(getResources().getColor(R.color.gris));
            lblOuaga.setTextColor(getResources().getColor(R.color.gris));
            // The estimate adds 21 days to the day part. For days 01 to 09, month and year are
            // kept: a day of 07 becomes 28, and the text from index 2 onward is copied with its
            // separators.
            if (Integer.parseInt(dateRecuperation.substring(0,2))<=9){
                x= Integer.parseInt(dateRecuperation.substring(0,2))+21;
                dateEstimer=String.valueOf(x)+dateRecuperation.substring(2,10);
                lblOuaga.setText("La disponiblité à Ouagadougou est estimée pour le : "+dateEstimer);
            }else if (Integer.parseInt(dateRecuperation.substring(3,5))==12){
                x=30-(Integer.parseInt(dateRecuperation.substring(0,2)));
                y=21-x;
                z=dateRecuperation.substring(6,10);
                x= Integer.parseInt(z);
                dateEstimer=String.valueOf(y)+"/01/"+String.valueOf(x+1);
                lblOuaga.setText("La disponiblité à Ouagadougou est estimée pour le : "+dateEstimer);

            } else {
                // Any other month: day 15 of month 4 gives y=6 and month 5, written as 6/5/
                // followed by the unchanged year.
                x=30-(Integer.parseInt(dateRecuperation.substring(0,2)));
                y=21-x;
                x=Integer.parseInt(dateRecuperation.substring(3,5));
                z=dateRecuperation.substring(6,10);
                dateEstimer=String.valueOf(y)+"/"+String.valueOf(x+1)+"/"+z;
                lblOuaga.setText("La disponiblité à Ouagadougou est estimée pour le : "+dateEstimer);

            }

        }else {
            // The dialog can't be cancelled, so the user waits for the single read. onDataChange
            // dismisses it on both outcomes, and onCancelled when the read is refused.
            mProgress.setMessage("Récupération de la position de votre véhicule en cours ...");
            mProgress.setCancelable(false);
            mProgress.show();
            afficherTrajetVehicule();
        }

    }

    //methode pour recuperer l'etat de partie
    private void afficherTrajetVehicule() {
        // Reads trajet_voiture/<plate> once. Stages are tested from partie_quatre back to
        // partie_deux, so the first "terminer" found sets how many stages show as done. Each
        // tested stage needs a statut child, and every date read with toString() must exist:
        // getValue() returns null for an absent child, and toString() would then throw.
        trajetVoitureDatabase.child(numeroPlaqueVoiture).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    mProgress.dismiss();
                    // Because partie_quatre is tested first, its statut child has to exist even
                    // while the vehicle is at an earlier stage.
                    etatPartie=dataSnapshot.child("partie_quatre").child("statut").getValue().toString();
                    // All four steps are done: every checkbox is checked, every segment is solid
                    // and each label shows its stored date, so no estimate is computed.
                    if (etatPartie.equals("terminer")){
                        // dates des parties
                        datePartieQutre=dataSnapshot.child("partie_quatre").child("date").getValue().toString();
                        datePartieTrois=dataSnapshot.child("partie_trois").child("date").getValue().toString();
                        datePartieDeux=dataSnapshot.child("partie_deux").child("date").getValue().toString();
                        // affichage du statut
                        chkAuQuet.setImageResource(R.mipmap.ic_check_box);
                        chkDansBateau.setImageResource(R.mipmap.ic_check_box);
                        chkAuPort.setImageResource(R.mipmap.ic_check_box);
                        chkOuaga.setImageResource(R.mipmap.ic_check_box);

                        sgm1.setImageResource(R.drawable.trait_plein);
                        sgm2.setImageResource(R.drawable.trait_plein);
                        sgm3.setImageResource(R.drawable.trait_plein);

                        lblAuQuet.setTextColor(getResources().getColor(R.color.colorPrimary));
                        // The first step always shows the intent's dateRecuperation, never a
                        // stored stage date.
                        lblAuQuet.setText("Au port en attente de chargement\nLe "+dateRecuperation);

                        lblDansBateau.setTextColor(getResources().getColor(R.color.colorPrimary));
                        lblDansBateau.setText("Dans le bateau\nLe "+datePartieDeux);

                        lblAuPort.setTextColor(getResources().getColor(R.color.colorPrimary));
                        // The third label is set only for destinations containing Lome or Tema,
                        // with Lome tested first. Any other destination keeps the layout text but
                        // still takes the primary colour.
                        if (destination.contains("Lome")){
                            lblAuPort.setText("Au port de Lome\nLe "+datePartieTrois);
                        }else if (destination.contains("Tema")){
                            lblAuPort.setText("Au port de Tema\nLe "+datePartieTrois);
                        }

                        lblOuaga.setTextColor(getResources().getColor(R.color.colorPrimary));
                        lblOuaga.setText("Actuellement disponible a Ouagadougou\nDepuis le "+datePartieQutre);
                    }else {
                        // Third stage done: the first three steps are drawn as done, and the
                        // fourth is drawn grey with the estimate computed from dateRecuperation.
                        etatPartie=dataSnapshot.child("partie_trois").child("statut").getValue().toString();
                        if (etatPartie.equals("terminer")){
                            datePartieTrois=dataSnapshot.child("partie_trois").child("date").getValue().toString();
                            datePartieDeux=dataSnapshot.child("partie_deux").child("date").getValue().toString();

                            chkAuQuet.setImageResource(R.mipmap.ic_check_box);
                            chkDansBateau.setImageResource(R.mipmap.ic_check_box);
                            chkAuPort.setImageResource(R.mipmap.ic_check_box);
                            chkOuaga.setImageResource(R.mipmap.ic_chec_box_gris);

                            sgm1.setImageResource(R.drawable.trait_plein);
                            sgm2.setImageResource(R.drawable.trait_plein);
                            sgm3.setImageResource(R.drawable.segments);

                            int x,y;
                            String z;

                            lblAuQuet.setTextColor(getResources().getColor(R.color.colorPrimary));
                            lblAuQuet.setText("Au port en attente de chargement\nLe "+dateRecuperation);

                            lblDansBateau.setTextColor(getResources().getColor(R.color.colorPrimary));
                            lblDansBateau.setText("Dans le bateau\nLe "+datePartieDeux);

                            lblAuPort.setTextColor(getResources().getColor(R.color.colorPrimary));
                            if (destination.contains("Lome")){
                                lblAuPort.setText("Au port de Lome\nLe "+datePartieTrois);
                            }else if (destination.contains("Tema")){
                                lblAuPort.setText("Au port de Tema\nLe "+datePartieTrois);
                            }

                            lblOuaga.setTextColor(getResources().getColor(R.color.gris));

                            // Same 21-day estimate as in onCreate, where the three cases are
                            // traced with numbers; a change to the rule must be copied to all
                            // three places.
                            if (Integer.parseInt(dateRecuperation.substring(0,2))<=9){
                                x= Integer.parseInt(dateRecuperation.substring(0,2))+21;
                                dateEstimer=String.valueOf(x)+dateRecuperation.substring(2,10);
                                lblOuaga.setText("La disponiblité à Ouagadougou est estimée pour le : "+dateEstimer);
                            }else if (Integer.parseInt(dateRecuperation.substring(3,5))==12){
                                x=30-(Integer.parseInt(dateRecuperation.substring(0,2)));
                                y=21-x;
                                z=dateRecuperation.substring(6,10);
                                x= Integer.parseInt(z);
                                dateEstimer=String.valueOf(y)+"/01/"+String.valueOf(x+1);
                                lblOuaga.setText("La disponiblité à Ouagadougou est estimée pour le : "+dateEstimer);

                            } else {
                                x=30-(Integer.parseInt(dateRecuperation.substring(0,2)));
                                y=21-x;
                                x=Integer.parseInt(dateRecuperation.substring(3,5));
                                z=dateRecuperation.substring(6,10);
                                dateEstimer=String.valueOf(y)+"/"+String.valueOf(x+1)+"/"+z;
                                lblOuaga.setText("La disponiblité à Ouagadougou est estimée pour le : "+dateEstimer);

                            }

                        }else {
                            // Only partie_deux is done: two steps are checked, one segment is
                            // solid, and the estimate goes on the fourth label. If partie_deux is
                            // not terminer either, no view is changed and the layout defaults
                            // stay.
                            etatPartie=dataSnapshot.child("partie_deux").child("statut").getValue().toString();
                            if (etatPartie.equals("terminer")){
                                // getValue(String.class) gives null rather than throwing when
                                // partie_trois has no date yet; this branch never displays the
                                // value.
                                datePartieTrois=dataSnapshot.child("partie_trois").child("date").getValue(String.class);
                                datePartieDeux=dataSnapshot.child("partie_deux").child("date").getValue().toString();

                                int x,y;
                                String z;

                                chkAuQuet.setImageResource(R.mipmap.ic_check_box);
                                chkDansBateau.setImageResource(R.mipmap.ic_check_box);
                                chkAuPort.setImageResource(R.mipmap.ic_chec_box_gris);
                                chkOuaga.setImageResource(R.mipmap.ic_chec_box_gris);

                                sgm1.setImageResource(R.drawable.trait_plein);
                                sgm2.setImageResource(R.drawable.segments);
                                sgm3.setImageResource(R.drawable.segments);

                                lblAuQuet.setTextColor(getResources().getColor(R.color.colorPrimary));
                                lblAuQuet.setText("Au port en attente de chargement\nLe "+dateRecuperation);

                                lblDansBateau.setTextColor(getResources().getColor(R.color.colorPrimary));
                                lblDansBateau.setText("Dans le bateau\nLe "+datePartieDeux);

                                // The third label only changes colour here; its text stays as the
                                // layout sets it.
                                lblAuPort.setTextColor(getResources().getColor(R.color.gris));
                                lblOuaga.setTextColor(getResources().getColor(R.color.gris));

                                if (Integer.parseInt(dateRecuperation.substring(0,2))<=9){
                                    x= Integer.parseInt(dateRecuperation.substring(0,2))+21;
                                    dateEstimer=String.valueOf(x)+dateRecuperation.substring(2,10);
                                    lblOuaga.setText("La disponiblité à Ouagadougou est estimée pour le : "+dateEstimer);
                                }else if (Integer.parseInt(dateRecuperation.substring(3,5))==12){
                                    x=30-(Integer.parseInt(dateRecuperation.substring(0,2)));
                                    y=21-x;
                                    z=dateRecuperation.substring(6,10);
                                    x= Integer.parseInt(z);
                                    dateEstimer=String.valueOf(y)+"/01/"+String.valueOf(x+1);
                                    lblOuaga.setText("La disponiblité à Ouagadougou est estimée pour le : "+dateEstimer);

                                } else {
                                    x=30-(Integer.parseInt(dateRecuperation.substring(0,2)));
                                    y=21-x;
                                    x=Integer.parseInt(dateRecuperation.substring(3,5));
                                    z=dateRecuperation.substring(6,10);
                                    dateEstimer=String.valueOf(y)+"/"+String.valueOf(x+1)+"/"+z;
                                    lblOuaga.setText("La disponiblité à Ouagadougou est estimée pour le : "+dateEstimer);

                                }
                            }
                        }
                    }
                }else {
                    // There is no node for this plate: a long toast says the position is not
                    // available yet, and finish closes the screen.
                    mProgress.dismiss();
                    Toast.makeText(getApplicationContext(),"Les informations sur la position de votre véhicule ne sont pas encore disponible. " +
                            "Veuillez réessayer plus tard!",Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a refused read the dialog is dismissed and a toast asks the user to retry,
                // but the activity stays open with its layout defaults.
                mProgress.dismiss();
                Toast.makeText(getApplicationContext(), "Une erreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
            }
        });
    }
}
