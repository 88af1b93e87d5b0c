/*
 * Checks the buyer's e-commerce order list under commandes_des_produits_e_commerce. It covers rows
 * for single-product, multi-product and paid orders, deleting an order, and rebinding a reused
 * row. It also covers paying by a dialled code and verifying a transaction id against a server.
 * myOrders writes the data and starts the screen into the shared field, so every test calls it
 * first.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit2.Retrofit;

public class MesCommandesTest extends Harness {


    /**
     * Set only by myOrders; list() reads it.
     */
    private MesCommandes screen;

    /** Signed-in buyer with a single-product order c1, a two-product cart order c2, and a paid order c3. */
    private void myOrders() {
        String uid = signIn("client@example.com");
        put("commandes_des_produits_e_commerce/c1", map("boutique", "Boutique E-commerce", "user_id", uid,
                "nom", "Sac", "prix", "4000", "download_url", "file:///sac.png", "statut_payement", "non_paye"));
        put("commandes_des_produits_e_commerce/c2", map("boutique", "Boutique E-commerce", "user_id", uid,
                "nombre_de_produit", 2, "produit1", map("nom", "Robe", "prixTotal", "3000"),
                "produit2", map("nom", "Jupe", "prixTotal", "2500"), "prix_total", "5500.0", "statut_payement", "non_paye"));
        put("commandes_des_produits_e_commerce/c3", map("boutique", "Boutique E-commerce", "user_id", uid,
                "nom", "Montre", "prix", "9000", "download_url", "file:///montre.png", "statut_payement", "paye"));
        // x9 belongs to another user, so only three rows are listed.
        put("commandes_des_produits_e_commerce/x9", map("boutique", "Boutique E-commerce", "user_id", "autre",
                "nom", "Autre", "prix", "1", "statut_payement", "non_paye"));
        screen = start(MesCommandes.class);
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.recyclerViewMesCommandes);
    }

    @Test
    public void listsMyOrdersAndDeletesOne() {
        myOrders();
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Sac", text(row(list(), 0), R.id.lblNomProduitMesCommandes));
        // A single-product row shows nom and prix followed by " F CFA". A multi-product row lists
        // each produitN with its prixTotal and shows prix_total as the total.
        assertEquals("4000 F CFA", text(row(list(), 0), R.id.lblPrixProduitMesCommandes));
        assertEquals("->Robe : 3000F CFA\n->Jupe : 2500F CFA\n", text(row(list(), 1), R.id.lblNomProduitMesCommandes));
        assertEquals("Prix total : 5500.0 F CFA", text(row(list(), 1), R.id.lblPrixProduitMesCommandes));
        // The paid c3 shows the settled label and hides the pay button, while unpaid rows show the
        // pay button.
        assertEquals(View.VISIBLE, row(list(), 2).findViewById(R.id.lblPayementSolde).getVisibility());
        assertEquals(View.GONE, row(list(), 2).findViewById(R.id.imgPayer).getVisibility());
        assertEquals(View.VISIBLE, row(list(), 0).findViewById(R.id.imgPayer).getVisibility());

        row(list(), 0).findViewById(R.id.btnSupprimerCommande).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("La commande à été supprimée avec succès", toast());
        assertNull(read("commandes_des_produits_e_commerce/c1"));
        assertEquals(2, list().getAdapter().getItemCount());
        // After c1 is deleted the list holds c2 then c3, so Montre moves to position 1.
        assertEquals("Montre", text(row(list(), 1), R.id.lblNomProduitMesCommandes));

        // the list, when it scrolls, reuses the paid order's row for an unpaid one
        RecyclerView.ViewHolder reused = list().findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) list().getAdapter()).bindViewHolder(reused, 0);
        idle();
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.imgPayer).getVisibility());
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.lblPayementSolde).getVisibility());
    }

    @Test
    public void paysByDialledCodeForTheOrdersOwnTotal() {
        myOrders();
        // Each case gives a row, the view id name of a payment mode in the dialog, and the
        // expected dial URI. The amount in the code is that order's own total: 4000 for c1, and
        // 5500 for c2, whose prix_total is "5500.0". "#" is encoded as %23.
        String[][] cases = {{"0", "imgMobicash", "tel:*555*2*1*70000001*4000%23"},
                {"1", "imgOrangeMoney", "tel:*144*2*1*70000002*5500%23"}};
        for (String[] c : cases) {
            row(list(), Integer.parseInt(c[0])).findViewById(R.id.imgPayer).performClick();
            idle();
            AlertDialog modes = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // The mode views belong to the dialog's layout, so their ids are looked up by name.
            int id = screen.getResources().getIdentifier(c[1], "id", screen.getPackageName());
            modes.findViewById(id).performClick();
            ShadowActivity.IntentForResult dial = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_DIAL, dial.intent.getAction());
            assertEquals(c[2], dial.intent.getData().toString());
            // Answering the dial with a cancelled result must leave the mode dialog dismissed.
            shadowOf(screen).receiveResult(dial.intent, Activity.RESULT_CANCELED, null);
            assertFalse(modes.isShowing());
        }
    }

    /**
     * Retrofit takes Android's platform (callbacks on the main thread) when the VM is named Dalvik,
     * as on a device; Robolectric keeps the JVM's name, so the platform is chosen here once.
     */
    private static void retrofitOnAndroid() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder();
        } finally {
            // Restoring in finally gives the JVM's real name back to everything that runs later,
            // even if the builder throws.
            System.setProperty("java.vm.name", vm);
        }
    }

    @Test
    public void verifyingATransactionNeedsItsIdAndReportsTheUnreachableServer() throws Exception {
        retrofitOnAndroid();
        myOrders();
        EditText transaction = row(list(), 0).findViewById(R.id.txtIDTransaction);
        row(list(), 0).findViewById(R.id.imgverifierPayement).performClick();
        idle();
        // Without a transaction id the field shows an error.
        assertEquals("Veuillez renseigner l'identifiant de la transaction!", transaction.getError().toString());

        transaction.setText("TX123");
        row(list(), 0).findViewById(R.id.imgverifierPayement).performClick();
        idle();
        // The server's answer comes back off the main thread, so this polls up to 200 × 50 ms,
        // about 10 seconds. It idles each time so the main-thread callback can show its toast.
        for (int i = 0; i < 200 && !"Authentification echouée!".equals(toast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Authentification echouée!", toast());
        // A failed verification leaves the order marked non_paye.
        assertEquals("non_paye", read("commandes_des_produits_e_commerce/c1/statut_payement"));
    }
}
