/*
 * Exercises the shop screen in two scenarios. Products seeded under "produits" fill the grid, and
 * the category spinner filters it. The add-to-cart button either writes into the signed-in user's
 * node under "panier_des_produits" or refuses with a toast when nobody is signed in. Each test
 * seeds data, starts the activity, drives its views, then checks toasts, database nodes and the
 * intents it launched. Every spinner change goes through select, because the filtered list is only
 * in place after the main looper has run.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.syneza.gestiondecolis.CommandeFutCarton.CommandeFutCarton;
import com.syneza.gestiondecolis.CommandeFutCarton.ListeCommande.ListeCommande;
import com.syneza.gestiondecolis.CommandeFutCarton.Produit;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;

public class BoutiqueGoomsayaTest extends Harness {

    private static final String URL = "https://img.example/fut.png";

    /**
     * Sets the spinner position, then advances the main looper by 100 ms so the selection callback
     * has rebuilt the grid before any assertion reads it.
     */
    private static void select(BoutiqueGoomsaya shop, int position) {
        ((Spinner) shop.findViewById(R.id.spinnerSearch)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the spinner reports on the next frame
    }

    /** Android creates Picasso's provider (declared in the manifest) at app start; Robolectric doesn't. */

    @Test
    public void browseSearchAddToCartAndOrderOne() {
        // The returned uid is the key of this user's cart node, read back after the add.
        String uid = signIn("client@futs.fr");
        // Prices are stored as strings. The unfiltered grid shows them verbatim, so "12.5" on p2
        // appears as "12.5 €".
        put("produits/p1", map("type", "Fut 220L", "type_general", "Fut", "prix", "25", "download_url", URL));
        put("produits/p2", map("type", "Carton M", "type_general", "Carton", "prix", "12.5", "download_url", URL));
        BoutiqueGoomsaya shop = start(BoutiqueGoomsaya.class);
        RecyclerView grid = shop.findViewById(R.id.recyclerViewBoutique);
        assertEquals(2, rows(grid).size());
        assertEquals("12.5 €", text(rows(grid).get(1), R.id.lblPrixProduitBoutique));

        // With this data, position 1 keeps only the product whose type_general is "Fut", so the
        // grid drops to one row.
        select(shop, 1);
        View fut = rows(grid).get(0);
        assertEquals(1, rows(grid).size());
        assertEquals("Fut 220L", text(fut, R.id.lblTypeProduitBoutique));
        // Once filtered, the price is shown as a number, so the stored "25" reads "25.0 €" here,
        // unlike the unfiltered list.
        assertEquals("25.0 €", text(fut, R.id.lblPrixProduitBoutique));

        fut.findViewById(R.id.btnAjouterAuPanier).performClick();
        idle();
        assertEquals("Le produit à été ajouté à votre panier!", toast());
        // A first add stores quantite 1 and prixTotal 1 × 25 = 25, both read back as Long, while
        // prix_unitaire keeps the original string.
        assertEquals(map("download_url", URL, "prixTotal", 25L, "prix_unitaire", "25", "quantite", 1L, "type", "Fut 220L",
                "produit_id", "p1", "type_general", "Fut"), readMap("panier_des_produits/" + uid + "/p1"));

        // Tapping the image skips the cart and starts the order screen with a one-product list
        // whose total is that product's 25.0.
        fut.findViewById(R.id.imgProduitBoutique).performClick();
        Intent order = started(shop);
        assertEquals(CommandeFutCarton.class.getName(), order.getComponent().getClassName());
        ArrayList<Produit> produits = order.getParcelableArrayListExtra("produits");
        assertEquals(1, produits.size());
        assertEquals("p1", produits.get(0).getProduitId());
        assertEquals(25.0, produits.get(0).getPrixTotal(), 0);

        // Menu items are dispatched directly with RoboMenuItem, so no inflated menu is needed;
        // started returns the intent launched by each tap.
        shop.onOptionsItemSelected(new RoboMenuItem(R.id.monPanierProduit));
        Intent cart = started(shop);
        assertEquals(PanierCartonFut.class.getName(), cart.getComponent().getClassName());
        // The cart screen learns which shop it came from through this extra.
        assertEquals("boutiqueGoomsaya", cart.getStringExtra("typeBoutique"));
        shop.onOptionsItemSelected(new RoboMenuItem(R.id.mesCommandes));
        assertEquals(ListeCommande.class.getName(), started(shop).getComponent().getClassName());
    }

    @Test
    public void emptyShopSearchWithoutMatchAndSignedOutAdd() {
        // No user and an empty database, so the empty-shop message shows.
        BoutiqueGoomsaya shop = start(BoutiqueGoomsaya.class);
        assertEquals("Aucun produit disponible pour l'instant!", text(shop, R.id.lblPasDeProduit));

        // The product is written after the screen started, so the following checks also show that
        // the list picks up later data.
        put("produits/p1", map("type", "Fut 220L", "type_general", "Fut", "prix", "25", "download_url", URL));
        select(shop, 2);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.lblPasDeProduit).getVisibility());
        // A filter with no match has its own message, distinct from the empty-shop one, and hides
        // the grid.
        assertEquals("Aucun produit correspondant!", text(shop, R.id.lblPasDeProduit));
        assertEquals(View.GONE, shop.findViewById(R.id.recyclerViewBoutique).getVisibility());

        // Position 0 shows the product again and makes the grid visible.
        select(shop, 0);
        RecyclerView grid = shop.findViewById(R.id.recyclerViewBoutique);
        assertEquals(View.VISIBLE, grid.getVisibility());
        rows(grid).get(0).findViewById(R.id.btnAjouterAuPanier).performClick();
        idle();
        assertEquals("Veuillez vous connecter avant de pouvoir ajouter à votre panier!", toast());
        // A refused add writes nothing at all under the cart root.
        assertNull(read("panier_des_produits"));

        // Signing in after the screen started is enough, because the user is checked when the
        // button is clicked.
        String uid = signIn("client@futs.fr");
        rows(grid).get(0).findViewById(R.id.btnAjouterAuPanier).performClick();
        idle();
        assertEquals("Le produit à été ajouté à votre panier!", toast());
        assertEquals("Fut 220L", readMap("panier_des_produits/" + uid + "/p1").get("type"));
    }
}
