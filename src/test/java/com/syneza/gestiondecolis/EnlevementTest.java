/*
 * Tests pickup scheduling. The user enters an address and the parcels, then picks a slot from a
 * dialog of hourly slots. Confirming saves the pickup under "enlevement" with a push key, payment
 * on pickup and done false. Slots come from EnlevementAdapter: getCrenauds gives one day's hourly
 * slots still ahead, and getDates gives the full range. The dialog drops slots held by pickups not
 * yet done, and shows a toast instead when nothing is free.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.syneza.gestiondecolis.CommandeFutCarton.Crenaud;
import com.syneza.gestiondecolis.PlannifierEnlevement.Enlevement;
import com.syneza.gestiondecolis.PlannifierEnlevement.EnlevementData;
import com.syneza.gestiondecolis.PlannifierEnlevement.ListeEnlevement.EnlevementAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class EnlevementTest extends Harness {

    /**
     * Computed once when the class loads, as now plus 24 h in the dd-MM-yyyy form slot dates use.
     */
    private static final String TOMORROW = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() + 86400000L));

    /** The slot dialog's slots, "date label" each. */
    private static List<String> shownSlots() {
        // Reads the slots from the most recently shown alert dialog.
        RecyclerView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recyclerViewEditCrenaud);
        List<String> out = new ArrayList<>();
        for (View slot : rows(list)) out.add(text(slot, R.id.lblDateCrenaud) + " " + text(slot, R.id.lblCrenaud));
        return out;
    }

    private static Map<String, Object> pickup(String user, String date, String hours, boolean done) {
        // Builds a stored pickup with its slot nested under "crenaud". The done flag decides
        // whether the slot stays taken.
        return map("userId", user, "adresse", "1 rue A", "colis", "2 cartons", "crenaud", map("date", date, "crenaud", hours), "done", done);
    }

    @Test
    public void schedulesAPickupInAFreeSlot() {
        String uid = signIn("ana@example.com");
        Enlevement screen = start(Enlevement.class);
        type(screen, R.id.txtAdresseEnlevement, "12 rue des Lilas, Lyon");
        type(screen, R.id.txtColisEnlevement, "3 cartons");
        click(screen, R.id.btnChoisirCrenaud);
        RecyclerView slots = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recyclerViewEditCrenaud);
        // Takes the first slot of the dialog; row makes sure it is laid out before reading.
        View first = row(slots, 0);
        String date = text(first, R.id.lblDateCrenaud), hours = text(first, R.id.lblCrenaud);
        first.performClick();
        assertEquals("Crénaud choisi : Le " + date + ", " + hours, text(screen, R.id.lblCrenaudChoisi));

        click(screen, R.id.btnConfirmerEnlevement);
        assertEquals("Votre enlèvement a été enregistré!", toast());
        assertTrue(screen.isFinishing());
        Map<String, Object> all = readMap("enlevement");
        assertEquals(1, all.size());
        String key = all.keySet().iterator().next();
        Map<String, Object> saved = readMap("enlevement/" + key);
        assertEquals(key, saved.get("enlevementId"));
        assertEquals(uid, saved.get("userId"));
        assertEquals("12 rue des Lilas, Lyon", saved.get("adresse"));
        assertEquals("3 cartons", saved.get("colis"));
        assertEquals(date, read("enlevement/" + key + "/crenaud/date"));
        assertEquals(hours, read("enlevement/" + key + "/crenaud/crenaud"));
        // The payment mode is fixed, whatever the user entered.
        assertEquals("Paiement à l'enlèvement", saved.get("modePayement"));
        assertEquals(false, saved.get("done"));
    }

    @Test
    public void refusesWithoutUserFieldsOrSlot() {
        // Without a user, confirm refuses with a toast even though both fields are filled.
        Enlevement screen = start(Enlevement.class);
        type(screen, R.id.txtAdresseEnlevement, "12 rue des Lilas");
        type(screen, R.id.txtColisEnlevement, "3 cartons");
        click(screen, R.id.btnConfirmerEnlevement);
        assertEquals("Veuillez vous connecter!", toast());

        signIn("ana@example.com");
        // A fresh screen with empty fields shows the order of checks: address, then parcels, then
        // slot.
        screen = start(Enlevement.class);
        click(screen, R.id.btnConfirmerEnlevement);
        assertEquals("Veuillez entrer l'adresse de l'enlèvement!", ((EditText) screen.findViewById(R.id.txtAdresseEnlevement)).getError().toString());
        type(screen, R.id.txtAdresseEnlevement, "12 rue des Lilas");
        click(screen, R.id.btnConfirmerEnlevement);
        assertEquals("Veuillez indiquer les colis à enlever!", ((EditText) screen.findViewById(R.id.txtColisEnlevement)).getError().toString());
        type(screen, R.id.txtColisEnlevement, "3 cartons");
        click(screen, R.id.btnConfirmerEnlevement);
        assertEquals("Veuillez choisir un crénaud pour l'enlèvement!", toast());
        assertFalse(screen.isFinishing());
        assertNull(read("enlevement"));
    }

    @Test
    public void slotsAreTheHoursStillAheadLessTakenOnes() {
        signIn("ana@example.com");
        Enlevement screen = start(Enlevement.class);
        // An adapter with no data, used only to call its slot generators.
        EnlevementAdapter adapter = new EnlevementAdapter(new ArrayList<EnlevementData>(), screen);

        List<String> otherDay = new ArrayList<>();
        // On a day other than today the time of day is ignored. 14 March 2031 (month 2 is March,
        // counted from zero) gives start hours 9 to 22, so 14 slots.
        for (Crenaud c : adapter.getCrenauds(new GregorianCalendar(2031, 2, 14, 16, 40).getTime()))
            otherDay.add(c.getDate() + " " + c.getCrenaud());
        assertEquals(14, otherDay.size());
        assertEquals("14-03-2031 09H - 10H", otherDay.get(0));
        assertEquals("14-03-2031 22H - 23H", otherDay.get(13));

        int hour;
        List<Crenaud> today;
        // Retries if the hour changes while slots are generated, so the expected list and the
        // result use the same hour.
        do {
            hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            today = adapter.getCrenauds(new Date());
        } while (hour != Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        List<String> expected = new ArrayList<>(), got = new ArrayList<>();
        // Today starts at the later of 9 and the next hour. At 14:xx the first slot is "15H -
        // 16H", and from 22:00 none are left; %02d pads 9 to "09".
        for (int h = Math.max(9, hour + 1); h <= 22; h++) expected.add(String.format("%02dH - %02dH", h, h + 1));
        for (Crenaud c : today) got.add(c.getCrenaud());
        assertEquals(expected, got);

        // e1 is not done and blocks tomorrow's 10H slot, while e2 is done and leaves 11H free.
        put("enlevement/e1", pickup("x", TOMORROW, "10H - 11H", false));
        put("enlevement/e2", pickup("y", TOMORROW, "11H - 12H", true));
        click(screen, R.id.btnChoisirCrenaud);
        List<String> shown = shownSlots();
        assertFalse(shown.contains(TOMORROW + " 10H - 11H"));
        assertTrue(shown.contains(TOMORROW + " 11H - 12H"));
        // Exactly one slot out of the full range is hidden.
        assertEquals(adapter.getDates().size() - 1, shown.size());

        Map<String, Object> taken = map();
        // Keys k0, k1, … come from the map's growing size, so each is unique. Every slot is taken
        // by an undone pickup, and the dialog gives way to a toast.
        for (Crenaud c : adapter.getDates()) taken.put("k" + taken.size(), pickup("x", c.getDate(), c.getCrenaud(), false));
        put("enlevement", taken);
        click(screen, R.id.btnChoisirCrenaud);
        assertEquals("Aucun crénaud disponible au cours des 7 prochains jours!", toast());
    }
}
