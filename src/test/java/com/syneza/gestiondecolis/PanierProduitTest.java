/*
 * Tests PanierCartonFut when it is opened for the "boutiqueECommerce" shop, where the cart is
 * stored under panier_e_commerce/<uid> and prices are shown in FCFA. The main test seeds three
 * products and a user profile, then deletes one product and orders the other two. It checks that a
 * single order record is written to commandes_des_produits_e_commerce, that MesCommandes is
 * started, and that MesCommandes lists that order. The last test covers the signed-out and
 * empty-cart states, neither of which shows an order button.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;

import java.util.Map;

public class PanierProduitTest extends Harness {

    /** Android creates Picasso's provider (declared in the manifest) at app start; Robolectric doesn't. */

    private static Intent eCommerce() {
        // The typeBoutique extra selects the e-commerce cart path and the FCFA currency on the
        // screen.
        return new Intent().putExtra("typeBoutique", "boutiqueECommerce");
    }

    /**
     * Stores one cart entry at quantity 1, with prixTotal and prix_unitaire both set to the same
     * price string and the key reused as produit_id. download_url points to a local file path, so
     * no network is needed.
     */
    private static void inCart(String uid, String key, String nom, String prix) {
        put("panier_e_commerce/" + uid + "/" + key, map("nom", nom, "prixTotal", prix, "prix_unitaire", prix, "quantite", 1,
                "produit_id", key, "download_url", "file:///" + key + ".jpg"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listRemoveOneAndOrderAllAsOneOrderShownInMyOrders() {
        String uid = signIn("client@example.com");
        // The profile's nom and prenom end up in the order's proprietaire field as "Diallo Awa".
        put("users/" + uid, map("nom", "Diallo", "prenom", "Awa", "adresse", "Ouaga", "numero", "70445566"));
        inCart(uid, "p1", "Robe", "10000");
        inCart(uid, "p2", "Basket", "5000");
        inCart(uid, "p3", "Sac", "2500");
        PanierCartonFut cart = start(PanierCartonFut.class, eCommerce());
        RecyclerView list = cart.findViewById(R.id.recyclerViewPanierProduit);
        // Row 2 is the third entry written, so the rows follow insertion order (p1, p2, p3).
        View sac = row(list, 2);
        assertEquals("Produit : Sac Quantité : 1 Prix : 2500 FCFA", text(sac, R.id.lblTypeColisPanier) + " "
                + text(sac, R.id.lblPoidsColisPanier) + " " + text(sac, R.id.lblPrixTransportPanier));
        // The total adds the string prices as numbers: 10000 + 5000 + 2500 = 17500.0.
        assertEquals("Commander tout (total : 17500.0 FCFA)", text(cart, R.id.btnEnregistrerLesColisDuPanier));

        // Removing Sac (p3) must drop the total to 15000.0 and leave two laid-out rows.
        sac.findViewById(R.id.imgSupprimerColisPanier).performClick();
        idle();
        assertEquals("Le produit à été retiré de votre panier!", toast());
        assertNull(read("panier_e_commerce/" + uid + "/p3"));
        assertEquals(2, laidOut(list).getChildCount());
        assertEquals("Commander tout (total : 15000.0 FCFA)", text(cart, R.id.btnEnregistrerLesColisDuPanier));

        // Ordering all writes one order for both remaining products rather than one order per
        // product, and then sends the user to MesCommandes.
        click(cart, R.id.btnEnregistrerLesColisDuPanier);
        assertEquals("Votre commande à été enregistrée! Vous pouvez la payer dans vos commandes.", toast());
        assertEquals(MesCommandes.class.getName(), started(cart).getComponent().getClassName());
        Map<String, Object> orders = readMap("commandes_des_produits_e_commerce");
        assertEquals(1, orders.size());
        Map<String, Object> order = (Map<String, Object>) orders.values().iterator().next();
        // The order holds the product count (2), the summed price (15000.0), the unpaid status,
        // the owner's name built from the profile, and the user id.
        assertEquals("2 15000.0 non_paye Diallo Awa " + uid, order.get("nombre_de_produit") + " " + order.get("prix_total") + " "
                + order.get("statut_payement") + " " + order.get("proprietaire") + " " + order.get("user_id"));

        MesCommandes mine = start(MesCommandes.class);
        View row = row(mine.findViewById(R.id.recyclerViewMesCommandes), 0);
        // MesCommandes lists each product of the order as "->name : price" followed by a newline,
        // in cart order.
        assertEquals("->Robe : 10000F CFA\n->Basket : 5000F CFA\n", text(row, R.id.lblNomProduitMesCommandes));
        assertEquals("Prix total : 15000.0 F CFA", text(row, R.id.lblPrixProduitMesCommandes));
    }

    @Test
    public void signedOutOrEmptyCartShowsMessageAndNoOrderButton() {
        // No user is signed in for this first screen.
        PanierCartonFut signedOut = start(PanierCartonFut.class, eCommerce());
        assertEquals("Veuillez vous connecter!", text(signedOut, R.id.lblAlert));
        assertEquals(View.GONE, signedOut.findViewById(R.id.btnEnregistrerLesColisDuPanier).getVisibility());

        // Once the user is signed in with no cart entries, the screen shows the empty-cart message
        // instead.
        signIn("client@example.com");
        PanierCartonFut empty = start(PanierCartonFut.class, eCommerce());
        assertEquals("Votre panier est vide!", text(empty, R.id.lblAlert));
        assertEquals(View.GONE, empty.findViewById(R.id.btnEnregistrerLesColisDuPanier).getVisibility());
    }
}
