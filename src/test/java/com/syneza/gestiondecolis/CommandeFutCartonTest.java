/*
 * Tests the order screen for barrels and cartons. It receives a parcelable product list and shows
 * each line's total and the grand total. Its delivery-slot grid leaves out slots held by
 * undelivered orders. On confirmation it saves one order under "CommandesFutsCartons", using the
 * push key as commandeId. Confirming needs a signed-in user and then a chosen slot. The first test
 * also checks that ListeCommande shows the saved order back to its owner.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syneza.gestiondecolis.CommandeFutCarton.CommandeFutCarton;
import com.syneza.gestiondecolis.CommandeFutCarton.ListeCommande.ListeCommande;
import com.syneza.gestiondecolis.CommandeFutCarton.Produit;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommandeFutCartonTest extends Harness {

    /** The slots offered, as "date heures". */
    private static List<String> slots(CommandeFutCarton screen) {
        // Joins each row as "date hours". Callers split on the first space only, because the hour
        // label itself contains spaces.
        List<String> out = new ArrayList<>();
        for (View row : rows(screen.findViewById(R.id.recyclerViewCrenaudCommande)))
            out.add(text(row, R.id.lblDateCrenaud) + " " + text(row, R.id.lblCrenaud));
        return out;
    }

    private static CommandeFutCarton open() {
        // Two lines, 2 × 25.0 = 50.0 and 1 × 12.5 = 12.5, for a total of 62.5.
        ArrayList<Produit> produits = new ArrayList<>();
        produits.add(new Produit("p1", "Fut 220L", "u1", 2, 25.0));
        produits.add(new Produit("p2", "Carton M", "u2", 1, 12.5));
        return start(CommandeFutCarton.class, new Intent().putParcelableArrayListExtra("produits", produits));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void orderWithDeliverySlot() {
        String uid = signIn("client@futs.fr");
        CommandeFutCarton screen = open();
        assertEquals("Commande :\n2 Fut 220L    ->     50.0€\n1 Carton M    ->     12.5€", text(screen, R.id.lblProduitsCommande));
        assertEquals("Prix total : 62.5€", text(screen, R.id.lblPrixTotalCommande));

        RecyclerView grid = screen.findViewById(R.id.recyclerViewCrenaudCommande);
        List<View> rows = rows(grid);
        // The date depends on the current day and is captured from the row; only the last slot's
        // hours, "22H - 23H", are fixed.
        int last = rows.size() - 1;
        String date = text(rows.get(last), R.id.lblDateCrenaud);
        assertEquals("22H - 23H", text(rows.get(last), R.id.lblCrenaud));
        // Another slot is picked first, so the checks below prove that choosing a new slot moves
        // the white highlight and reverts the previous row.
        rows.get(last - 1).performClick();
        row(grid, last).performClick();
        int white = screen.getResources().getColor(R.color.blanc);
        assertEquals(white, ((TextView) rows(grid).get(last).findViewById(R.id.lblCrenaud)).getCurrentTextColor());
        assertNotEquals(white, ((TextView) rows(grid).get(last - 1).findViewById(R.id.lblCrenaud)).getCurrentTextColor());
        click(screen, R.id.btnConfirmerCommande);

        assertEquals("Votre commande a été enregistrée!", toast());
        assertTrue(screen.isFinishing());
        Map<String, Object> all = readMap("CommandesFutsCartons");
        assertEquals(1, all.size());
        String key = all.keySet().iterator().next();
        Map<String, Object> commande = (Map<String, Object>) all.get(key);
        // The push key is also stored inside the record as commandeId.
        assertEquals(key, commande.get("commandeId"));
        assertEquals(uid, commande.get("userId"));
        assertEquals("2 x Fut 220L, 1 x Carton M", commande.get("commande"));
        // The total is stored as a double, and quantities in the produits list read back as Long.
        assertEquals(62.5, commande.get("prix"));
        assertEquals(date, ((Map<String, Object>) commande.get("crenaud")).get("date"));
        assertEquals("22H - 23H", ((Map<String, Object>) commande.get("crenaud")).get("crenaud"));
        assertEquals(false, commande.get("livre"));
        assertEquals(false, commande.get("payer"));
        assertEquals(2L, ((Map<String, Object>) ((List<Object>) commande.get("produits")).get(0)).get("quantite"));

        View mine = rows(start(ListeCommande.class).findViewById(R.id.recyclerViewCommande)).get(0);
        assertEquals("Commande :\n2 Fut 220L    ->     50.0€\n1 Carton M    ->     12.5€", text(mine, R.id.lblNomCommande));
        assertEquals("Date  de livraison : Le " + date + ", 22H - 23H", text(mine, R.id.lblCrenaud));
        // An order with payer false is listed as not yet paid.
        assertEquals("Commande pas encore payée!", text(mine, R.id.lblPayerOuLivre));
    }

    @Test
    public void confirmNeedsSignInThenSlot() {
        CommandeFutCarton screen = open();
        // The sign-in check comes before the slot check, and neither refusal saves anything.
        click(screen, R.id.btnConfirmerCommande);
        assertEquals("Veuillez vous connecter!", toast());
        signIn("client@futs.fr");
        click(screen, R.id.btnConfirmerCommande);
        assertEquals("Veuillez choisir un crénaud de livraison!", toast());
        assertFalse(screen.isFinishing());
        assertNull(read("CommandesFutsCartons"));
    }

    @Test
    public void slotsOfUndeliveredOrdersAreNotOffered() {
        signIn("client@futs.fr");
        List<String> free = slots(open());
        // Takes the last two free slots and splits each into date and hours for seeding.
        String[] last = free.get(free.size() - 1).split(" ", 2), before = free.get(free.size() - 2).split(" ", 2);
        // c1 is undelivered and blocks the last slot even though another user owns it and it is
        // paid. c2 is delivered, so it blocks nothing.
        put("CommandesFutsCartons/c1", map("userId", "autre", "livre", false, "payer", true,
                "crenaud", map("date", last[0], "crenaud", last[1])));
        put("CommandesFutsCartons/c2", map("userId", "autre", "livre", true, "payer", true,
                "crenaud", map("date", before[0], "crenaud", before[1])));

        List<String> offered = slots(open());
        // Exactly one slot disappears: the one held by the undelivered order.
        assertEquals(free.size() - 1, offered.size());
        assertFalse(offered.contains(free.get(free.size() - 1)));
        assertTrue(offered.contains(free.get(free.size() - 2)));
    }
}
