/*
 * Tests the contact and information screens by the intents they start. The quote request and the
 * contact e-mail go through a chooser wrapping a plain-text ACTION_SEND, with the user's address
 * in copy. The phone and Facebook entries start dial and view intents, and the directions open
 * Google Maps at fixed coordinates. Static pages are checked by finding a title text anywhere in
 * their view tree. The mail tests first build a verified user with verifiedUser.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

import java.io.File;

public class ContactAndInfoTest extends Harness {

    /** Signs in a user and follows the confirmation link of its account. */
    private static void verifiedUser(String email) {
        // Sends the verification mail, idles so the send completes, then follows the first sent
        // mail's link to mark the account verified.
        signIn(email);
        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification();
        idle();
        FirebaseAuth.followLink(FirebaseAuth.sentMails().get(0).link);
    }

    /** The mail inside the chooser the activity started last. */
    private static Intent chosenMail(Activity a) {
        // Checks that the last launched intent is a chooser, then unwraps its EXTRA_INTENT and
        // returns it as a plain-text send.
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        return mail;
    }

    /**
     * Searches the view tree depth-first and stops at the first TextView whose text matches
     * exactly.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void quoteRequestStartsAMailToTheCompanyWithTheUserInCopy() {
        verifiedUser("awa@mail.example");
        DemandeDevis a = start(DemandeDevis.class);
        type(a, R.id.txtDemandeDevis, "Deux cartons pour Ouaga");
        click(a, R.id.btnEnvoyerEmail);
        Intent mail = chosenMail(a);
        // The recipient is fixed, the copy is the signed-in user's address and the body is the
        // typed text verbatim.
        assertArrayEquals(new String[]{"contact@fret-alize.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"awa@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Demande de devis", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Deux cartons pour Ouaga", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactDialsWritesAndOpensThePage() {
        verifiedUser("awa@mail.example");
        NousContacter a = start(NousContacter.class);
        click(a, R.id.imgCallParis);
        Intent dial = started(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI only opens the dialer with the number filled in.
        assertEquals("tel:+33639980005", dial.getDataString());

        click(a, R.id.lblEmailNousContacter);
        Intent mail = chosenMail(a);
        assertArrayEquals(new String[]{"contact@societe.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"awa@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));

        click(a, R.id.imgNousSuivreSurFacebook);
        Intent page = started(a);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the host prefix of the page address is checked.
        assertTrue(page.getDataString().startsWith("https://www.facebook.com/"));
    }

    @Test
    public void settingsPageOpens() {
        Parametres a = start(Parametres.class);
        assertTrue(shows(a.getWindow().getDecorView(), "Paramètres"));
    }

    @Test
    public void tariffsPageOpensFromTheCarScreen() {
        EnvoyerVoiture car = start(EnvoyerVoiture.class);
        // The tariffs page is reached from the car screen and started with the captured intent.
        click(car, R.id.lblConsulterTarifs);
        Intent intent = started(car);
        assertEquals(TarifsEnvoieVoiture.class.getName(), intent.getComponent().getClassName());
        TarifsEnvoieVoiture a = start(TarifsEnvoieVoiture.class, intent);
        assertTrue(shows(a.getWindow().getDecorView(), "Tarifs d'envoi de voiture"));
    }

    @Test
    public void directionsOpenMapsAtEachPickupPoint() {
        RecuperationColis a = start(RecuperationColis.class);
        click(a, R.id.btnSeRendreAZagtouli);
        Intent zagtouli = started(a);
        click(a, R.id.btnSeRendreASmartBurkina);
        Intent smart = started(a);
        assertEquals(Intent.ACTION_VIEW, zagtouli.getAction());
        // The intent is limited to the Maps package. daddr holds the destination coordinates, with
        // the place label in parentheses.
        assertEquals("com.google.android.apps.maps", zagtouli.getPackage());
        assertEquals("http://maps.google.com/maps?daddr=12.339386,-1.635479(Zagtouli)", zagtouli.getDataString());
        assertEquals("http://maps.google.com/maps?daddr=12.392561,-1.514663(Smart Burkina)", smart.getDataString());
    }

    @Test
    public void invoiceViewerLoadsTheNamedPdf() throws Exception {
        // Creates an empty PDF where the viewer looks, under external storage; the viewer's
        // content description then shows which file name it loaded.
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents/Societe Exemple/Factures");
        dir.mkdirs();
        assertTrue(new File(dir, "facture_12.pdf").createNewFile());
        MaFacture a = start(MaFacture.class, new Intent().putExtra("pdf_file_name", "facture_12.pdf"));
        assertEquals("facture_12.pdf", a.findViewById(R.id.pdfViewer).getContentDescription());
    }
}
