/*
 * Shows how far one parcel has travelled along a fixed seven-stage route, using checkboxes,
 * connecting segments and labels. onCreate reads the parcel's record under envoie_de_colis with
 * the key passed in the launching intent. A parcel that is picked up but not embarked gets only
 * its first stage marked plus an arrival estimate. A parcel that is picked up and embarked
 * triggers afficherTrajetContenaire behind a blocking progress dialog, which reads the container's
 * route under trajet_colis and repaints every view from the furthest completed stage. The two
 * methods share state through fields, so the container number and dateEmbarquement must be set
 * before the route is read, and the call order inside the first listener ensures this.
 */
package com.syneza.gestiondecolis;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Activity whose whole display is decided by one-shot database reads. Nothing is redrawn after
 * those listeners have fired once, so a later change in the database only appears when the screen
 * is opened again.
 */
public class SuivreColisSingle extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    /**
     * colisTrajetDatabase points at trajet_colis, which holds one route per container number, each
     * with partie_deux to partie_sept nodes carrying statut and date. colisDatabase points at
     * envoie_de_colis, which holds one record per parcel key with recuperer, embarquer,
     * date_recuperation and date_embarquement.
     */
    private DatabaseReference colisTrajetDatabase, colisDatabase;
    private DatabaseReference departArriverDatabase;

    /**
     * Configured and shown only on the embarked path in onCreate and closed only inside
     * afficherTrajetContenaire; the not-embarked path never shows it.
     */
    private ProgressDialog mProgresse;

    /**
     * Seven stage markers in route order; a box gets ic_check_box once its stage is done and
     * ic_chec_box_gris while the stage is pending.
     */
    private ImageView imgChBox1,imgChBox2,imgChBox3,imgChBox4,imgChBox5,imgChBox6,imgChBox7;
    /**
     * Segment n sits between stages n and n+1. Every branch sets it to trait_plein when stage n+1
     * is done and to segments otherwise, so only links into completed stages are drawn solid.
     */
    private ImageView imgSegment1,imgSegment2,imgSegment3,imgSegment4,imgSegment5,imgSegment6;

    /**
     * Labels for the seven stages. A done stage is coloured colorPrimary and, from stage one on,
     * gets its date appended after "Le". A pending stage is coloured gris and keeps its bare name,
     * except the seventh, which carries the arrival estimate while pending.
     */
    private TextView lblPremierePartie, lblDeuxiemePartie, lblTroisiemePartie, lblQuatriemePartie;
    private TextView lblCinquiemePartie, lblSixiemePartie, lblSeptiemePartie;

    /**
     * numeroContenaire keys the route read and is the literal string "null" when the intent's
     * embarquer extra is not "oui". embarquer comes from the intent, while colisEmbarquer below
     * comes from the parcel record itself.
     */
    private String colisKey, numeroContenaire, embarquer;
    /**
     * Copies of the record's recuperer and embarquer fields, compared with "oui" and "non" to
     * choose the display path.
     */
    private String colisEmbarquer, colisRecuperer;
    /**
     * dateEmbarquement is read in onCreate's listener and reused by afficherTrajetContenaire for
     * its estimates; dateEstimationArriver holds whichever estimate was computed last.
     */
    private String dateRecuperation, dateEmbarquement, dateEstimationArriver;
    /**
     * Dates of stages one to seven. A branch fills only the fields for the stages it shows as
     * done, and the first one is filled through the nested parcel read.
     */
    private String datePremierePartie, dateDeuxiemePartie, dateTroisiemePartie, dateQuatriemePartie, dateCinquiemePartie, dateSixiemePartie, dateSeptiemePartie;

    /**
     * Binds the views, reads the launching intent and starts the parcel read. The views keep their
     * layout content until that read's callback runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suivre_colis_single);

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Fixed child names under the database root; the parcel key and container number passed to
        // child later select one record beneath them.
        colisTrajetDatabase = mDatabase.child("trajet_colis");
        colisDatabase = mDatabase.child("envoie_de_colis");
        departArriverDatabase = mDatabase.child("date_depart_et_arrive");

        // Created here but given its message and non-cancellable setting only on the embarked path
        // below.
        mProgresse = new ProgressDialog(this);

        // Images de checkbox
        imgChBox1 = findViewById(R.id.imgChBox1);
        imgChBox2 = findViewById(R.id.imgChBox2);
        imgChBox3 = findViewById(R.id.imgChBox3);
        imgChBox4 = findViewById(R.id.imgChBox4);
        imgChBox5 = findViewById(R.id.imgChBox5);
        imgChBox6 = findViewById(R.id.imgChBox6);
        imgChBox7 = findViewById(R.id.imgChBox7);

        // Images de segments
        imgSegment1 = findViewById(R.id.imgSegment1);
        imgSegment2 = findViewById(R.id.imgSegment2);
        imgSegment3 = findViewById(R.id.imgSegment3);
        imgSegment4 = findViewById(R.id.imgSegment4);
        imgSegment5 = findViewById(R.id.imgSegment5);
        imgSegment6 = findViewById(R.id.imgSegment6);

        // Les labels des détails
        lblPremierePartie = findViewById(R.id.lblDetailPremierePartiEmbarquement);
        lblDeuxiemePartie = findViewById(R.id.lblDetailDeuxiemePartie);
        lblTroisiemePartie = findViewById(R.id.lblDetailTroisiemePartie);
        lblQuatriemePartie = findViewById(R.id.lblDetailQuatriemePartie);
        lblCinquiemePartie = findViewById(R.id.lblDetailCinquiememePartie);
        lblSixiemePartie = findViewById(R.id.lblDetailSixiemePartie);
        lblSeptiemePartie = findViewById(R.id.lblDetailSeptiemePartie);

        // Precondition: the launching intent must carry an embarquer extra, because equals is
        // called on it directly.
        embarquer = getIntent().getStringExtra("embarquer");
        if (embarquer.equals("oui")){
            numeroContenaire = getIntent().getStringExtra("numeroContenaire");
        }else {
            // Any value other than "oui" gives the literal text "null" rather than a Java null, so
            // numeroContenaire is always a string when used as a child key.
            numeroContenaire = "null";
        }
        // The parcel key is also required; it selects the record under envoie_de_colis read just
        // below.
        colisKey = getIntent().getStringExtra("colisKey");
        // One-shot read: the listener fires once, and every view update in it happens in that
        // callback, after onCreate has already returned.
        colisDatabase.child(colisKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // All four children must exist on the record, since each value is turned into text
                // with toString.
                colisRecuperer = dataSnapshot.child("recuperer").getValue().toString();
                colisEmbarquer = dataSnapshot.child("embarquer").getValue().toString();
                dateRecuperation = dataSnapshot.child("date_recuperation").getValue().toString();
                dateEmbarquement = dataSnapshot.child("date_embarquement").getValue().toString();
                // Path choice: recovered but not embarked marks stage one only, and recovered and
                // embarked loads the container route. Any other combination, such as recuperer
                // "non", leaves every view as the layout inflated it.
                if (colisRecuperer.equals("oui") && colisEmbarquer.equals("non")){

                    // Only stage one is done, so its box is checked, but segment one stays
                    // segments because stage two is not reached.
                    imgChBox1.setImageResource(R.mipmap.ic_check_box);
                    imgSegment1.setImageResource(R.drawable.segments);

                    lblPremierePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                    // The pickup date is appended to stage one's label; stages two to six get
                    // their bare names next, and the seventh label is filled below with the
                    // estimate.
                    lblPremierePartie.setText("Box Nova Fret \n\tLe " + dateRecuperation);

                    lblDeuxiemePartie.setText("Port ( Havre )");
                    lblTroisiemePartie.setText("Dans le bateau");
                    lblQuatriemePartie.setText("Port de lome");
                    lblCinquiemePartie.setText("En route pour la douane de Ouagadougou");
                    lblSixiemePartie.setText("Douane de Ouagadougou");

                    // Stages two to seven are all pending here, so they get grey boxes, grey
                    // labels and every remaining segment drawn as segments.
                    imgChBox2.setImageResource(R.mipmap.ic_chec_box_gris);
                    imgSegment2.setImageResource(R.drawable.segments);
                    lblDeuxiemePartie.setTextColor(getResources().getColor(R.color.gris));

                    imgChBox3.setImageResource(R.mipmap.ic_chec_box_gris);
                    imgSegment3.setImageResource(R.drawable.segments);
                    lblTroisiemePartie.setTextColor(getResources().getColor(R.color.gris));

                    imgChBox4.setImageResource(R.mipmap.ic_chec_box_gris);
                    imgSegment4.setImageResource(R.drawable.segments);
                    lblQuatriemePartie.setTextColor(getResources().getColor(R.color.gris));

                    imgChBox5.setImageResource(R.mipmap.ic_chec_box_gris);
                    imgSegment5.setImageResource(R.drawable.segments);
                    lblCinquiemePartie.setTextColor(getResources().getColor(R.color.gris));

                    imgChBox6.setImageResource(R.mipmap.ic_chec_box_gris);
                    lblSixiemePartie.setTextColor(getResources().getColor(R.color.gris));

                    lblSeptiemePartie.setTextColor(getResources().getColor(R.color.gris));
                    imgChBox7.setImageResource(R.mipmap.ic_chec_box_gris);
                    imgSegment6.setImageResource(R.drawable.segments);

                    // Récupération date arriver estimée
                    if (Integer.parseInt(dateEmbarquement.substring(3, 5)) == 12) {
                        // The substring offsets assume a ten-character day/month/year text, with
                        // the day at 0-1, month at 3-4 and year at 6-9. If the month field is 12
                        // and the year field is Y, the day is kept, the month becomes 01 and the
                        // year becomes Y+1.
                        int annee = Integer.parseInt(dateEmbarquement.substring(6, 10));
                        String dateInter = dateEmbarquement.substring(0, 2);
                        dateEstimationArriver = dateInter + "/01/" + String.valueOf(annee + 1);
                        lblSeptiemePartie.setText("Mise à disposition et livraison\n\tDate d'arrivée estimée le : " + dateEstimationArriver);
                    } else {
                        // For any other month, the day and year text are copied and the month
                        // number is incremented. For example, a month field of 03 gives 4, written
                        // without a leading zero.
                        String dateInter = dateEmbarquement.substring(0, 2);
                        int mois = Integer.parseInt(dateEmbarquement.substring(3, 5));
                        String annee = dateEmbarquement.substring(6, 10);
                        dateEstimationArriver = dateInter + "/" + String.valueOf(mois + 1) + "/" + annee;
                        lblSeptiemePartie.setText("Mise à disposition et livraison\n\tDate d'arrivée estimée le : " + dateEstimationArriver);
                    }

                } else if (colisRecuperer.equals("oui") && colisEmbarquer.equals("oui")){

                    // The dialog is non-cancellable, so the user cannot dismiss it while the route
                    // loads. afficherTrajetContenaire dismisses it, in both branches of its
                    // onDataChange and in onCancelled.
                    mProgresse.setMessage("Récupération de la position de votre colis en cours ...");
                    mProgresse.setCancelable(false);
                    mProgresse.show();

                    // Called only here, after dateEmbarquement has been assigned above, because
                    // afficherTrajetContenaire needs it for its estimates.
                    afficherTrajetContenaire();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Reads the container's route once and paints the timeline from the furthest stage whose
     * statut is "terminer". It tests partie_sept down to partie_deux, so the first match wins. A
     * stage-n match reads the dates of stages two to n from the same snapshot, so each earlier
     * node needs a date child. It also starts a second read of the parcel record for stage one's
     * date. Stages after n are greyed, and unless stage seven is done, the seventh label gets the
     * estimate built from dateEmbarquement.
     */
    private void afficherTrajetContenaire() {
        // The route is keyed by numeroContenaire as set in onCreate from the intent, not by any
        // field of the parcel record.
        colisTrajetDatabase.child(numeroContenaire).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An existing route node means the container has tracking data. The dialog is
                // closed before any branch runs, so it also goes away when no stage is marked
                // "terminer" and the views keep their layout content.
                if (dataSnapshot.exists()){
                    mProgresse.dismiss();
                    // Stage seven done means every stage is complete. The node must have a statut
                    // child once exists() has confirmed it.
                    if (dataSnapshot.child("partie_sept").exists() && dataSnapshot.child("partie_sept").child("statut").getValue().toString().equals("terminer")) {
                        // Dates for stages two to seven come from this snapshot; stage one's date
                        // lives on the parcel record instead.
                        dateSeptiemePartie = dataSnapshot.child("partie_sept").child("date").getValue().toString();
                        dateSixiemePartie = dataSnapshot.child("partie_six").child("date").getValue().toString();
                        dateCinquiemePartie = dataSnapshot.child("partie_cinq").child("date").getValue().toString();
                        dateQuatriemePartie = dataSnapshot.child("partie_quatre").child("date").getValue().toString();
                        dateTroisiemePartie = dataSnapshot.child("partie_trois").child("date").getValue().toString();
                        dateDeuxiemePartie = dataSnapshot.child("partie_deux").child("date").getValue().toString();
                        // Nested one-shot read of the parcel record. Its callback runs later,
                        // after this branch has finished, so stage one's label keeps its earlier
                        // text until the pickup date arrives.
                        colisDatabase.child(colisKey).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // date_recuperation must exist on the record, just as onCreate
                                // requires.
                                datePremierePartie = dataSnapshot.child("date_recuperation").getValue().toString();
                                lblPremierePartie.setText("Box Nova Fret \n\tLe " + datePremierePartie);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        // All seven boxes are checked, all six segments are trait_plein and every
                        // label is colorPrimary.
                        imgChBox1.setImageResource(R.mipmap.ic_check_box);
                        imgSegment1.setImageResource(R.drawable.trait_plein);
                        lblPremierePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        // Each label gets its stage name followed by "Le" and the date read above.
                        lblDeuxiemePartie.setText("Port ( Havre ) \n\tLe " + dateDeuxiemePartie);
                        lblTroisiemePartie.setText("Dans le bateau \n\tLe " + dateTroisiemePartie);
                        lblQuatriemePartie.setText("Port de lome \n\tLe " + dateQuatriemePartie);
                        lblCinquiemePartie.setText("En route pour la douane de Ouagadougou\n\tLe " + dateCinquiemePartie);
                        lblSixiemePartie.setText("Douane de Ouagadougou\n\t"+"Le "+dateSixiemePartie);
                        // Stage seven is done, so its label shows its recorded date and no
                        // estimate is computed in this branch.
                        lblSeptiemePartie.setText("Mise à disposition et livraison \n\tLe " + dateSeptiemePartie);
                        imgChBox2.setImageResource(R.mipmap.ic_check_box);
                        imgSegment2.setImageResource(R.drawable.trait_plein);
                        lblDeuxiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox3.setImageResource(R.mipmap.ic_check_box);
                        imgSegment3.setImageResource(R.drawable.trait_plein);
                        lblTroisiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox4.setImageResource(R.mipmap.ic_check_box);
                        imgSegment4.setImageResource(R.drawable.trait_plein);
                        lblQuatriemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox5.setImageResource(R.mipmap.ic_check_box);
                        imgSegment5.setImageResource(R.drawable.trait_plein);
                        lblCinquiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox6.setImageResource(R.mipmap.ic_check_box);
                        lblSixiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        lblSeptiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox7.setImageResource(R.mipmap.ic_check_box);
                        imgSegment6.setImageResource(R.drawable.trait_plein);


                    } else if (dataSnapshot.child("partie_six").exists() && dataSnapshot.child("partie_six").child("statut").getValue().toString().equals("terminer")) {
                        // Stage six done, seven pending: stages two to six get dates from this
                        // snapshot, and the parcel read fills stage one.
                        dateSixiemePartie = dataSnapshot.child("partie_six").child("date").getValue().toString();
                        dateCinquiemePartie = dataSnapshot.child("partie_cinq").child("date").getValue().toString();
                        dateQuatriemePartie = dataSnapshot.child("partie_quatre").child("date").getValue().toString();
                        dateTroisiemePartie = dataSnapshot.child("partie_trois").child("date").getValue().toString();
                        dateDeuxiemePartie = dataSnapshot.child("partie_deux").child("date").getValue().toString();
                        colisDatabase.child(colisKey).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                datePremierePartie = dataSnapshot.child("date_recuperation").getValue().toString();
                                lblPremierePartie.setText("Box Nova Fret \n\tLe " + datePremierePartie);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        // Boxes one to six are checked, segments one to five are trait_plein and
                        // labels one to six are colorPrimary.
                        imgChBox1.setImageResource(R.mipmap.ic_check_box);
                        imgSegment1.setImageResource(R.drawable.trait_plein);
                        lblPremierePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        lblDeuxiemePartie.setText("Port ( Havre ) \n\tLe " + dateDeuxiemePartie);
                        lblTroisiemePartie.setText("Dans le bateau \n\tLe " + dateTroisiemePartie);
                        lblQuatriemePartie.setText("Port de lome \n\tLe " + dateQuatriemePartie);
                        lblCinquiemePartie.setText("En route pour la douane de Ouagadougou\n\tLe " + dateCinquiemePartie);
                        lblSixiemePartie.setText("Douane de Ouagadougou\n\t"+"Le "+dateSixiemePartie);
                        // Récupération date arriver estimée, comme dans les autres étapes
                        int moisEmbarquement = Integer.parseInt(dateEmbarquement.substring(3, 5));
                        // Same one-month estimate as the other branches, written as one
                        // expression. A month field of 12 gives day/01/(year+1), and a month field
                        // of 05 gives day/6/year.
                        dateEstimationArriver = dateEmbarquement.substring(0, 2) + (moisEmbarquement == 12 ? "/01/" + (Integer.parseInt(dateEmbarquement.substring(6, 10)) + 1) : "/" + (moisEmbarquement + 1) + "/" + dateEmbarquement.substring(6, 10));
                        // Here the estimate follows "Le", unlike the estimate wording used on the
                        // not-embarked path and in the stage two to five branches.
                        lblSeptiemePartie.setText("Mise à disposition et livraison \n\tLe " + dateEstimationArriver);
                        imgChBox2.setImageResource(R.mipmap.ic_check_box);
                        imgSegment2.setImageResource(R.drawable.trait_plein);
                        lblDeuxiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox3.setImageResource(R.mipmap.ic_check_box);
                        imgSegment3.setImageResource(R.drawable.trait_plein);
                        lblTroisiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox4.setImageResource(R.mipmap.ic_check_box);
                        imgSegment4.setImageResource(R.drawable.trait_plein);
                        lblQuatriemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox5.setImageResource(R.mipmap.ic_check_box);
                        imgSegment5.setImageResource(R.drawable.trait_plein);
                        lblCinquiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox6.setImageResource(R.mipmap.ic_check_box);
                        lblSixiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        // Stage seven stays pending, so its label and box are grey and segment six
                        // is drawn as segments because the link into stage seven is incomplete.
                        lblSeptiemePartie.setTextColor(getResources().getColor(R.color.gris));
                        imgChBox7.setImageResource(R.mipmap.ic_chec_box_gris);
                        imgSegment6.setImageResource(R.drawable.segments);

                    } else if (dataSnapshot.child("partie_cinq").exists() && dataSnapshot.child("partie_cinq").child("statut").getValue().toString().equals("terminer")) {
                        // Stage five done: dates for stages two to five are read here, while
                        // stages six and seven stay grey with bare or estimate text.
                        dateCinquiemePartie = dataSnapshot.child("partie_cinq").child("date").getValue().toString();
                        dateQuatriemePartie = dataSnapshot.child("partie_quatre").child("date").getValue().toString();
                        dateTroisiemePartie = dataSnapshot.child("partie_trois").child("date").getValue().toString();
                        dateDeuxiemePartie = dataSnapshot.child("partie_deux").child("date").getValue().toString();
                        colisDatabase.child(colisKey).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                datePremierePartie = dataSnapshot.child("date_recuperation").getValue().toString();
                                lblPremierePartie.setText("Box Nova Fret \n\tLe " + datePremierePartie);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        imgChBox1.setImageResource(R.mipmap.ic_check_box);
                        imgSegment1.setImageResource(R.drawable.trait_plein);
                        lblPremierePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        lblDeuxiemePartie.setText("Port ( Havre ) \n\tLe " + dateDeuxiemePartie);
                        lblTroisiemePartie.setText("Dans le bateau \n\tLe " + dateTroisiemePartie);
                        lblQuatriemePartie.setText("Port de lome \n\tLe " + dateQuatriemePartie);
                        lblCinquiemePartie.setText("En route pour la douane de Ouagadougou\n\tLe " + dateCinquiemePartie);
                        // Stage six is pending, so it gets its bare name and a grey colour below.
                        lblSixiemePartie.setText("Douane de Ouagadougou");
                        imgChBox2.setImageResource(R.mipmap.ic_check_box);
                        imgSegment2.setImageResource(R.drawable.trait_plein);
                        lblDeuxiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox3.setImageResource(R.mipmap.ic_check_box);
                        imgSegment3.setImageResource(R.drawable.trait_plein);
                        lblTroisiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox4.setImageResource(R.mipmap.ic_check_box);
                        imgSegment4.setImageResource(R.drawable.trait_plein);
                        lblQuatriemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox5.setImageResource(R.mipmap.ic_check_box);
                        // Segment five leads to stage six, which is still pending, so it stays
                        // segments even though box five is checked.
                        imgSegment5.setImageResource(R.drawable.segments);
                        lblCinquiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox6.setImageResource(R.mipmap.ic_chec_box_gris);
                        lblSixiemePartie.setTextColor(getResources().getColor(R.color.gris));
                        lblSeptiemePartie.setTextColor(getResources().getColor(R.color.gris));
                        imgChBox7.setImageResource(R.mipmap.ic_chec_box_gris);
                        imgSegment6.setImageResource(R.drawable.segments);
                        // Récupération date arriver estimée
                        if (Integer.parseInt(dateEmbarquement.substring(3, 5)) == 12) {
                            int annee = Integer.parseInt(dateEmbarquement.substring(6, 10));
                            String dateInter = dateEmbarquement.substring(0, 2);
                            dateEstimationArriver = dateInter + "/01/" + String.valueOf(annee + 1);
                            lblSeptiemePartie.setText("Mise à disposition et livraison\n\tDate d'arrivée estimée le : " + dateEstimationArriver);
                        } else {
                            String dateInter = dateEmbarquement.substring(0, 2);
                            int mois = Integer.parseInt(dateEmbarquement.substring(3, 5));
                            String annee = dateEmbarquement.substring(6, 10);
                            dateEstimationArriver = dateInter + "/" + String.valueOf(mois + 1) + "/" + annee;
                            lblSeptiemePartie.setText("Mise à disposition et livraison\n\tDate d'arrivée estimée le : " + dateEstimationArriver);
                        }
                    } else if (dataSnapshot.child("partie_quatre").exists() && dataSnapshot.child("partie_quatre").child("statut").getValue().toString().equals("terminer")) {
                        // Stage four done: dates for stages two to four are read, and stages five
                        // to seven are grey.
                        dateQuatriemePartie = dataSnapshot.child("partie_quatre").child("date").getValue().toString();
                        dateTroisiemePartie = dataSnapshot.child("partie_trois").child("date").getValue().toString();
                        dateDeuxiemePartie = dataSnapshot.child("partie_deux").child("date").getValue().toString();
                        colisDatabase.child(colisKey).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                datePremierePartie = dataSnapshot.child("date_recuperation").getValue().toString();
                                lblPremierePartie.setText("Box Nova Fret \n\tLe " + datePremierePartie);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        imgChBox1.setImageResource(R.mipmap.ic_check_box);
                        imgSegment1.setImageResource(R.drawable.trait_plein);
                        lblPremierePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        lblDeuxiemePartie.setText("Port ( Havre ) \n\tLe " + dateDeuxiemePartie);
                        lblTroisiemePartie.setText("Dans le bateau \n\tLe " + dateTroisiemePartie);
                        lblQuatriemePartie.setText("Port de lome \n\tLe " + dateQuatriemePartie);
                        // Stages five and six are pending, so they get bare names with no date.
                        lblCinquiemePartie.setText("En route pour la douane de Ouagadougou");
                        lblSixiemePartie.setText("Douane de Ouagadougou");
                        imgChBox2.setImageResource(R.mipmap.ic_check_box);
                        imgSegment2.setImageResource(R.drawable.trait_plein);
                        lblDeuxiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox3.setImageResource(R.mipmap.ic_check_box);
                        imgSegment3.setImageResource(R.drawable.trait_plein);
                        lblTroisiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox4.setImageResource(R.mipmap.ic_check_box);
                        // Segment four leads to pending stage five, so it stays segments.
                        imgSegment4.setImageResource(R.drawable.segments);
                        lblQuatriemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox5.setImageResource(R.mipmap.ic_chec_box_gris);
                        imgSegment5.setImageResource(R.drawable.segments);
                        lblCinquiemePartie.setTextColor(getResources().getColor(R.color.gris));
                        imgChBox6.setImageResource(R.mipmap.ic_chec_box_gris);
                        lblSixiemePartie.setTextColor(getResources().getColor(R.color.gris));
                        lblSeptiemePartie.setTextColor(getResources().getColor(R.color.gris));
                        imgChBox7.setImageResource(R.mipmap.ic_chec_box_gris);
                        imgSegment6.setImageResource(R.drawable.segments);

                        // Récupération date arriver estimée
                        if (Integer.parseInt(dateEmbarquement.substring(3, 5)) == 12) {
                            int annee = Integer.parseInt(dateEmbarquement.substring(6, 10));
                            String dateInter = dateEmbarquement.substring(0, 2);
                            dateEstimationArriver = dateInter + "/01/" + String.valueOf(annee + 1);
                            lblSeptiemePartie.setText("Mise à disposition et livraison\n\tDate d'arrivée estimée le : " + dateEstimationArriver);
                        } else {
                            String dateInter = dateEmbarquement.substring(0, 2);
                            int mois = Integer.parseInt(dateEmbarquement.substring(3, 5));
                            String annee = dateEmbarquement.substring(6, 10);
                            dateEstimationArriver = dateInter + "/" + String.valueOf(mois + 1) + "/" + annee;
                            lblSeptiemePartie.setText("Mise à disposition et livraison\n\tDate d'arrivée estimée le : " + dateEstimationArriver);
                        }
                    }else if (dataSnapshot.child("partie_trois").exists() && dataSnapshot.child("partie_trois").child("statut").getValue().toString().equals("terminer")) {
                        // Stage three done: dates for stages two and three are read, and stages
                        // four to seven are grey.
                        dateTroisiemePartie = dataSnapshot.child("partie_trois").child("date").getValue().toString();
                        dateDeuxiemePartie = dataSnapshot.child("partie_deux").child("date").getValue().toString();
                        colisDatabase.child(colisKey).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                datePremierePartie = dataSnapshot.child("date_recuperation").getValue().toString();
                                lblPremierePartie.setText("Box Nova Fret \n\tLe " + datePremierePartie);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        imgChBox1.setImageResource(R.mipmap.ic_check_box);
                        imgSegment1.setImageResource(R.drawable.trait_plein);
                        lblPremierePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        lblDeuxiemePartie.setText("Port ( Havre ) \n\tLe " + dateDeuxiemePartie);
                        lblTroisiemePartie.setText("Dans le bateau \n\tLe " + dateTroisiemePartie);
                        lblQuatriemePartie.setText("Port de lome");
                        lblCinquiemePartie.setText("En route pour la douane de Ouagadougou");
                        lblSixiemePartie.setText("Douane de Ouagadougou");
                        imgChBox2.setImageResource(R.mipmap.ic_check_box);
                        imgSegment2.setImageResource(R.drawable.trait_plein);
                        lblDeuxiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox3.setImageResource(R.mipmap.ic_check_box);
                        // Segment three leads to pending stage four, so it is not drawn solid.
                        imgSegment3.setImageResource(R.drawable.segments);
                        lblTroisiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox4.setImageResource(R.mipmap.ic_chec_box_gris);
                        imgSegment4.setImageResource(R.drawable.segments);
                        lblQuatriemePartie.setTextColor(getResources().getColor(R.color.gris));
                        imgChBox5.setImageResource(R.mipmap.ic_chec_box_gris);
                        imgSegment5.setImageResource(R.drawable.segments);
                        lblCinquiemePartie.setTextColor(getResources().getColor(R.color.gris));
                        imgChBox6.setImageResource(R.mipmap.ic_chec_box_gris);
                        lblSixiemePartie.setTextColor(getResources().getColor(R.color.gris));
                        lblSeptiemePartie.setTextColor(getResources().getColor(R.color.gris));
                        imgChBox7.setImageResource(R.mipmap.ic_chec_box_gris);
                        imgSegment6.setImageResource(R.drawable.segments);

                        // Récupération date arriver estimée
                        if (Integer.parseInt(dateEmbarquement.substring(3, 5)) == 12) {
                            int annee = Integer.parseInt(dateEmbarquement.substring(6, 10));
                            String dateInter = dateEmbarquement.substring(0, 2);
                            dateEstimationArriver = dateInter + "/01/" + String.valueOf(annee + 1);
                            lblSeptiemePartie.setText("Mise à disposition et livraison\n\tDate d'arrivée estimée le : " + dateEstimationArriver);
                        } else {
                            String dateInter = dateEmbarquement.substring(0, 2);
                            int mois = Integer.parseInt(dateEmbarquement.substring(3, 5));
                            String annee = dateEmbarquement.substring(6, 10);
                            dateEstimationArriver = dateInter + "/" + String.valueOf(mois + 1) + "/" + annee;
                            lblSeptiemePartie.setText("Mise à disposition et livraison\n\tDate d'arrivée estimée le : " + dateEstimationArriver);
                        }
                    }else if (dataSnapshot.child("partie_deux").exists() && dataSnapshot.child("partie_deux").child("statut").getValue().toString().equals("terminer")) {
                        // Stage two done, the last stage tested: only its date is read from the
                        // route, and stages three to seven are grey.
                        dateDeuxiemePartie = dataSnapshot.child("partie_deux").child("date").getValue().toString();
                        colisDatabase.child(colisKey).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                datePremierePartie = dataSnapshot.child("date_recuperation").getValue().toString();
                                lblPremierePartie.setText("Box Nova Fret \n\tLe "+datePremierePartie);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        imgChBox1.setImageResource(R.mipmap.ic_check_box);
                        imgSegment1.setImageResource(R.drawable.trait_plein);
                        lblPremierePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        lblDeuxiemePartie.setText("Port ( Havre ) \n\tLe "+dateDeuxiemePartie);
                        lblTroisiemePartie.setText("Dans le bateau");
                        lblQuatriemePartie.setText("Port de lome");
                        lblCinquiemePartie.setText("En route pour la douane de Ouagadougou");
                        lblSixiemePartie.setText("Douane de Ouagadougou");
                        imgChBox2.setImageResource(R.mipmap.ic_check_box);
                        // Only segment one is solid; segment two leads to pending stage three.
                        imgSegment2.setImageResource(R.drawable.segments);
                        lblDeuxiemePartie.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imgChBox3.setImageResource(R.mipmap.ic_chec_box_gris);
                        imgSegment3.setImageResource(R.drawable.segments);
                        lblTroisiemePartie.setTextColor(getResources().getColor(R.color.gris));
                        imgChBox4.setImageResource(R.mipmap.ic_chec_box_gris);
                        imgSegment4.setImageResource(R.drawable.segments);
                        lblQuatriemePartie.setTextColor(getResources().getColor(R.color.gris));
                        imgChBox5.setImageResource(R.mipmap.ic_chec_box_gris);
                        imgSegment5.setImageResource(R.drawable.segments);
                        lblCinquiemePartie.setTextColor(getResources().getColor(R.color.gris));
                        imgChBox6.setImageResource(R.mipmap.ic_chec_box_gris);
                        lblSixiemePartie.setTextColor(getResources().getColor(R.color.gris));
                        lblSeptiemePartie.setTextColor(getResources().getColor(R.color.gris));
                        imgChBox7.setImageResource(R.mipmap.ic_chec_box_gris);
                        imgSegment6.setImageResource(R.drawable.segments);


                        // Récupération date arriver estimée
                        if (Integer.parseInt(dateEmbarquement.substring(3, 5)) == 12) {
                            int annee = Integer.parseInt(dateEmbarquement.substring(6, 10));
                            String dateInter = dateEmbarquement.substring(0, 2);
                            dateEstimationArriver = dateInter + "/01/" + String.valueOf(annee + 1);
                            lblSeptiemePartie.setText("Mise à disposition et livraison\n\tDate d'arrivée estimée le : "+dateEstimationArriver);
                        } else {
                            String dateInter = dateEmbarquement.substring(0, 2);
                            int mois = Integer.parseInt(dateEmbarquement.substring(3, 5));
                            String annee = dateEmbarquement.substring(6, 10);
                            dateEstimationArriver = dateInter + "/" + String.valueOf(mois + 1) + "/" + annee;
                            lblSeptiemePartie.setText("Mise à disposition et livraison\n\tDate d'arrivée estimée le : "+dateEstimationArriver);
                        }
                    }

                } else {
                    // No route is stored yet under this container number, so the dialog is closed
                    // and a long toast explains that the position is not available yet.
                    mProgresse.dismiss();
                    Toast.makeText(getApplicationContext(), "Les informations sur la position de votre colis ne sont pas encore disponible. Veuillez réessayer plus tard!", Toast.LENGTH_LONG).show();
                    // finish closes this activity instead of leaving a timeline that was never
                    // painted from data.
                    finish();
                }
            }

            // A failed route read dismisses the dialog shown in onCreate and says why.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                mProgresse.dismiss();
                // Unlike the missing-route case, the activity stays open here, so the timeline
                // keeps its layout content under the error toast.
                Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
