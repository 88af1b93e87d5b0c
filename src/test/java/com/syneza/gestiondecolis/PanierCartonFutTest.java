/*
 * Tests the cart screen PanierCartonFut when it is opened for the "boutiqueGoomsaya" shop, using
 * the database and screen helpers inherited from Harness. The first test seeds two products under
 * panier_des_produits/<uid> and checks the row labels and the total on the order button. It then
 * checks that ordering everything starts CommandeFutCarton with the products as parcelables, and
 * that each delete removes the database entry and refreshes both the list and the total. The
 * second test checks that a signed-out visitor gets a sign-in message and no order button.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syneza.gestiondecolis.CommandeFutCarton.CommandeFutCarton;
import com.syneza.gestiondecolis.CommandeFutCarton.Produit;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PanierCartonFutTest extends Harness {

    /**
     * Both tests open the screen with the same typeBoutique extra, which makes it read the
     * panier_des_produits cart.
     */
    private static PanierCartonFut open() {
        return start(PanierCartonFut.class, new Intent().putExtra("typeBoutique", "boutiqueGoomsaya"));
    }

    @Test
    public void listRemoveAndOrderAll() {
        String uid = signIn("client@futs.fr");
        String cart = "panier_des_produits/" + uid;
        // The price fields use different types: prix_unitaire is a string, and prixTotal is a
        // number already equal to quantite × prix_unitaire (2 × 25 = 50.0).
        put(cart + "/p1", map("type", "Fut 220L", "type_general", "Fut", "quantite", 2, "prix_unitaire", "25", "prixTotal", 50.0,
                "produit_id", "p1", "download_url", "u1"));
        put(cart + "/p2", map("type", "Carton M", "type_general", "Carton", "quantite", 1, "prix_unitaire", "12.5", "prixTotal", 12.5,
                "produit_id", "p2", "download_url", "u2"));
        PanierCartonFut panier = open();
        RecyclerView list = panier.findViewById(R.id.recyclerViewPanierProduit);
        List<View> rows = rows(list);
        assertEquals(2, rows.size());
        assertEquals("Produit : Fut 220L", text(rows.get(0), R.id.lblTypeColisPanier));
        assertEquals("Quantité : 2", text(rows.get(0), R.id.lblPoidsColisPanier));
        assertEquals("Prix : 12.5 €", text(rows.get(1), R.id.lblPrixTransportPanier));
        // The button total is the sum of the rows' prixTotal values: 50.0 + 12.5 = 62.5.
        assertEquals("Commander tout (total : 62.5 €)", text(panier, R.id.btnEnregistrerLesColisDuPanier));

        // The order is placed before any delete, so both products must reach CommandeFutCarton in
        // cart order, each with its own prixTotal.
        click(panier, R.id.btnEnregistrerLesColisDuPanier);
        Intent order = started(panier);
        assertEquals(CommandeFutCarton.class.getName(), order.getComponent().getClassName());
        ArrayList<Produit> produits = order.getParcelableArrayListExtra("produits");
        assertEquals(2, produits.size());
        assertEquals("Fut 220L", produits.get(0).getType());
        assertEquals(50.0, produits.get(0).getPrixTotal(), 0);
        assertEquals(12.5, produits.get(1).getPrixTotal(), 0);

        // idle lets the database removal and the list refresh finish before the toast, the
        // database and the rows are checked.
        rows.get(1).findViewById(R.id.imgSupprimerColisPanier).performClick();
        idle();
        assertEquals("Le produit à été retiré de votre panier!", toast());
        assertNull(read(cart + "/p2"));
        // The rows are read again because the list has been rebuilt without p2, which leaves the
        // total at 50.0.
        assertEquals(1, rows(list).size());
        assertEquals("Commander tout (total : 50.0 €)", text(panier, R.id.btnEnregistrerLesColisDuPanier));

        // Deleting the last row must swap the list for the empty-cart message and hide the order
        // button.
        rows(list).get(0).findViewById(R.id.imgSupprimerColisPanier).performClick();
        idle();
        assertEquals("Votre panier est vide!", text(panier, R.id.lblAlert));
        assertEquals(View.GONE, panier.findViewById(R.id.btnEnregistrerLesColisDuPanier).getVisibility());
    }

    @Test
    public void signedOutCartAsksToSignIn() {
        // No signIn happens here, so the screen runs with no user.
        PanierCartonFut panier = open();
        assertEquals("Veuillez vous connecter!", text(panier, R.id.lblAlert));
        assertEquals(View.GONE, panier.findViewById(R.id.btnEnregistrerLesColisDuPanier).getVisibility());
    }
}
