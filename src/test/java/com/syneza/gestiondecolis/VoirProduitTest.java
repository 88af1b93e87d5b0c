/*
 * Exercises the product page for its two shops, chosen by the typeBoutique extra. The e-commerce
 * shop reads produit_e_commerce and writes to panier_e_commerce and
 * commandes_des_produits_e_commerce. The Goomsaya shop reads produits, prices by region, and
 * writes to panier_des_produits and commandes_des_produits. open seeds both products, the seller's
 * number and a signed-in buyer's profile before starting the page. An order is written as non_paye
 * when the payment dialog opens, then removed on a cancelled payment or set to paye on an approved
 * one. Discount codes, admin-only edit buttons and signed-out refusals have their own tests.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.stream.Collectors;

public class VoirProduitTest extends Harness {

    /** Android creates Picasso's provider (declared in the manifest) at app start; Robolectric doesn't. */

    private String buyer;

    /**
     * Seeds one product per shop and the seller's phone number, then signs in the buyer, gives
     * them a profile and starts the page.
     */
    private VoirProduit open(String boutique, String key) {
        put("produit_e_commerce/p1", map("nom", "Robe", "description", "Robe rouge", "categorie", "Vêtements", "prix", "10000",
                "download_url1", "file:///a.jpg", "download_url2", "file:///b.jpg", "download_url3", "file:///c.jpg", "user_id", "vendeur"));
        // Only prix_paris and prix_lyon are set on this product, so other regions have no price.
        put("produits/f1", map("type_general", "Fût", "type", "Fût 220L", "download_url", "file:///f.jpg", "prix_paris", "45", "prix_lyon", "40"));
        put("users/vendeur", map("numero", "70112233"));
        buyer = signIn("client@example.com");
        put("users/" + buyer, map("nom", "Diallo", "prenom", "Awa", "adresse", "Ouaga", "numero", "70445566"));
        return start(VoirProduit.class, new Intent().putExtra("typeBoutique", boutique).putExtra("produitKey", key));
    }

    /** The one order under the shop's node. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> order(String node) {
        // Fails unless the node holds exactly one order, and returns that order's fields.
        Map<String, Object> all = readMap(node);
        assertEquals(1, all.size());
        return (Map<String, Object>) all.values().iterator().next();
    }

    /**
     * Returns the most recent AlertDialog, so each call must follow the click that opened the
     * dialog in question.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void eCommerceCartAddRemoveThenOrderAndCancelPayPal() throws Exception {
        VoirProduit page = open("boutiqueECommerce", "p1");
        assertEquals(" Nom du produit : Robe", text(page, R.id.lblTypeProduit));
        assertEquals(" Prix du produit : 10000FCFA", text(page, R.id.lblPrixProduit));
        assertEquals("Numéro du vendeur : 70112233", text(page, R.id.lblNumeroVendeur));

        // The first press adds a cart entry with quantity 1 and a total equal to the unit price,
        // and relabels the button. The second press removes it, which leaves the buyer's cart node
        // empty.
        click(page, R.id.btnAjouterAuPanier);
        assertEquals("Le produit à été ajouté à votre panier!", toast());
        Map<String, Object> entry = readMap("panier_e_commerce/" + buyer + "/p1");
        assertEquals("Robe 10000 10000 1 p1", entry.get("nom") + " " + entry.get("prixTotal") + " " + entry.get("prix_unitaire")
                + " " + entry.get("quantite") + " " + entry.get("produit_id"));
        assertEquals("Retirer du panier", text(page, R.id.btnAjouterAuPanier));
        click(page, R.id.btnAjouterAuPanier);
        assertEquals("Le produit à été retiré de votre panier!", toast());
        assertNull(read("panier_e_commerce/" + buyer));
        assertEquals("Ajouter au panier", text(page, R.id.btnAjouterAuPanier));

        // Ordering writes the order before any payment is chosen, with status non_paye and the
        // buyer's name from the profile, and then shows the payment mode dialog.
        click(page, R.id.btnCommander);
        assertEquals("Mode de payement", shadowOf(dialog()).getTitle());
        Map<String, Object> commande = order("commandes_des_produits_e_commerce");
        assertEquals("Boutique E-commerce Robe 10000 non_paye Diallo Awa " + buyer, commande.get("boutique") + " " + commande.get("nom") + " "
                + commande.get("prix") + " " + commande.get("statut_payement") + " " + commande.get("proprietaire") + " " + commande.get("user_id"));
        // The imgPayementLivraison choice is followed here by a cancelled PayPal answer, which
        // removes the pending order.
        shadowOf(dialog()).getView().findViewById(R.id.imgPayementLivraison).performClick();
        paypalAnswers(page, false);
        assertEquals("Processus abandonné!", toast());
        assertNull(read("commandes_des_produits_e_commerce"));
    }

    @Test
    public void discountCodeIsCheckedThenOrderAndDialledPaymentUseReducedPrice() {
        VoirProduit page = open("boutiqueECommerce", "p1");
        // Two codes are seeded: one bound to another product, and one for p1 worth 2500 off.
        put("code_de_rabais_ecommerce/AUTRE", map("produit_id", "p2", "montant_reduction", "1000"));
        put("code_de_rabais_ecommerce/RABAIS", map("produit_id", "p1", "montant_reduction", "2500"));
        // Each refused case gives its own toast: an empty input, an unknown code, and a code bound
        // to another product. None of them creates an order.
        String[][] refused = {{"", "Veuillez renseigner le code de rabais!"}, {"INCONNU", "Aucun code de rabais correspondant trouvé!"},
                {"AUTRE", "Aucun code de rabais correspondant pour ce produit!"}};
        for (String[] code : refused) {
            useCode(page, code[0]);
            assertEquals(code[1], toast());
        }
        assertNull(read("commandes_des_produits_e_commerce"));

        // The valid code places the order at once at 10000 - 2500 = 7500, stored as the string
        // "7500".
        useCode(page, "RABAIS");
        assertEquals("7500", order("commandes_des_produits_e_commerce").get("prix"));
        // The imgMobicash choice dials a tel: URI that ends with the reduced price and an encoded
        // "#", and the used code is deleted.
        shadowOf(dialog()).getView().findViewById(R.id.imgMobicash).performClick();
        idle();
        assertEquals("tel:*555*2*1*70000001*7500%23", started(page).getDataString());
        assertNull(read("code_de_rabais_ecommerce/RABAIS"));
        // An OK result coming back from the dial leads to MesCommandes.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent());
        assertEquals(MesCommandes.class.getName(), started(page).getComponent().getClassName());

        // A second order, without the code, is a new order at the full price.
        click(page, R.id.btnCommander);
        // Prices are strings, so the sort is lexicographic, which puts "10000" before "7500".
        assertEquals("[10000, 7500]", readMap("commandes_des_produits_e_commerce").values().stream()
                .map(o -> ((Map<?, ?>) o).get("prix")).sorted().collect(Collectors.toList()).toString());
    }

    /**
     * Opens the code dialog, whose view is the EditText itself, enters the code, confirms, and
     * lets the lookup finish.
     */
    private void useCode(VoirProduit page, String code) {
        click(page, R.id.btnUtiliserCodeRabais);
        ((EditText) shadowOf(dialog()).getView()).setText(code);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void goomsayaPriceByRegionThenCartAndApprovedPayPalOrder() throws Exception {
        VoirProduit page = open("boutiqueGoomsaya", "f1");
        // Before a region is chosen, the price label asks for one, and both buy buttons refuse
        // without writing anything.
        assertEquals("Veuillez choisir votre région pour voir le prix!", text(page, R.id.lblPrixProduit));
        for (int button : new int[]{R.id.btnAjouterAuPanier, R.id.btnCommander}) {
            click(page, button);
            assertEquals("Veuillez choisir votre région avant de procéder à l'achat!", toast());
        }
        assertNull(read("panier_des_produits"));
        assertNull(read("commandes_des_produits"));

        ((Spinner) page.findViewById(R.id.spinnerRegion)).setSelection(3);
        idle();
        click(page, R.id.btnCommander);
        assertEquals("Le prix de ce produit n'est pas disponible!", toast());
        assertNull(read("commandes_des_produits"));

        ((Spinner) page.findViewById(R.id.spinnerRegion)).setSelection(2);
        idle();
        assertEquals("40€", text(page, R.id.lblPrixProduit));
        click(page, R.id.btnAjouterAuPanier);
        Map<String, Object> entry = readMap("panier_des_produits/" + buyer + "/f1");
        // The cart entry copies the product's two type fields and the total of 40.
        assertEquals("Fût 220L Fût 40", entry.get("type") + " " + entry.get("type_general") + " " + entry.get("prixTotal"));

        click(page, R.id.btnCommander);
        // order is called three times, and each call checks again that only one order exists.
        assertEquals("Boutique Goomsaya 40 non_paye", order("commandes_des_produits").get("boutique") + " "
                + order("commandes_des_produits").get("prix") + " " + order("commandes_des_produits").get("statut_payement"));
        // An approved PayPal answer changes statut_payement from non_paye to paye.
        paypalAnswers(page, true);
        assertEquals("Le payement à été approuvé et votre commande à été enregistrée!", toast());
        assertEquals("paye", order("commandes_des_produits").get("statut_payement"));

        // A second order keeps the paid one; its paid status can't be written: the user is told.
        click(page, R.id.btnCommander);
        assertEquals(2, readMap("commandes_des_produits").size());
        assertTrue(readMap("commandes_des_produits").toString().contains("statut_payement=paye"));
        // After denyForTests, the second payment's status update is refused and the error text is
        // appended to the toast. The latest dialog is closed anyway.
        FirebaseDatabase.denyForTests("commandes_des_produits");
        paypalAnswers(page, true);
        assertEquals("Le payement à été approuvé mais votre commande n'a pas pu être mise à jour : Permission denied", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlyAnAdminGetsTheEditButtons() {
        // An admin entry under another uid does not count. Only one under the buyer's own uid
        // shows the edit button, and the page is started again after that entry is written.
        put("admin/chef", true);
        VoirProduit page = open("boutiqueGoomsaya", "f1");
        assertEquals(View.GONE, page.findViewById(R.id.imgModifierPrix).getVisibility());
        put("admin/" + buyer, true);
        page = start(VoirProduit.class, new Intent().putExtra("typeBoutique", "boutiqueGoomsaya").putExtra("produitKey", "f1"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgModifierPrix).getVisibility());
    }

    @Test
    public void signedOutVisitorCannotFillCartOrBuy() {
        // The product is seeded without signing anyone in, so both buttons refuse with a sign-in
        // toast and nothing is written.
        put("produit_e_commerce/p1", map("nom", "Robe", "description", "Robe rouge", "categorie", "Vêtements", "prix", "10000",
                "download_url1", "file:///a.jpg", "download_url2", "file:///b.jpg", "download_url3", "file:///c.jpg"));
        VoirProduit page = start(VoirProduit.class, new Intent().putExtra("typeBoutique", "boutiqueECommerce").putExtra("produitKey", "p1"));
        click(page, R.id.btnAjouterAuPanier);
        assertEquals("Veuillez vous connecter pour pouvoir ajouter à votre panier", toast());
        click(page, R.id.btnCommander);
        assertEquals("Veuillez vous connecter pour pouvoir acheter!", toast());
        assertNull(read("panier_e_commerce"));
        assertNull(read("commandes_des_produits_e_commerce"));
    }
}
