/*
 * Robolectric tests that drive the sign-up, sign-in, password-reset and profile-completion screens
 * through their views. They check what lands in the database, the toast shown, the mails sent and
 * the next activity started. Inherited Harness helpers start screens, type, click, and seed and
 * read database paths, while FirebaseAuth.sentMails and FirebaseDatabase.denyForTests inspect
 * outgoing mail and refuse database access under a path. Each validation test fills the first n
 * fields, submits, and expects the error on field n, which shows that fields are checked in a
 * fixed order.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class AccountTest extends Harness {

    /**
     * Going home means starting MainActivity with FLAG_ACTIVITY_CLEAR_TOP set; the bitwise AND
     * isolates that flag, so other flags on the intent don't matter.
     */
    private static void assertOpensHome(Activity a) {
        Intent home = started(a);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Checks only the latest dialog, so it relies on the progress dialog being the last one the
     * screen created.
     */
    private static boolean progressShown() {
        return ShadowDialog.getLatestDialog().isShowing();
    }

    /** Types the first n values into their fields, empties the others, then submits. */
    private static void fillAndSubmit(Activity a, int[] ids, String[] values, int n, int button) {
        // Every field is rewritten on each call, so values from an earlier round can't linger.
        // With n=2, the first two fields are filled and the rest are cleared, so the expected
        // error is on ids[2].
        for (int i = 0; i < ids.length; i++) type(a, ids[i], i < n ? values[i] : "");
        click(a, button);
    }

    @Test
    public void signUpWritesTheProfileAndSendsTheConfirmationMail() {
        // Happy path: a valid form creates the account, writes the profile under users/<uid> with
        // defaults for fields not on the form, stores the messaging token, mails the typed address
        // and opens home.
        Inscription a = start(Inscription.class);
        ((Spinner) a.findViewById(R.id.spinnerCivilite)).setSelection(1);
        type(a, R.id.txtNomInscription, "Ouedraogo");
        type(a, R.id.txtPrenomInscription, "Awa");
        type(a, R.id.txtNomUtilisateurInscription, "awa");
        type(a, R.id.txtNumeroInscription, "0601020304");
        type(a, R.id.txtEmailInscription, "awa@mail.example");
        type(a, R.id.txtMotDePasseInscription, "secret123");
        type(a, R.id.txtConfirmerMotDePasseInscription, "secret123");
        click(a, R.id.btnInscription);

        // The uid of the account just created keys the profile path that is read back.
        String uid = FirebaseAuth.getInstance().getUid();
        Map<String, Object> user = readMap("users/" + uid);
        assertEquals("Ouedraogo", user.get("nom"));
        assertEquals("Awa", user.get("prenom"));
        assertEquals("awa", user.get("username"));
        assertEquals("0601020304", user.get("numero"));
        // Spinner position 1, selected above, must be stored as "Mme.".
        assertEquals("Mme.", user.get("civilite"));
        assertEquals("awa@mail.example", user.get("email"));
        // Fields that are not on the form get fixed placeholders: "non renseignée" for the address
        // and "rien" for the avatar.
        assertEquals("non renseignée", user.get("adresse"));
        assertEquals("rien", user.get("avatar_url"));
        // Compared with whatever token the instance-id service reports, not with a fixed string.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.get("token"));
        assertEquals("awa@mail.example", FirebaseAuth.sentMails().get(0).to);
        assertTrue(toast().startsWith("Inscription réussie."));
        assertOpensHome(a);
    }

    @Test
    public void signUpWithTheProfileWriteRefusedSaysSoAndClosesTheProgress() {
        // Refusing users before the screen starts makes the profile write fail. The test expects
        // the database error text as the toast, a closed progress dialog and no mail, so the mail
        // goes out only after the profile is saved.
        FirebaseDatabase.denyForTests("users");
        Inscription a = start(Inscription.class);
        int[] ids = {R.id.txtNomInscription, R.id.txtPrenomInscription, R.id.txtNomUtilisateurInscription,
                R.id.txtNumeroInscription, R.id.txtEmailInscription, R.id.txtMotDePasseInscription,
                R.id.txtConfirmerMotDePasseInscription};
        // n equals the seven ids, so every field is filled and only the refused write can stop the
        // flow.
        fillAndSubmit(a, ids, new String[]{"Ouedraogo", "Awa", "awa", "0601", "awa@mail.example", "secret123", "secret123"}, 7, R.id.btnInscription);
        assertEquals("Permission denied", toast());
        assertFalse(progressShown());
        assertTrue(FirebaseAuth.sentMails().isEmpty());
    }

    @Test
    public void signUpFormChecksEachRequiredFieldInTurnAndTheExistingEmail() {
        Inscription a = start(Inscription.class);
        int[] ids = {R.id.txtNomInscription, R.id.txtPrenomInscription, R.id.txtNomUtilisateurInscription,
                R.id.txtNumeroInscription, R.id.txtEmailInscription, R.id.txtMotDePasseInscription,
                R.id.txtConfirmerMotDePasseInscription};
        String[] values = {"Ouedraogo", "Awa", "awa", "0601020304", "awa@mail.example", "secret123", "secret123"};
        String[] errors = {"Vous devez renseigner votre nom!", "Vous devez renseigner votre prenom!",
                "Vous devez renseigner votre nom d'utilisateur!", "Vous devez renseigner votre numéro de téléphone!",
                "Vous devez renseigner votre E-mail!", "Vous devez renseigner votre mot de passe!",
                "Vous devez confirmer votre mot de passe!"};
        // Round n fills fields 0 to n-1 and empties the rest. For example, n=0 expects the name
        // error, and n=6 fills all but the confirmation and expects its error.
        for (int n = 0; n < ids.length; n++) {
            fillAndSubmit(a, ids, values, n, R.id.btnInscription);
            assertEquals(errors[n], error(a, ids[n]));
        }
        // " abc  " is six characters long, yet the length error is expected, so the password is
        // trimmed to "abc" before it is counted.
        type(a, R.id.txtMotDePasseInscription, " abc  ");
        type(a, R.id.txtConfirmerMotDePasseInscription, " abc  ");
        click(a, R.id.btnInscription);
        assertEquals("Le mot de passe doit contenir au moins 6 caractères!", error(a, R.id.txtMotDePasseInscription));
        type(a, R.id.txtMotDePasseInscription, "secret123");
        // Passwords differing only in their last character must be rejected, with the error on the
        // confirmation field rather than the password field.
        type(a, R.id.txtConfirmerMotDePasseInscription, "secret124");
        click(a, R.id.btnInscription);
        assertEquals("Les deux mot de passe ne correspondent pas", error(a, R.id.txtConfirmerMotDePasseInscription));
        // No account exists yet, so none of the failed submits reached account creation.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // With an account already registered for this address, a fully valid submit must show the
        // duplicate-email toast, write nothing under users and open no screen.
        signIn("awa@mail.example");
        type(a, R.id.txtConfirmerMotDePasseInscription, "secret123");
        click(a, R.id.btnInscription);
        assertEquals("Un compte avec cet adresse email existe déjà. Veuillez changer votre adresse email!", toast());
        assertNull(read("users"));
        assertNull(started(a));
    }

    @Test
    public void signInGoesHomeWithClearTopOrBackToTheCallerWithout() {
        String uid = signIn("awa@mail.example");
        Connexion a = start(Connexion.class);
        // The spaces around the address must not block sign-in, so the email is trimmed.
        type(a, R.id.txtEmailConnexion, " awa@mail.example ");
        type(a, R.id.txtPasswordConnexion, "secret123");
        click(a, R.id.btnConnexion);
        // A successful sign-in writes the current token into the user's profile.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), read("users/" + uid + "/token"));
        assertEquals("Connexion réussie!", toast());
        assertOpensHome(a);

        // users is emptied so the final check can show that the clearTop=false path writes no
        // token; that path only finishes the screen and starts nothing.
        put("users", null);
        Connexion b = start(Connexion.class, new Intent().putExtra("clearTop", false));
        type(b, R.id.txtEmailConnexion, "awa@mail.example");
        type(b, R.id.txtPasswordConnexion, "secret123");
        click(b, R.id.btnConnexion);
        assertTrue(b.isFinishing());
        assertNull(started(b));
        assertNull(read("users"));
    }

    @Test
    public void signInFormChecksBothFieldsAndAWrongPassword() {
        signIn("awa@mail.example");
        Connexion a = start(Connexion.class);
        type(a, R.id.txtPasswordConnexion, "secret123");
        // Whitespace alone counts as empty, so the email check trims first.
        type(a, R.id.txtEmailConnexion, "   ");
        click(a, R.id.btnConnexion);
        assertEquals("Vous devez renseigner votre adresse email!", error(a, R.id.txtEmailConnexion));
        type(a, R.id.txtEmailConnexion, "awa@mail.example");
        // The password check also treats whitespace alone as empty.
        type(a, R.id.txtPasswordConnexion, "  ");
        click(a, R.id.btnConnexion);
        assertEquals("Vous devez renseigner votre mot de passe!", error(a, R.id.txtPasswordConnexion));
        // A wrong password shows the authentication error message word for word as a toast, and
        // the screen stays open.
        type(a, R.id.txtPasswordConnexion, "mauvais1");
        click(a, R.id.btnConnexion);
        assertEquals("The password is invalid or the user does not have a password.", toast());
        assertNull(started(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void passwordResetDialogSendsTheLink() {
        signIn("awa@mail.example");
        Connexion a = start(Connexion.class);
        // The forgotten-password label opens an AlertDialog whose view is an EditText. The
        // positive button sends the reset mail, and idle() lets that send finish before the toast
        // and the mail are checked.
        click(a, R.id.lblMotDePassOublier);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("awa@mail.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Le lien de réinitialisation à été envoyé à votre adresse mail!", toast());
        FirebaseAuth.Mail mail = FirebaseAuth.sentMails().get(0);
        assertEquals("awa@mail.example", mail.to);
        assertTrue(mail.link.contains("reset"));
    }

    @Test
    public void completeProfileSavesItAndCopiesContactsToTheUsersParcels() {
        String uid = signIn("awa@mail.example");
        // The seeded civilite "Mme." must make the spinner preselect position 1 when the screen
        // loads.
        put("users/" + uid, map("nom", "Ouedraogo", "prenom", "Awa", "username", "awa", "numero", "0601",
                "adresse", "Ouaga", "civilite", "Mme."));
        put("envoie_de_colis/c1", map("identifiant_client", uid, "poids", 3));
        put("envoie_de_colis/c2", map("identifiant_client", uid, "poids", 5));
        // c3 belongs to another client and must come back unchanged, proving that only parcels
        // whose identifiant_client equals the uid are updated.
        put("envoie_de_colis/c3", map("identifiant_client", "autreClient", "numero_proprietaire", "0700"));
        CompleterInfo a = start(CompleterInfo.class);
        assertEquals("Ouedraogo", text(a, R.id.txtCompleterNom));
        assertEquals("awa", text(a, R.id.txtCompleterPseudo));
        assertEquals(1, ((Spinner) a.findViewById(R.id.spinnerCompleterCivilite)).getSelectedItemPosition());

        type(a, R.id.txtCompleterNumero, "0699");
        type(a, R.id.txtCompleterAdresse, "Bobo");
        click(a, R.id.btnConfirmerCompleter);

        Map<String, Object> user = readMap("users/" + uid);
        assertEquals("0699", user.get("numero"));
        assertEquals("Bobo", user.get("adresse"));
        assertEquals("Mme.", user.get("civilite"));
        // The email is taken from the signed-in account even though the seeded profile had none.
        assertEquals("awa@mail.example", user.get("email"));
        // Each of the user's parcels gets the new number and address, plus proprietaire built as
        // nom, a space and prenom.
        for (String c : new String[]{"c1", "c2"}) {
            Map<String, Object> colis = readMap("envoie_de_colis/" + c);
            assertEquals("0699", colis.get("numero_proprietaire"));
            assertEquals("Ouedraogo Awa", colis.get("proprietaire"));
            assertEquals("Bobo", colis.get("adresse_proprietaire"));
        }
        assertEquals(map("identifiant_client", "autreClient", "numero_proprietaire", "0700"), readMap("envoie_de_colis/c3"));
        assertEquals("Les informations ont été complétées!", toast());
        assertOpensHome(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void completeProfileReportsARefusedParcelWriteOrQuery() {
        String uid = signIn("awa@mail.example");
        put("users/" + uid, map("nom", "Ouedraogo", "prenom", "Awa", "username", "awa", "numero", "0601", "adresse", "Ouaga"));
        put("envoie_de_colis/c1", map("identifiant_client", uid));
        // Refusing only c1's address child makes the parcel copy fail partway through, after the
        // query has succeeded.
        FirebaseDatabase.denyForTests("envoie_de_colis/c1/adresse_proprietaire");
        CompleterInfo a = start(CompleterInfo.class);
        click(a, R.id.btnConfirmerCompleter);
        assertEquals("Une érreur c'est produite, veuillez réessayer", toast());
        assertFalse(progressShown());

        // Refusing the whole envoie_de_colis path makes the parcel query itself fail; the same
        // message must appear and no screen must open.
        FirebaseDatabase.denyForTests("envoie_de_colis");
        // Resetting the toasts makes the next check see only a toast produced by this second
        // click.
        ShadowToast.reset();
        click(a, R.id.btnConfirmerCompleter);
        assertEquals("Une érreur c'est produite, veuillez réessayer", toast());
        assertFalse(progressShown());
        assertNull(started(a));
    }

    @Test
    public void completeProfileNeedsASignedInUserAndEachFieldInTurn() {
        // With no signed-in user, the screen finishes at once.
        assertTrue(start(CompleterInfo.class).isFinishing());

        String uid = signIn("awa@mail.example");
        CompleterInfo a = start(CompleterInfo.class);
        int[] ids = {R.id.txtCompleterNom, R.id.txtCompleterPrenom, R.id.txtCompleterPseudo,
                R.id.txtCompleterAdresse, R.id.txtCompleterNumero};
        String[] values = {"Ouedraogo", "Awa", "awa", "Ouaga", "0601"};
        String[] errors = {"Veuillez renseigner votre nom!", "Veuillez renseigner votre prénom!",
                "Veuillez renseigner votre pseudo!", "Veuillez renseigner votre adresse!",
                "Veuillez renseigner votre numéro!"};
        // Same fill-n pattern over five fields; afterwards nothing is written under the profile
        // path and no screen is started.
        for (int n = 0; n < ids.length; n++) {
            fillAndSubmit(a, ids, values, n, R.id.btnConfirmerCompleter);
            assertEquals(errors[n], error(a, ids[n]));
        }
        assertNull(read("users/" + uid));
        assertNull(started(a));
    }
}
