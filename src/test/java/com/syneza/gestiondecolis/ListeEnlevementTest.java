/*
 * Checks the screen that lists the signed-in user's pickups stored under enlevement. Pickups are
 * written before the screen starts, and rows are read back through Harness. The tests cover
 * deleting a paid pickup after its warning, and moving a pickup to another slot through two
 * dialogs, which also writes a notification. They also compare the adapter's slot list for today
 * with tomorrow's, check the error path when the slot query is refused, and exercise the done/open
 * status filter.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.syneza.gestiondecolis.CommandeFutCarton.Crenaud;
import com.syneza.gestiondecolis.PlannifierEnlevement.ListeEnlevement.EnlevementAdapter;
import com.syneza.gestiondecolis.PlannifierEnlevement.ListeEnlevement.ListeEnlevement;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ListeEnlevementTest extends Harness {

    private static RecyclerView list(ListeEnlevement screen) {
        return screen.findViewById(R.id.recyclerViewCommande);
    }

    /** The addresses of the rows the screen lists. */
    private static List<String> listed(ListeEnlevement screen) {
        List<String> out = new ArrayList<>();
        // The screen hides the list when nothing matches, so a hidden list is read as empty
        // without binding rows.
        if (list(screen).getVisibility() != View.VISIBLE) return out;
        for (View row : rows(list(screen))) out.add(text(row, R.id.lblAdresse).replace("Adresse : ", ""));
        return out;
    }

    /**
     * Every pickup has price 0, was registered 01-03-2030 10:00 and holds the slot 02-03-2030, 09H
     * - 10H; only id, owner, address and the done and payer flags vary.
     */
    private static Map<String, Object> pickup(String id, String user, String adresse, boolean done, boolean payer) {
        return map("enlevementId", id, "userId", user, "adresse", adresse, "colis", "2 cartons", "dateEnregistrement", "01-03-2030 10:00",
                "modePayement", "Paiement à l'enlèvement", "prix", 0, "payer", payer, "done", done,
                "crenaud", map("date", "02-03-2030", "crenaud", "09H - 10H"));
    }

    @Test
    public void listsDeletesAndMovesMyPickups() {
        String uid = signIn("ana@example.com");
        // The profile's nom then prenom appear in the notification text checked at the end, as
        // "Diallo Ana".
        put("users/" + uid, map("nom", "Diallo", "prenom", "Ana"));
        put("enlevement/e1", pickup("e1", uid, "1 rue A", false, false));
        put("enlevement/e2", pickup("e2", uid, "2 rue B", false, true));
        ListeEnlevement screen = start(ListeEnlevement.class);
        View first = row(list(screen), 0);
        assertEquals(2, list(screen).getAdapter().getItemCount());
        assertEquals("Crénaud 02-03-2030, 09H - 10H", text(first, R.id.lblCrenaud));
        // A price of 0 is shown as a price agreed by phone.
        assertEquals("Prix de l'enlèvement discuté au téléphone", text(first, R.id.lblPrixEnlevement));
        assertEquals("Enlèvement pas encore payé et non éffectué!", text(first, R.id.lblDoneOuPas));

        // Row 1 is the paid e2, and its confirm dialog warns that the money will not be refunded.
        row(list(screen), 1).findViewById(R.id.btnSupprimer).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("l'argent ne vous sera pas remboursé!"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("L'enlèvement à été supprimée!", toast());
        assertNull(read("enlevement/e2"));
        assertEquals(List.of("1 rue A"), listed(screen));

        row(list(screen), 0).findViewById(R.id.imgModifierCrenaud).performClick();
        // Lets the slot query answer and fill the dialog's list before its first row is read.
        idle();
        RecyclerView slots = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recyclerViewEditCrenaud);
        View slot = row(slots, 0);
        // The first offered slot's date and hours are kept to check what gets saved.
        String date = text(slot, R.id.lblDateCrenaud), hours = text(slot, R.id.lblCrenaud);
        slot.performClick();
        // Picking a slot opens a second, AppCompat confirm dialog whose positive button saves it.
        androidx.appcompat.app.AlertDialog save = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Le nouveau crénaud de votre enlèvement à été enregistré!", toast());
        // Saving writes the slot's date and hours and sets updated. It relabels the row and adds a
        // notification naming the user and the pickup's registration date.
        assertEquals(date, read("enlevement/e1/crenaud/date"));
        assertEquals(hours, read("enlevement/e1/crenaud/crenaud"));
        assertEquals(true, read("enlevement/e1/updated"));
        assertEquals("Crénaud " + date + ", " + hours, text(row(list(screen), 0), R.id.lblCrenaud));
        Map<String, Object> notes = readMap("notifications/commande_fut_taxi_notification");
        String message = (String) ((Map<?, ?>) notes.values().iterator().next()).get("message");
        assertTrue(message, message.startsWith("Mr (Mme) Diallo Ana vient de modifier l'enlèvement enregistré à la date du 01-03-2030 10:00"));
    }

    /** The hour labels of the slots offered on one day. */
    private static List<String> hours(EnlevementAdapter adapter, Date day) {
        List<String> out = new ArrayList<>();
        for (Crenaud c : adapter.getCrenauds(day)) out.add(c.getCrenaud());
        return out;
    }

    @Test
    public void slotsOfTodayReadAsOtherDaysAndARefusedSlotQueryIsReported() {
        String uid = signIn("ana@example.com");
        put("enlevement/e1", pickup("e1", uid, "1 rue A", false, false));
        ListeEnlevement screen = start(ListeEnlevement.class);
        EnlevementAdapter adapter = (EnlevementAdapter) list(screen).getAdapter();
        Calendar morning = Calendar.getInstance();
        morning.set(Calendar.HOUR_OF_DAY, 7);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The adapter offers the same hour labels for today at 7 o'clock as for tomorrow.
        assertEquals(hours(adapter, tomorrow.getTime()), hours(adapter, morning.getTime()));

        // From here the database refuses reads under enlevement, so opening the slot dialog fails.
        // The screen shows an error toast, and the dialog is not left showing.
        FirebaseDatabase.denyForTests("enlevement");
        row(list(screen), 0).findViewById(R.id.imgModifierCrenaud).performClick();
        idle();
        assertEquals("Une erreur s'est produite, veuillez réessayer!", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void statusFilterKeepsMyDoneOrOpenPickups() {
        String uid = signIn("ana@example.com");
        put("enlevement/e1", pickup("e1", uid, "1 rue A", true, true));
        put("enlevement/e2", pickup("e2", uid, "2 rue B", false, false));
        // e3 belongs to someone else and is never listed.
        put("enlevement/e3", pickup("e3", "someone-else", "3 rue C", false, false));
        ListeEnlevement screen = start(ListeEnlevement.class);
        assertEquals(List.of("1 rue A", "2 rue B"), listed(screen));
        Spinner filter = screen.findViewById(R.id.spFiltrerCommande);
        // A status choice filters as soon as its callback runs, without the apply button: 1 keeps
        // done pickups, 2 open ones.
        filter.setSelection(1);
        idle();
        assertEquals(List.of("1 rue A"), listed(screen));
        filter.setSelection(2);
        idle();
        assertEquals(List.of("2 rue B"), listed(screen));

        // e1 is reopened after the screen started, and the next filter reflects it: no done pickup
        // remains, so the list is empty and the no-result toast appears.
        put("enlevement/e1/done", false);
        filter.setSelection(1);
        idle();
        assertEquals(List.of(), listed(screen));
        assertEquals("Aucune commande enregistrée avec les critères choisit!.", toast());
        filter.setSelection(0);
        // Position 0 followed by the apply button lists both pickups again.
        click(screen, R.id.btnAppliquerFiltre);
        assertEquals(List.of("1 rue A", "2 rue B"), listed(screen));
    }
}
