/*
 * Covers the money transfer flow. The entry screen requires sign-in through a dialog, and the form
 * checks each field. A valid form saves the transfer as "non payé" under transfert_argent and
 * starts PayPal's PaymentActivity for a result. paypalAnswers feeds a result back: a refused
 * payment deletes the saved transfer, and an approved one sets its status to "payé". A later
 * transfer leaves the earlier paid one untouched. theTransfer reads back the single saved transfer
 * for the assertions.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class TransfertTest extends Harness {

    /**
     * Types the amount, the beneficiary name and the number, then presses send. In the form test,
     * an empty field stops the send and puts an error on that field.
     */
    private static void fill(Activity a, String montant, String nom, String numero) {
        type(a, R.id.txtMontantTransfert, montant);
        type(a, R.id.txtNomBeneficiaire, nom);
        type(a, R.id.txtNumeroBeneficiaire, numero);
        click(a, R.id.btnEnvoyerTransfert);
    }

    /** The one transfer saved, with its key under "key". */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> theTransfer() {
        // Fails unless exactly one transfer is stored. It copies that transfer's generated key
        // into the returned map under "key", so a test can later read paths under it.
        Map<String, Object> all = readMap("transfert_argent");
        assertEquals(1, all.size());
        Map.Entry<String, Object> e = all.entrySet().iterator().next();
        Map<String, Object> t = (Map<String, Object>) e.getValue();
        t.put("key", e.getKey());
        return t;
    }

    @Test
    public void transferNeedsSignInThenSavesAndDropsItWhenPaymentIsCancelled() throws Exception {
        FaireUnTransfert entry = start(FaireUnTransfert.class);
        click(entry, R.id.btnTranfertArgent);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent login = started(entry);
        assertEquals(Connexion.class.getName(), login.getComponent().getClassName());
        // The default passed here is true, so the assertion fails if the extra is absent as well
        // as if it is true.
        assertFalse(login.getBooleanExtra("clearTop", true));

        String uid = signIn("awa@mail.example");
        // Once signed in, the same button starts TransfertArgent, and the test builds that screen
        // from the started intent.
        click(entry, R.id.btnTranfertArgent);
        TransfertArgent a = start(TransfertArgent.class, started(entry));
        fill(a, "150", "Kabore Issa", "+22670000000");
        Map<String, Object> t = theTransfer();
        assertEquals(uid, t.get("user_id"));
        // The amount is read through Number, so the check holds whether it comes back as a whole
        // or a decimal type: 150 equals 150.0.
        assertEquals(150.0, ((Number) t.get("montant")).doubleValue(), 0);
        assertEquals("Kabore Issa", t.get("nom_beneficiaire"));
        assertEquals("+22670000000", t.get("numero_beneficiaire"));
        assertEquals("non payé", t.get("statut"));
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName());

        // A cancelled PayPal answer removes the transfer that was written before payment.
        paypalAnswers(a, false);
        assertNull(read("transfert_argent"));
        assertEquals("Processus abandonné!", toast());
    }

    @Test
    public void transferFormChecksEachFieldAndAnUnapprovedResultDropsTheTransfer() {
        signIn("awa@mail.example");
        TransfertArgent a = start(TransfertArgent.class);
        fill(a, "", "Kabore Issa", "+22670000000");
        assertEquals("Veuillez renseigner le montant!", error(a, R.id.txtMontantTransfert));
        fill(a, "150", "", "+22670000000");
        assertEquals("Veuillez renseigner le nom du bénéficiaire!", error(a, R.id.txtNomBeneficiaire));
        fill(a, "150", "Kabore Issa", "");
        assertEquals("Veuillez renseigner le numéro du bénéficiaire!", error(a, R.id.txtNumeroBeneficiaire));
        assertNull(read("transfert_argent"));

        fill(a, "150", "Kabore Issa", "+22670000000");
        theTransfer();
        Intent payment = shadowOf(a).getNextStartedActivityForResult().intent;
        // An OK result with an empty intent counts as a failure: the transfer is removed and an
        // error toast is shown.
        shadowOf(a).receiveResult(payment, Activity.RESULT_OK, new Intent());
        idle();
        assertNull(read("transfert_argent"));
        assertEquals("Une érreur s'est produite, veuillez réessayer!", toast());
    }

    @Test
    public void approvedPaymentMarksTheTransferPaidAndALaterTransferLeavesIt() throws Exception {
        signIn("awa@mail.example");
        TransfertArgent a = start(TransfertArgent.class);
        fill(a, "80", "Kabore Issa", "+22670000000");
        String key = (String) theTransfer().get("key");
        paypalAnswers(a, true);
        assertEquals("payé", read("transfert_argent/" + key + "/statut"));
        assertEquals("Le payement à été approuvé et votre transfert de fonds à été enregistré!", toast());

        fill(a, "40", "Sawadogo Ali", "+22671111111");
        // The second transfer is saved next to the first, so two entries exist until its payment
        // is refused.
        assertEquals(2, readMap("transfert_argent").size());
        paypalAnswers(a, false);
        // After the refusal, only the paid transfer of 80 remains, still under its original key.
        Map<String, Object> first = theTransfer();
        assertEquals(key, first.get("key"));
        assertEquals(80.0, ((Number) first.get("montant")).doubleValue(), 0);
        assertEquals("payé", first.get("statut"));
    }
}
