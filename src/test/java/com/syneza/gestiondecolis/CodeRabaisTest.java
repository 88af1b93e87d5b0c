/*
 * Tests the seller's discount-code flow. MesProduits lists only the products whose user_id is the
 * signed-in user, and tapping one starts GenererCodeRabais with that product's id.
 * GenererCodeRabais reads the product price, recomputes the reduced price on each amount change,
 * and validates the amount and the code when the button is pressed. A valid code is stored under
 * "code_de_rabais_ecommerce", keyed by the code itself. Tests that only need a price use
 * codeScreen.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;


import org.junit.Test;

public class CodeRabaisTest extends Harness {


    /**
     * The product belongs to another user, yet the screen still loads its price, because it reads
     * by productId alone.
     */
    private static GenererCodeRabais codeScreen() {
        put("produit_e_commerce/p1", map("nom", "Sac", "prix", "5000", "user_id", "u1", "download_url1", "file:///sac.png"));
        return start(GenererCodeRabais.class, new Intent().putExtra("productId", "p1"));
    }

    @Test
    public void myProductOpensItsDiscountCodeWhichIsSaved() {
        String uid = signIn("vendeur@example.com");
        put("produit_e_commerce/p1", map("nom", "Sac", "prix", "5000", "user_id", uid, "download_url1", "file:///sac.png"));
        put("produit_e_commerce/p2", map("nom", "Robe", "prix", "8000", "user_id", "autre", "download_url1", "file:///robe.png"));
        MesProduits mine = start(MesProduits.class);
        RecyclerView list = mine.findViewById(R.id.recyclerViewMesProduits);
        // Only p1 is owned by uid, so p2 is left out and the adapter holds one item.
        assertEquals(1, laidOut(list).getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Sac", text(row, R.id.lblTypeProduitBoutique));
        // The stored price string is shown with an "FCFA" suffix.
        assertEquals("5000 FCFA", text(row, R.id.lblPrixProduitBoutique));
        row.findViewById(R.id.imgProduitBoutique).performClick();
        Intent opened = started(mine);
        assertEquals(GenererCodeRabais.class.getName(), opened.getComponent().getClassName());

        // The captured intent is reused, so the screen receives the productId the list put in it.
        GenererCodeRabais screen = start(GenererCodeRabais.class, opened);
        assertEquals("Prix original du produit : 5000f", text(screen, R.id.lblPrixOriginal));
        type(screen, R.id.txtMontantDeReduction, "1500");
        // The reduced price is price minus amount: 5000 − 1500 = 3500.
        assertEquals("Prix après réduction : 3500f", text(screen, R.id.lblPrixApresReduction));
        type(screen, R.id.txtCodeRabais, "NOEL20");
        click(screen, R.id.btnGenererCode);

        assertEquals("Le code à été généré avec succès! Vous pouvez communiquer le code à votre client.", toast());
        assertTrue(screen.isFinishing());
        // The record's key is the code, and the amount keeps the typed string form.
        assertEquals(map("produit_id", "p1", "code_rabais", "NOEL20", "montant_reduction", "1500"),
                readMap("code_de_rabais_ecommerce/NOEL20"));
    }

    @Test
    public void reductionCannotExceedThePrice() {
        GenererCodeRabais screen = codeScreen();
        // Above the price (6000 > 5000), the label shows an error and the button is disabled.
        // Equal to the price gives 0f with the button enabled, so the bound is inclusive.
        type(screen, R.id.txtMontantDeReduction, "6000");
        assertEquals("Veuillez spécifier un montant de réduction inférieur au montant original du produit!",
                text(screen, R.id.lblPrixApresReduction));
        assertFalse(screen.findViewById(R.id.btnGenererCode).isEnabled());
        type(screen, R.id.txtMontantDeReduction, "5000");
        assertEquals("Prix après réduction : 0f", text(screen, R.id.lblPrixApresReduction));
        assertTrue(screen.findViewById(R.id.btnGenererCode).isEnabled());
        // An empty amount counts as no reduction and shows the full 5000f.
        type(screen, R.id.txtMontantDeReduction, "");
        assertEquals("Prix après réduction : 5000f", text(screen, R.id.lblPrixApresReduction));
    }

    @Test
    public void reductionTypedWhenThePriceCouldNotBeReadChangesNothing() {
        // Denying the product read means no price ever arrives, and typing then leaves the label
        // at its bare prefix.
        FirebaseDatabase.denyForTests("produit_e_commerce/p1");
        GenererCodeRabais screen = codeScreen();
        type(screen, R.id.txtMontantDeReduction, "1000");
        assertEquals("Prix après réduction : ", text(screen, R.id.lblPrixApresReduction));
    }

    @Test
    public void amountAndCodeAreRequiredAndTheCodeHasFourCharacters() {
        GenererCodeRabais screen = codeScreen();
        EditText montant = screen.findViewById(R.id.txtMontantDeReduction);
        EditText code = screen.findViewById(R.id.txtCodeRabais);
        type(screen, R.id.txtCodeRabais, "NOEL20");
        click(screen, R.id.btnGenererCode);
        assertEquals("Veuillez renseigner le montant de réduction!", montant.getError().toString());

        type(screen, R.id.txtMontantDeReduction, "1000");
        type(screen, R.id.txtCodeRabais, "");
        click(screen, R.id.btnGenererCode);
        assertEquals("Veuillez renseigner votre code de rabais!", code.getError().toString());

        type(screen, R.id.txtCodeRabais, "ABC");
        click(screen, R.id.btnGenererCode);
        assertEquals("Le code de rabais doit contenir au moins 4 caractères!", code.getError().toString());

        // The code becomes a database key, and Firebase keys cannot contain . # $ [ ] /, so "/" is
        // rejected.
        type(screen, R.id.txtCodeRabais, "NOEL/20");
        click(screen, R.id.btnGenererCode);
        assertEquals("Le code de rabais ne doit pas contenir les caractères . # $ [ ] /", code.getError().toString());
        // No failed attempt finishes the screen or writes any code.
        assertFalse(screen.isFinishing());
        assertNull(read("code_de_rabais_ecommerce"));
    }
}
