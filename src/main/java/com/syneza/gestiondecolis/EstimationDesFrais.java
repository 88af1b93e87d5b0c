/*
 * Estimates a transport price for a parcel from what the user picks or types, and shows it in one
 * label. A type spinner decides which of six input panels is visible. Two more spinners give a
 * flat price per entry, and four text fields price by weight, inch, place or weight band. Every
 * listener writes the same shared fields and the same label, so the price shown comes from the
 * last event handled. Empty input resets the price to 0 and shows the starred placeholder, and so
 * does zero in most of the paths.
 */
package com.syneza.gestiondecolis;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class EstimationDesFrais extends AppCompatActivity {

    private Spinner spinnerFrigo, spinnerFut, spinnerTypeColis;
    /**
     * Input panels, one per parcel type; each case of the type spinner sets every one of the six,
     * making exactly one VISIBLE and the other five GONE.
     */
    private RelativeLayout layoutFrigo,layoutFut, layoutColisSimple, layoutTelevision, layoutColisEncombrant, layoutMatelas;
    /**
     * Shared state that every listener overwrites. prixTransport is a double, so the label prints
     * values such as "380.0€" rather than "380€".
     */
    private double poids, nombrePouce, nombrePlace, prixTransport;
    private TextView lblTransportPrix;
    /**
     * The four numeric inputs; each one's text goes through Integer.parseInt, so it must be an
     * integer string or parsing throws NumberFormatException.
     */
    private EditText txtPoidsDuColisColisSimple,txtNombreDePouceTelevision,txtPoidsDuColisEncombrant,txtNombrePlaceMatela;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below; the listeners are
        // attached only after the label is found because every handler writes to lblTransportPrix.
        setContentView(R.layout.activity_estimation_des_frais);

        //récuperer les layouts des différents types de colis
        layoutColisSimple = findViewById(R.id.layoutColisSimple);
        layoutFut = findViewById(R.id.layoutFut);
        layoutFrigo = findViewById(R.id.layoutFrigo);
        layoutTelevision = findViewById(R.id.layoutTelevision);
        layoutColisEncombrant = findViewById(R.id.layoutColisEncombrant);
        layoutMatelas = findViewById(R.id.layoutMatelaSommier);

        //récuperer les différents spinners
        spinnerTypeColis = findViewById(R.id.spinnerTypeDeColis);
        spinnerFut = findViewById(R.id.spinnerFut);
        spinnerFrigo = findViewById(R.id.spinnerFrigo);

        //récuperer les éditTexts de saisie
        txtPoidsDuColisColisSimple = findViewById(R.id.txtPoidsDuColisColisSimple);
        txtNombreDePouceTelevision = findViewById(R.id.txtNombreDePouceTeleviseur);
        txtPoidsDuColisEncombrant = findViewById(R.id.txtPoidsDuColisEncombrant);
        txtNombrePlaceMatela = findViewById(R.id.txtNombrePlaceMatelaSommier);

        //récuperer le lblPrx du transport
        lblTransportPrix = findViewById(R.id.lblPrixTransport);

        //gérer les spinners
        {
            //préparer le spinner frigo
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(EstimationDesFrais.this,
                    R.array.frigo, android.R.layout.simple_spinner_item);

            // The open dropdown uses the platform dropdown row layout, while the closed spinner
            // keeps simple_spinner_item.
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerFrigo.setAdapter(adapter);
            // The handler keys on the position alone, so the order of entries in R.array.frigo
            // decides which flat price each entry gets; position 0 counts as "nothing chosen".
            spinnerFrigo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A position above 13 matches no case and leaves the previous price and label
                    // as they were.
                    switch (position)
                    {
                        case 0:
                            prixTransport = 0;
                            // Starred placeholder shown whenever no price applies; every handler
                            // in this class writes the same string.
                            lblTransportPrix.setText("Prix du transport : *****");
                            break;
                        case 1:
                            prixTransport = 380;
                            // Example: position 1 sets 380, and the label reads "Prix du transport
                            // : 380.0€".
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 2:
                            prixTransport = 180;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 3:
                            prixTransport = 250;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 4:
                            prixTransport = 140;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 5:
                            prixTransport = 200;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 6:
                            prixTransport = 90;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 7:
                            prixTransport = 150;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 8:
                            prixTransport = 220;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 9:
                            prixTransport = 350;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 10:
                            prixTransport = 190;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 11:
                            prixTransport = 250;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 12:
                            prixTransport = 120;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 13:
                            prixTransport = 200;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                    }
                }

                // Clearing the selection leaves the last price on screen.
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            //Préparer le spinner du fût
            ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(EstimationDesFrais.this,
                    R.array.fut, android.R.layout.simple_spinner_item);

            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerFut.setAdapter(adapter1);
            // Works like the fridge spinner, but each priced entry sets poids together with a flat
            // price; positions 1 and 2 give identical values (85 and 160).
            spinnerFut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // A position above 5 falls through without changing the price or the label.
                    switch (position)
                    {
                        case 0:
                            prixTransport = 0;
                            lblTransportPrix.setText("Prix du transport : *****");
                            break;
                        case 1:
                            poids = 85;
                            prixTransport = 160;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 2:
                            poids = 85;
                            prixTransport = 160;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 3:
                            poids = 65;
                            prixTransport = 120;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 4:
                            poids = 55;
                            prixTransport = 100;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                        case 5:
                            poids = 30;
                            prixTransport = 70;
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            //gérer le texte changeable de txtPoidsDuColis
            txtPoidsDuColisEncombrant.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Bulky-parcel price is linear at 3.5 per unit of weight: "20" gives 70.0 and the
                // label "Prix du transport : 70.0€".
                @Override
                public void afterTextChanged(Editable s) {
                    // The empty test runs first, so parseInt never sees an empty string; "0"
                    // passes it, fails the second test and lands in the placeholder branch.
                    if(!s.toString().equals("") && Integer.parseInt(s.toString())!= 0)
                    {
                        poids = Integer.parseInt(s.toString());
                        prixTransport = poids * 3.5;
                        lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                    }else
                    {
                        prixTransport = 0;
                        lblTransportPrix.setText("Prix du transport : *****");

                    }
                }
            });

            //gérer le texte changeable de l'éditText du nombre de pouces
            txtNombreDePouceTelevision.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Television price is 2.5 per inch: "40" gives 100.0. This watcher has no zero
                // test, so "0" gives a price of 0.0 and the label reads "Prix du transport :
                // 0.0€".
                @Override
                public void afterTextChanged(Editable s) {
                    if(!s.toString().equals(""))
                    {
                        nombrePouce = Integer.parseInt(s.toString());
                        prixTransport = nombrePouce * 2.5;
                        lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                    }else
                    {
                        prixTransport = 0;
                        lblTransportPrix.setText("Prix du transport : *****");
                    }
                }
            });

            //préparer le spinner du type de colis
            ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(EstimationDesFrais.this,
                    R.array.typeColis, android.R.layout.simple_spinner_item);

            // This spinner drives the screen: its position picks the visible panel and re-prices
            // from that panel's current text, so a value typed earlier is priced again when the
            // user comes back to its type.
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerTypeColis.setAdapter(adapter2);
            spinnerTypeColis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Android reports an initial selection once the spinner is laid out, so
                    // position 0 normally runs at start-up and shows layoutColisSimple. Positions
                    // map to panels as 0 layoutColisSimple, 1 layoutFut, 2 layoutFrigo, 3
                    // layoutTelevision, 4 layoutColisEncombrant, 5 layoutMatelas.
                    switch (position)
                    {
                        case 0:
                            layoutColisSimple.setVisibility(View.VISIBLE);
                            layoutTelevision.setVisibility(View.GONE);
                            layoutMatelas.setVisibility(View.GONE);
                            layoutFrigo.setVisibility(View.GONE);
                            layoutFut.setVisibility(View.GONE);
                            layoutColisEncombrant.setVisibility(View.GONE);

                            // The field's text is read again instead of trusting poids, because
                            // the barrel spinner and the bulky-parcel field also write poids.
                            String valeurTxtPoidsDuColis = txtPoidsDuColisColisSimple.getText().toString();
                            if(!valeurTxtPoidsDuColis.equals("") &&Integer.parseInt(valeurTxtPoidsDuColis) != 0)
                            {
                                poids = Integer.parseInt(valeurTxtPoidsDuColis);
                                // Example: "60" falls in the band above 50 up to 100, so 60 × 2.5
                                // = 150.0.
                                prixTransport = calculerPrixTransportColisSimple(poids);
                                lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            }else
                            {
                                prixTransport = 0;
                                lblTransportPrix.setText("Prix du transport : *****");
                            }
                            break;
                        case 1:
                            layoutColisSimple.setVisibility(View.GONE);
                            layoutTelevision.setVisibility(View.GONE);
                            layoutFrigo.setVisibility(View.GONE);
                            layoutMatelas.setVisibility(View.GONE);
                            layoutFut.setVisibility(View.VISIBLE);
                            layoutColisEncombrant.setVisibility(View.GONE);
                            // Returning the barrel spinner to its first entry discards an earlier
                            // pick, so the user must choose again before a price shows. The price
                            // and label are cleared directly as well, since no selection event
                            // follows when the spinner already sits at position 0.
                            spinnerFut.setSelection(0);
                            prixTransport = 0;
                            lblTransportPrix.setText("Prix du transport : *****");
                            break;
                        case 2:
                            layoutColisSimple.setVisibility(View.GONE);
                            layoutTelevision.setVisibility(View.GONE);
                            layoutFrigo.setVisibility(View.VISIBLE);
                            layoutMatelas.setVisibility(View.GONE);
                            layoutFut.setVisibility(View.GONE);
                            layoutColisEncombrant.setVisibility(View.GONE);
                            // Same reset as for the barrel spinner, applied to the fridge spinner.
                            spinnerFrigo.setSelection(0);
                            prixTransport = 0;
                            lblTransportPrix.setText("Prix du transport : *****");
                            break;
                        case 3:
                            layoutColisSimple.setVisibility(View.GONE);
                            layoutTelevision.setVisibility(View.VISIBLE);
                            layoutMatelas.setVisibility(View.GONE);
                            layoutFrigo.setVisibility(View.GONE);
                            layoutFut.setVisibility(View.GONE);
                            layoutColisEncombrant.setVisibility(View.GONE);
                            // This path tests for zero, so coming back to this type with "0" typed
                            // shows the placeholder and also clears nombrePouce.
                            String  valTxtNbrePouceTelevision = txtNombreDePouceTelevision.getText().toString();
                            if(!valTxtNbrePouceTelevision.equals("") && Integer.parseInt(valTxtNbrePouceTelevision)!= 0)
                            {
                                nombrePouce = Integer.parseInt(valTxtNbrePouceTelevision);
                                prixTransport = nombrePouce * 2.5;
                                lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            }else
                            {
                                lblTransportPrix.setText("Prix du transport : *****");
                                nombrePouce = 0;
                                prixTransport = 0;
                            }
                            break;
                        case 4:
                            layoutColisSimple.setVisibility(View.GONE);
                            layoutTelevision.setVisibility(View.GONE);
                            layoutMatelas.setVisibility(View.GONE);
                            layoutFrigo.setVisibility(View.GONE);
                            layoutFut.setVisibility(View.GONE);
                            layoutColisEncombrant.setVisibility(View.VISIBLE);

                            // Same 3.5 rate as the bulky-parcel watcher; the two must change
                            // together to keep the price the same whichever way it is reached.
                            String valTxtPoidsDuColisEncombrant = txtPoidsDuColisEncombrant.getText().toString();
                            if(!valTxtPoidsDuColisEncombrant.equals("") && Integer.parseInt(valTxtPoidsDuColisEncombrant) != 0)
                            {
                                poids = Integer.parseInt(valTxtPoidsDuColisEncombrant);
                                prixTransport = poids * 3.5;
                                lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            }else
                            {
                                lblTransportPrix.setText("Prix du transport : *****");
                                prixTransport = 0;
                            }
                            break;
                        case 5:
                            layoutColisSimple.setVisibility(View.GONE);
                            layoutTelevision.setVisibility(View.GONE);
                            layoutFrigo.setVisibility(View.GONE);
                            layoutMatelas.setVisibility(View.VISIBLE);
                            layoutFut.setVisibility(View.GONE);
                            layoutColisEncombrant.setVisibility(View.GONE);

                            String valTxtNombrePlaceMatela = txtNombrePlaceMatela.getText().toString();
                            if(!valTxtNombrePlaceMatela.equals("") && Integer.parseInt(valTxtNombrePlaceMatela) != 0)
                            {
                                nombrePlace = Integer.parseInt(valTxtNombrePlaceMatela);
                                // 75 per place, the same rate as the mattress watcher: "2" gives
                                // 150.0.
                                prixTransport = nombrePlace * 75;
                                lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                            }else
                            {
                                lblTransportPrix.setText("Prix du transport : *****");
                                prixTransport = 0;
                                nombrePlace = 0;
                            }
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            //Gérer le changement de texte de l'éditText du nombre de place de matela & cie
            txtNombrePlaceMatela.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Mattress price is 75 per place; an empty field or "0" clears both nombrePlace
                // and the price.
                @Override
                public void afterTextChanged(Editable s) {
                    // The && short-circuits, so parseInt runs only on non-empty text.
                    if(!s.toString().equals("") && Integer.parseInt(s.toString()) != 0)
                    {
                        nombrePlace = Integer.parseInt(s.toString());
                        prixTransport = nombrePlace * 75;
                        lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");

                    }else
                    {
                        nombrePlace = 0;
                        prixTransport = 0;
                        lblTransportPrix.setText("Prix du transport : *****");
                    }
                }
            });

            //gérer le texte changé de l'éditText du poids du colis
            txtPoidsDuColisColisSimple.addTextChangedListener(new TextWatcher() {
                // Each watcher fires only for edits to its own field, so the order in which the
                // watchers are registered does not change any result.
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Zero is parsed without a guard. calculerPrixTransportColisSimple then
                    // returns 0, and the label shows the placeholder.
                    if(!s.toString().equals("")){
                        poids = Integer.parseInt(s.toString());
                        // Weight goes through the band function, so the rate per kilogram depends
                        // on which band the weight falls in rather than being flat.
                        prixTransport = calculerPrixTransportColisSimple(poids);

                        // Only a non-zero price is written; a zero weight shows the placeholder.
                        if(prixTransport != 0)
                            lblTransportPrix.setText("Prix du transport : " + prixTransport + "€");
                        else
                            lblTransportPrix.setText("Prix du transport : *****");
                    }else
                    {
                        // An emptied field clears the price so that it matches the placeholder.
                        prixTransport = 0;
                        lblTransportPrix.setText("Prix du transport : *****");
                    }
                }
            });
        }
    }

    // Prix au kilo dégressif selon la tranche de poids; 0 si le poids n'est pas positif
    private double calculerPrixTransportColisSimple(double poids) {
        // Bands are tested in ascending order, each excluding its lower bound and including its
        // upper one. 50 is billed at 3 (150.0) while 51 is billed at 2.5 (127.5), so a heavier
        // parcel can cost less just past a boundary.
        double prixDuColisParKg = 0;

        // Zero and negative weights reach the final else and return 0 before any multiplication.
        if(poids > 0 && poids <= 50)
            prixDuColisParKg = 3;
        else if(poids>50 && poids<=100)
            prixDuColisParKg = 2.5;
        else if(poids>100 && poids<=500)
            prixDuColisParKg = 2;
        else if(poids>500)
            prixDuColisParKg = 1.5;
        else
            return 0;

        // Examples: 30 gives 90.0, 200 gives 400.0 at 2 per kg, and 600 gives 900.0 at 1.5 per kg.
        return poids * prixDuColisParKg;
    }
}
