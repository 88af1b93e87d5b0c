/*
 * Checks the price estimate screen by typing amounts and choosing parcel, drum and fridge spinner
 * positions, then reading the price label after each change. Each test starts the screen fresh and
 * keeps it in one field that the small helpers below read. Each parcel kind shows its own input
 * layout. A blank or zero weight leaves the label at its "*****" placeholder.
 */
package com.syneza.gestiondecolis;

import static com.syneza.gestiondecolis.GlobalVariables.GlobalVariables.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

public class EstimationTest extends Harness {

    /**
     * Set by start at the top of every test; price, select and priceIs all read it, so none of
     * them may run before that.
     */
    private EstimationDesFrais screen;

    private String price() {
        return text(screen, R.id.lblPrixTransport);
    }

    private void select(int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Runs the posted selection callback, so the screen has switched layout and repriced
        // before the next assertion.
        idle();
    }

    private void priceIs(String expected, int field, String typed) {
        type(screen, field, typed);
        // No idle after typing: the label must already hold the new price once setText returns.
        assertEquals(typed + " gives", "Prix du transport : " + expected, price());
    }

    @Test
    public void estimatesASimpleParcelFromItsWeight() {
        screen = start(EstimationDesFrais.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutColisSimple).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutFut).getVisibility());
        assertEquals("Prix du transport : *****", price());
        priceIs("120.0€", R.id.txtPoidsDuColisColisSimple, "40");
        // Estimating a price writes nothing under envoie_de_colis.
        assertNull(read("envoie_de_colis"));
    }

    @Test
    public void weightBandsPriceTheWholeWeight() {
        screen = start(EstimationDesFrais.class);
        // Each pair is a weight and its expected price. The rate per kilo drops above 50, 100 and
        // 500 and applies to the whole weight: 50 kg give 50 × 3 = 150€, but 51 kg give 51 × 2.5 =
        // 127.5€.
        String[][] cases = {{"50", "150.0€"}, {"51", "127.5€"}, {"100", "250.0€"}, {"101", "202.0€"},
                {"500", "1000.0€"}, {"501", "751.5€"}, {"", "*****"}};
        for (String[] c : cases) priceIs(c[1], R.id.txtPoidsDuColisColisSimple, c[0]);
        priceIs("3.0€", R.id.txtPoidsDuColisColisSimple, "1");
        // Zero counts as no weight and shows the placeholder, like the blank field above.
        priceIs("*****", R.id.txtPoidsDuColisColisSimple, "0");
    }

    @Test
    public void inchesKilosAndPlacesEachHaveTheirRate() {
        screen = start(EstimationDesFrais.class);
        type(screen, R.id.txtPoidsDuColisColisSimple, "40");
        select(R.id.spinnerTypeDeColis, 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutTelevision).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutColisSimple).getVisibility());
        assertEquals("Prix du transport : *****", price());
        priceIs("100.0€", R.id.txtNombreDePouceTeleviseur, "40");
        // 40 inches give 100.0€, 2.5 per inch; unlike a weight, 0 inches show a price of 0.0€
        // rather than the placeholder.
        priceIs("0.0€", R.id.txtNombreDePouceTeleviseur, "0");

        select(R.id.spinnerTypeDeColis, 4);
        // Bulky parcel: 12 kg give 42.0€, 3.5 per kilo.
        priceIs("42.0€", R.id.txtPoidsDuColisEncombrant, "12");
        priceIs("*****", R.id.txtPoidsDuColisEncombrant, "0");

        select(R.id.spinnerTypeDeColis, 5);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutMatelaSommier).getVisibility());
        // Two places give 150.0€, 75 each.
        priceIs("150.0€", R.id.txtNombrePlaceMatelaSommier, "2");

        select(R.id.spinnerTypeDeColis, 0); // the weight typed earlier is priced again
        assertEquals("Prix du transport : 120.0€", price());
    }

    @Test
    public void futAndFrigoPricesFollowTheirListPositions() {
        screen = start(EstimationDesFrais.class);
        select(R.id.spinnerTypeDeColis, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutFut).getVisibility());
        // Expected prices for drum spinner positions 1 to 5; the loop skips position 0, hence the
        // i + 1 offset.
        int[] fut = {160, 160, 120, 100, 70};
        for (int i = 0; i < fut.length; i++) {
            select(R.id.spinnerFut, i + 1);
            assertEquals("fût " + i, "Prix du transport : " + fut[i] + ".0€", price());
        }
        select(R.id.spinnerTypeDeColis, 2);
        assertEquals(View.GONE, screen.findViewById(R.id.layoutFut).getVisibility());
        assertEquals("Prix du transport : *****", price());
        double[] frigo = {FRIGO_AMERICAIN, FRIGO_GRAND_VIDE, FRIGO_GRAND_CHARGE, FRIGO_MOYEN_VIDE, FRIGO_MOYEN_CHARGE,
                FRIGO_PETIT_VIDE, FRIGO_PETIT_CHARGE, CONGEL_GRAND_VIDE, CONGEL_GRAND_CHARGE, CONGEL_MOYEN_VIDE,
                CONGEL_MOYEN_CHARGE, CONGEL_PETIT_VIDE, CONGEL_PETIT_CHARGE}; // in the list's order
        for (int i = 0; i < frigo.length; i++) {
            select(R.id.spinnerFrigo, i + 1);
            // Concatenating a double gives Java's text for it, with ".0" for whole values, and the
            // screen's label must print the same.
            assertEquals("frigo " + i, "Prix du transport : " + frigo[i] + "€", price());
        }
        // At position 0 no fridge is chosen, so the placeholder returns.
        select(R.id.spinnerFrigo, 0);
        assertEquals("Prix du transport : *****", price());
    }
}
