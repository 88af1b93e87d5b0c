/*
 * Checks the screen that lists the signed-in user's drum and carton orders. Orders are written
 * into CommandesFutsCartons before the screen starts, and the list is read back row by row. One
 * test covers how rows are labelled and deleting an order through a confirm dialog. The other sets
 * the status spinner and the date fields, presses apply, and compares which orders remain.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.syneza.gestiondecolis.CommandeFutCarton.ListeCommande.ListeCommande;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ListeCommandeTest extends Harness {

    private static void order(String key, String uid, String commande, boolean payer, boolean livre, String date) {
        // Every order costs 50.0 with the 09H - 10H slot; only key, owner, text, the payer and
        // livre flags and the slot date vary, and these are what the screen labels and filters on.
        put("CommandesFutsCartons/" + key, map("commandeId", key, "userId", uid, "commande", commande, "prix", 50.0,
                "dateCommande", "01-02-2024 10:00", "modePayement", "Paiement à la livraison", "payer", payer, "livre", livre,
                "crenaud", map("date", date, "crenaud", "09H - 10H")));
    }

    /** The orders the list shows, by their "commande" text. */
    private static List<String> shown(ListeCommande screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerViewCommande);
        List<String> out = new ArrayList<>();
        // The screen hides the list when nothing matches, so a hidden list is read as empty
        // without binding its rows.
        if (list.getVisibility() == View.VISIBLE)
            for (View row : rows(list)) out.add(text(row, R.id.lblNomCommande).replace("Commande :", ""));
        return out;
    }

    private static List<String> filter(ListeCommande screen, int status, String debut, String fin) {
        ((Spinner) screen.findViewById(R.id.spFiltrerCommande)).setSelection(status);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the spinner reports on the next frame
        type(screen, R.id.txtDateDebut, debut);
        type(screen, R.id.txtDateFin, fin);
        click(screen, R.id.btnAppliquerFiltre);
        return shown(screen);
    }

    @Test
    public void myOrdersListAndDelete() {
        String uid = signIn("client@futs.fr");
        Map<String, Object> produit = map("produitId", "p1", "type", "Fut 220L", "downloadUrl", "u1", "quantite", 2, "prix", 25.0);
        order("c1", uid, "2 x Fut 220L", false, false, "05-03-2024");
        put("CommandesFutsCartons/c1/produits", Arrays.asList(produit));
        order("c2", "autre", "1 x Carton M", true, false, "05-03-2024");
        order("c3", uid, "1 x Carton M", true, true, "06-03-2024");
        ListeCommande screen = start(ListeCommande.class);
        RecyclerView list = screen.findViewById(R.id.recyclerViewCommande);
        List<View> rows = rows(list);
        // c2 belongs to another user, so only c1 and c3 are listed.
        assertEquals(2, rows.size());
        // With a products list, the row shows each product's quantity and type with quantity ×
        // price, here 2 × 25.0 = 50.0€, instead of the commande text.
        assertEquals("Commande :\n2 Fut 220L    ->     50.0€", text(rows.get(0), R.id.lblNomCommande));
        assertEquals("Prix total : 50.0€", text(rows.get(0), R.id.lblPrix));
        assertEquals("Date  de livraison : Le 05-03-2024, 09H - 10H", text(rows.get(0), R.id.lblCrenaud));
        assertEquals("Commande pas encore payée!", text(rows.get(0), R.id.lblPayerOuLivre));
        assertEquals("Commande payée et livrée!", text(rows.get(1), R.id.lblPayerOuLivre));

        // Confirming the dialog removes c1 from the database, and the list keeps only c3.
        rows.get(0).findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("La commande à été supprimée!", toast());
        assertNull(read("CommandesFutsCartons/c1"));
        assertEquals(Arrays.asList("1 x Carton M"), shown(screen));
    }

    @Test
    public void statusAndDateRangeFilters() {
        String uid = signIn("client@futs.fr");
        order("c1", uid, "A", true, true, "28-02-2024");
        order("c2", uid, "B", true, false, "05-03-2024");
        order("c3", uid, "C", false, false, "15-03-2024");
        order("c4", uid, "D", false, true, "01-04-2024");
        ListeCommande screen = start(ListeCommande.class);
        // All four belong to the user and are listed in the order c1 to c4.
        assertEquals(Arrays.asList("A", "B", "C", "D"), shown(screen));

        // Status positions: 1 keeps paid orders (A, B), 2 unpaid (C, D), 3 delivered (A, D), 4
        // undelivered (B, C).
        assertEquals(Arrays.asList("A", "B"), filter(screen, 1, "", ""));
        assertEquals(Arrays.asList("C", "D"), filter(screen, 2, "", ""));
        assertEquals(Arrays.asList("A", "D"), filter(screen, 3, "", ""));
        assertEquals(Arrays.asList("B", "C"), filter(screen, 4, "", ""));

        // Dates compare as calendar days with both ends included. 05-03-2024 keeps B, dated that
        // day, and drops A: 28-02-2024 is earlier even though as text "28" sorts after "05".
        assertEquals(Arrays.asList("B", "C", "D"), filter(screen, 0, "05-03-2024", ""));
        assertEquals(Arrays.asList("A", "B", "C"), filter(screen, 0, "", "15-03-2024"));
        assertEquals(Arrays.asList("B", "C"), filter(screen, 0, "05-03-2024", "15-03-2024"));
        // Status and dates combine: of the March orders B and C, only the unpaid C remains.
        assertEquals(Arrays.asList("C"), filter(screen, 2, "01-03-2024", "31-03-2024"));

        // A start date after every order leaves nothing, and the screen reports it in a toast.
        assertEquals(Arrays.asList(), filter(screen, 0, "02-04-2024", ""));
        assertEquals("Aucune commande enregistrée avec les critères choisit!.", toast());
    }
}
