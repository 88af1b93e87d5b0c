/*
 * Tests the parcel confirmation screen. It is started with transport mode, destination, value and
 * extras specific to the mode, and it displays them. On confirm it saves the parcel under
 * "envoie_de_colis", named after the profile at "users/uid", and asks PayPal for the transport
 * price. A cancelled payment deletes the saved parcel. An approved one marks it "payé", removes
 * the discount code used and adds one to the user's count of successive purchases.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;


import org.junit.Before;
import org.junit.Test;

import java.util.Map;

public class ConfirmerColisTest extends Harness {

    private String uid;
    private ConfirmerDonneColis screen;

    @Before
    public void signedInCustomer() {
        uid = signIn("awa@example.com");
        put("users/" + uid, map("nom", "Ouedraogo", "prenom", "Awa", "adresse", "Paris", "numero", "0600"));
    }

    /** Starts the screen as a caller would, with the extras it reads. */
    private void open(String mode, Object... extras) {
        // Extras come as name/value pairs: Double values go in as double extras and anything else
        // is cast to String. An odd count or another value type throws.
        Intent intent = new Intent().putExtra("modeTransport", mode)
                .putExtra("destination", "De la France vers le Burkina").putExtra("valeur du colis", "300");
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Double) intent.putExtra((String) extras[i], (Double) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        screen = start(ConfirmerDonneColis.class, intent);
    }

    /** Confirms and returns the saved parcel and the amount asked of PayPal. */
    private Map<String, Object> confirm(String amount) throws Exception {
        // Clicks confirm, checks the amount sent to PayPal, and returns the only saved parcel; it
        // fails if the count is not exactly one.
        click(screen, R.id.btnConfirmerDonneColis);
        assertEquals("Enregistrement réusit!", toast());
        assertEquals(amount, paypalAmount(screen));
        Map<String, Object> all = readMap("envoie_de_colis");
        assertEquals(1, all.size());
        return (Map<String, Object>) all.values().iterator().next();
    }

    @Test
    public void confirmsAnAirParcelAndDropsItWhenPaymentIsCancelled() throws Exception {
        open("Fret Aérien", "contenu du colis", "Livres", "poids du colis", 12.0, "prix transport", 36.0);
        assertEquals("Moyen de transport : Fret Aérien", text(screen, R.id.lblMoyenTransport));
        assertEquals("Poids du colis : 12.0kg", text(screen, R.id.lblPoidsColis));
        assertEquals("Prix total du transport : 36.0€", text(screen, R.id.lblPrixTransport));

        Map<String, Object> parcel = confirm("36.0");
        assertEquals("Fret Aérien", parcel.get("moyent_transport"));
        // Numbers are read through Number, so the check passes whether the database returns Long
        // or Double.
        assertEquals(36.0, ((Number) parcel.get("prix_total")).doubleValue(), 0);
        assertEquals(12.0, ((Number) parcel.get("poids_du_colis")).doubleValue(), 0);
        assertEquals("Livres", parcel.get("contenu_du_colis"));
        assertEquals("Ouedraogo Awa", parcel.get("proprietaire"));
        assertEquals(uid, parcel.get("identifiant_client"));
        assertEquals("De la France vers le Burkina", parcel.get("destination"));

        paypalAnswers(screen, false);
        assertEquals("Processus abandonné!", toast());
        // Cancelling removes the parcel itself, not just its status.
        assertNull(read("envoie_de_colis"));
        assertNull(read("users/" + uid + "/nombre_achat_successif")); // a cancel is no purchase
    }

    @Test
    public void seaParcelShowsAndSavesWhatItsKindIsMeasuredBy() throws Exception {
        // Each row holds: kind, extra name, extra value, expected label text and saved field.
        // "Frigo" has no measure, so its label is hidden and no weight is saved.
        Object[][] kinds = {
                {"Frigo", null, null, "", null},
                {"Téléviseur écran plat", "nombre de pouce", 40.0, "Nombre de pouce du téléviseur : 40 pouces", "nombre_de_pouce"},
                {"Matelas, sommier ...", "nombre place", 2.0, "Nombre de place : 2", "nombre_place"},
                {"Colis encombrant", "poids du colis", 12.0, "Poids du colis : 12.0kg", "poids_du_colis"}};
        for (Object[] k : kinds) {
            String kind = (String) k[0];
            if (k[1] == null) open("Fret Maritime", "type de colis", kind, "prix du transport", 250.0);
            else open("Fret Maritime", "type de colis", kind, "prix du transport", 250.0, (String) k[1], k[2]);
            assertEquals("Type de colis : " + kind, text(screen, R.id.lblTypeColis));
            // The kind is the assertion message, so a failure names the row.
            assertEquals(kind, k[1] == null ? View.GONE : View.VISIBLE, screen.findViewById(R.id.lblPoidsColis).getVisibility());
            if (k[1] != null) assertEquals(k[3], text(screen, R.id.lblPoidsColis));
            assertEquals("Prix du transport : 250.0€", text(screen, R.id.lblPrixTransport));

            Map<String, Object> parcel = confirm("250.0");
            assertEquals(kind, parcel.get("type_colis"));
            assertEquals("Fret Maritime", parcel.get("moyent_transport"));
            if (k[1] != null) assertEquals(kind, ((Number) k[2]).doubleValue(), ((Number) parcel.get(k[4])).doubleValue(), 0);
            else assertNull(parcel.get("poids_du_colis"));
            // Clears the parcels between rows so that confirm's single-parcel check holds for each
            // kind.
            put("envoie_de_colis", null);
        }
        click(screen, R.id.btnAnnuler);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void approvedPaymentMarksItPaidAndUsesUpTheDiscountCode() throws Exception {
        // Uses the "code_de_rabais" node, not the e-commerce one. The counter starts at 2 and
        // should end at 3.
        put("code_de_rabais/PROMO10", map("montant", 10));
        put("users/" + uid + "/nombre_achat_successif", 2);
        open("Fret Aérien", "code de rabais", "PROMO10", "poids du colis", 5.0, "prix transport", 12.1);
        // The amount asked is the "prix transport" extra, 12.1, unchanged by the code.
        confirm("12.1");
        paypalAnswers(screen, true);
        assertEquals("Le payement à été approuvé et votre colis à bien été enregistré!", toast());
        Map<String, Object> parcel = (Map<String, Object>) readMap("envoie_de_colis").values().iterator().next();
        assertEquals("payé", parcel.get("statut"));
        assertNull(read("code_de_rabais/PROMO10"));
        assertEquals(3L, read("users/" + uid + "/nombre_achat_successif"));
    }
}
