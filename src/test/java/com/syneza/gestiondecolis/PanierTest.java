/*
 * Tests the parcel cart screen Panier, whose cart lives under panier/<uid>. openCart seeds the
 * cart, and saveAll drives the shipment dialog (transport, destination, declared value) and checks
 * the PayPal amount and the single shipment written under envoie_de_colis. The tests cover how
 * each parcel kind shows its measure, deleting one row, the refusal of sea transport from Burkina,
 * and what a refused or accepted PayPal answer does to the shipment and to the cart. They also
 * cover delete-all from the menu, the signed-out and empty states, and that a cancelled dialog
 * leaves no progress dialog on screen.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class PanierTest extends Harness {

    /**
     * Set by openCart and read by every later helper call and assertion in the same test.
     */
    private String uid;
    private Panier screen;

    /**
     * The measure key depends on the parcel kind (poids_du_colis, nombre_de_pouce or
     * nombre_place), so the caller names it. The values are stored as numbers, while the saved
     * shipment holds them as strings such as "12".
     */
    private static Map<String, Object> parcel(String type, String measure, double value, double price) {
        return map("type_colis", type, measure, value, "prix_total", price, "date_d_ajout", "01/02/2024 10:00");
    }

    /**
     * Signs in, writes the profile that becomes the shipment's proprietaire, and writes the cart
     * only when one is given. Passing null therefore opens an empty cart.
     */
    private void openCart(Map<String, Object> cart) {
        uid = signIn("awa@example.com");
        put("users/" + uid, map("nom", "Ouedraogo", "prenom", "Awa", "adresse", "Paris", "numero", "0600"));
        if (cart != null) put("panier/" + uid, cart);
        screen = start(Panier.class);
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.recyclerViewPanier);
    }

    /** Saves the cart through the dialog; returns the saved shipment, after checking the amount asked of PayPal. */
    private Map<String, Object> saveAll(int transport, int destination, String amount) {
        // Spinner positions as these tests use them: transport 0 is Fret Aérien and 1 is Fret
        // Maritime; destination 0 is France to Burkina, and destination 1 is refused for sea
        // transport.
        click(screen, R.id.btnEnregistrerLesColisDuPanier);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerMoyenTransport)).setSelection(transport);
        ((Spinner) dialog.findViewById(R.id.spinnerDestination)).setSelection(destination);
        type(dialog.findViewById(R.id.txtValeureDuColis), "500");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A null amount means the caller expects no save (a refusal, or an empty cart), so the
        // success checks are skipped and null is returned.
        if (amount == null) return null;
        assertEquals("Enregistrement réusit!", toast());
        assertEquals(amount, paypalAmount(screen));
        Map<String, Object> all = readMap("envoie_de_colis");
        // Only one shipment may exist when this runs; a second save in the same test would fail
        // this check.
        assertEquals(1, all.size());
        return (Map<String, Object>) all.values().iterator().next();
    }

    /**
     * True while a progress dialog is showing, which the tests use to detect a wait left on
     * screen.
     */
    private static boolean waiting() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    private static void type(View field, String text) {
        ((android.widget.TextView) field).setText(text);
    }

    @Test
    public void listsDeletesSavesAsOneShipmentAndEmptiesTheCart() throws Exception {
        // Three parcels of three kinds, so that each kind's label format can be checked.
        openCart(map("a", parcel("Colis simple", "poids_du_colis", 12, 36),
                "b", parcel("Téléviseur écran plat", "nombre_de_pouce", 40, 100),
                "c", parcel("Colis encombrant", "poids_du_colis", 20, 70)));
        assertEquals("Type de colis : Colis simple", text(row(list(), 0), R.id.lblTypeColisPanier));
        assertEquals("Poids du colis : 12.0kg", text(row(list(), 0), R.id.lblPoidsColisPanier));
        assertEquals("Prix du transport : 36.0€", text(row(list(), 0), R.id.lblPrixTransportPanier));
        // The stored 40.0 is shown as "40 pouces", with no decimal part.
        assertEquals("Nombre de pouces : 40 pouces", text(row(list(), 1), R.id.lblPoidsColisPanier));

        // The delete is confirmed through the dialog, and idle lets the removal run before
        // panier/<uid> is counted.
        row(list(), 2).findViewById(R.id.imgSupprimerColisPanier).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Le colis à été suppri,é de votre panier!", toast());
        assertEquals(2, readMap("panier/" + uid).size());
        assertEquals(2, list().getAdapter().getItemCount());

        // After parcel c is removed, the amount is 36 + 100 = 136.0, and both parcels go into one
        // "Colis multiple" shipment.
        Map<String, Object> shipment = saveAll(0, 0, "136.0");
        assertEquals("Colis multiple", shipment.get("type_general"));
        assertEquals("Fret Aérien", shipment.get("moyent_transport"));
        assertEquals("De la France vers le Burkina", shipment.get("destination"));
        assertEquals("500", shipment.get("valeur_du_colis"));
        assertEquals("Ouedraogo Awa", shipment.get("proprietaire"));
        // nombre_de_colis is stored as a whole number, which the database hands back as Long 2.
        assertEquals(2L, shipment.get("nombre_de_colis"));
        assertEquals(136.0, ((Number) shipment.get("prix_total")).doubleValue(), 0);
        // Each parcel is copied into colisN with its values as strings and the decimals dropped
        // (12.0 becomes "12"); the date is left out.
        assertEquals(map("type_colis", "Colis simple", "poids_du_colis", "12", "prix_total", "36"), shipment.get("colis1"));
        assertEquals(map("type_colis", "Téléviseur écran plat", "nombre_de_pouce", "40", "prix_total", "100"), shipment.get("colis2"));
        // Declining the payment must delete the shipment that saveAll just wrote.
        paypalAnswers(screen, false);
        assertEquals("Processus abandonné!", toast());
        assertNull(read("envoie_de_colis"));

        // Delete-all is reached through the options menu and needs a confirmation before the cart
        // is removed.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.supprimerTous));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read("panier/" + uid));
        assertEquals("Votre panier est vide!", text(screen, R.id.lblAlert));
        assertEquals(View.GONE, screen.findViewById(R.id.btnEnregistrerLesColisDuPanier).getVisibility());
    }

    @Test
    public void seaFromBurkinaIsRefusedAndEachKindKeepsItsMeasure() throws Exception {
        // A Frigo with weight 0 and a Matelas measured in places: the first row hides its measure
        // label.
        openCart(map("a", parcel("Frigo", "poids_du_colis", 0, 250),
                "b", parcel("Matelas, sommier ...", "nombre_place", 2, 150)));
        assertEquals(View.GONE, row(list(), 0).findViewById(R.id.lblPoidsColisPanier).getVisibility());
        assertEquals("Nombre de place : 2", text(row(list(), 1), R.id.lblPoidsColisPanier));

        // Sea transport (1) to destination 1 is refused before anything is written.
        saveAll(1, 1, null);
        assertEquals("Le transport par le maritime n'est pas encore disponible du Burkina vers la France!", toast());
        assertNull(read("envoie_de_colis"));

        // Sea transport to destination 0 is accepted: 250 + 150 = 400.0.
        Map<String, Object> shipment = saveAll(1, 0, "400.0");
        assertEquals("Fret Maritime", shipment.get("moyent_transport"));
        // The Frigo's colis1 keeps the poids_du_colis key with the string "null" as its value.
        assertEquals("null", ((Map<?, ?>) shipment.get("colis1")).get("poids_du_colis"));
        assertEquals("2", ((Map<?, ?>) shipment.get("colis2")).get("nombre_place"));
        // An accepted payment marks the shipment's statut as "payé".
        paypalAnswers(screen, true);
        assertEquals("payé", read("envoie_de_colis/" + readMap("envoie_de_colis").keySet().iterator().next() + "/statut"));
    }

    @Test
    public void aPaidCartIsEmptiedAndItsShipmentKeptWhileNoWaitStaysOnScreen() throws Exception {
        openCart(map("a", parcel("Colis simple", "poids_du_colis", 3, 36.9)));
        click(screen, R.id.btnEnregistrerLesColisDuPanier);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(waiting());

        // A single parcel's price is passed on unchanged as 36.9.
        saveAll(0, 0, "36.9");
        String paid = readMap("envoie_de_colis").keySet().iterator().next();
        // Once paid, the cart is removed. A second click then only shows the empty-cart toast and
        // starts no wait.
        paypalAnswers(screen, true);
        assertNull(read("panier/" + uid));
        click(screen, R.id.btnEnregistrerLesColisDuPanier);
        assertEquals("Votre panier est vide!", toast());
        assertFalse(waiting());

        // A new cart and a second save must leave the earlier paid shipment in place, with its
        // status and its 36.9 total unchanged.
        put("panier/" + uid + "/b", parcel("Colis simple", "poids_du_colis", 5, 20));
        saveAll(0, 0, null);
        assertEquals(2, readMap("envoie_de_colis").size());
        assertEquals("payé", read("envoie_de_colis/" + paid + "/statut"));
        assertEquals(36.9, ((Number) read("envoie_de_colis/" + paid + "/prix_total")).doubleValue(), 0);
    }

    @Test
    public void signedOutVisitorAndEmptyCartAreTold() {
        // With no user signed in, the list is hidden behind the sign-in message.
        screen = start(Panier.class);
        assertEquals("Veuillez vous connecter!", text(screen, R.id.lblAlert));
        assertEquals(View.GONE, screen.findViewById(R.id.recyclerViewPanier).getVisibility());

        openCart(null);
        assertEquals("Votre panier est vide!", text(screen, R.id.lblAlert));
        // Delete-all on an empty cart only shows a toast, with no confirmation dialog.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.supprimerTous));
        idle();
        assertEquals("Vous n'avez aucun colis enregistré dans votre panier!", toast());
    }
}
