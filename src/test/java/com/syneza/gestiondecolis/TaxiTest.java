/*
 * Drives the taxi booking screen and its booking list under Robolectric, using the inherited
 * helpers to sign in, seed and read database paths, start activities and read toasts. A booking
 * test types an address, sets a date and a time through the two dialog helpers, and presses the
 * book button. It then checks the saved ride, the notification node and the logged mail failure.
 * The validation test removes one missing field at a time, and each step gives its own toast. The
 * list test seeds an open ride and a cancelled one, cancels the open ride through its confirmation
 * dialog, and checks the stored flags and the update notification.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syneza.gestiondecolis.Taxi.ListeReservation;
import com.syneza.gestiondecolis.Taxi.Taxi;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

public class TaxiTest extends Harness {

    /**
     * Opens the date dialog from its row, sets the DatePicker and saves. The month is zero-based,
     * as DatePicker expects, so passing 4 books May: it shows as "5" and is stored as "15-5-2030".
     */
    private static void pickDate(Taxi screen, int year, int month, int day) {
        click(screen, R.id.lnPickDate);
        // The dialog is taken as the latest one shown, so this line must follow the click that
        // opens it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dpDate)).updateDate(year, month, day);
        dialog.findViewById(R.id.btnEnregistrer).performClick();
    }

    /**
     * Works the same way for the time dialog: set the hour and minute on its TimePicker, then
     * save.
     */
    private static void pickTime(Taxi screen, int hour, int minute) {
        click(screen, R.id.lnPickHoures);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.tpTime);
        // Hour 8 and minute 30 show as "8H" on the screen and are stored as "8H:30mn" in the ride.
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.btnEnregistrer).performClick();
    }

    /** The mail script's host is not reachable: the request fails and the code logs it. */
    private static String mailLog() throws InterruptedException {
        // The mail request finishes off the test thread, so the log is polled every 100 ms for up
        // to 30 seconds. If nothing arrives, get(0) below throws on the empty list and fails the
        // test.
        long end = System.currentTimeMillis() + 30000;
        while (ShadowLog.getLogsForTag("xxxxxxxxxxxxxx").isEmpty() && System.currentTimeMillis() < end) Thread.sleep(100);
        return ShadowLog.getLogsForTag("xxxxxxxxxxxxxx").get(0).msg;
    }

    @Test
    public void booksARideAndTheMailFailsQuietly() throws Exception {
        String uid = signIn("ana@example.com");
        // These profile fields feed the stored client name, which is built as nom then prenom:
        // "Diallo Ana".
        put("users/" + uid, map("nom", "Diallo", "prenom", "Ana", "numero", "0600000000", "email", "ana@example.com"));
        Taxi screen = start(Taxi.class);
        // Swapping the addresses makes the trip run from the airport to home. The home text typed
        // next becomes the destination, and the default airport becomes the departure.
        click(screen, R.id.imgSwitchAdresse);
        assertEquals("Trajet : de 'Aéroport' à 'Domicile'.", text(screen, R.id.lblTrajet));
        type(screen, R.id.txtAdresseDomicile, "12 rue des Lilas");
        pickDate(screen, 2030, 4, 15);
        assertEquals("15", text(screen, R.id.lblJours));
        assertEquals("5", text(screen, R.id.lblMois));
        pickTime(screen, 8, 30);
        // The label shows only the hour; the minutes appear only in the saved ride.
        assertEquals("8H", text(screen, R.id.lblHeures));
        click(screen, R.id.btnReserver);

        assertTrue(toast().startsWith("Votre réservation à été pris en compte."));
        // Exactly one ride is saved under the user's node, under a generated child key, so the
        // test takes its only value.
        Map<String, Object> mine = readMap("reservation_taxi/" + uid);
        assertEquals(1, mine.size());
        Map<?, ?> ride = (Map<?, ?>) mine.values().iterator().next();
        assertEquals("Aéroport Paris-Charles de Gaulle", ride.get("depart"));
        assertEquals("12 rue des Lilas", ride.get("arriver"));
        assertEquals("15-5-2030", ride.get("date"));
        assertEquals("8H:30mn", ride.get("heure"));
        assertEquals("Diallo Ana", ride.get("client"));
        assertEquals(false, ride.get("annule"));
        // The booking also writes one entry to the taxi notification node.
        assertEquals(1, readMap("notifications/taxis_notification").size());

        // The ride is already saved by the time the mail fails, and the failure shows up only as a
        // log line starting with "Error 2 : ".
        assertTrue(mailLog().startsWith("Error 2 : "));

        // The list menu item opens ListeReservation, which is checked through the next started
        // intent.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.listeRservation));
        assertEquals(ListeReservation.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void booksTheAirportPickedLastWithoutAProfile() throws Exception {
        // No users/ entry is seeded here, so the screen has no profile to read.
        String uid = signIn("ana@example.com");
        Taxi screen = start(Taxi.class);
        type(screen, R.id.txtAdresseDomicile, "12 rue des Lilas");
        ((Spinner) screen.findViewById(R.id.spAdresseAereport)).setSelection(1);
        // Lets the selection take effect before the date and time are picked.
        idle();
        pickDate(screen, 2030, 4, 15);
        pickTime(screen, 8, 30);
        click(screen, R.id.btnReserver);
        Map<?, ?> ride = (Map<?, ?>) readMap("reservation_taxi/" + uid).values().iterator().next();
        assertEquals("Aéroport Paris-Orly", ride.get("arriver"));
        // No profile read: the mail goes to the account's address, and no crash stops it.
        assertTrue(mailLog().startsWith("Error 2 : "));
    }

    @Test
    public void refusesWithoutAddressDateOrTime() {
        signIn("ana@example.com");
        Taxi screen = start(Taxi.class);
        // A cleared address box no longer keeps its old address in the trip.
        type(screen, R.id.txtAdresseDepart, "Gare de Lyon");
        type(screen, R.id.txtAdresseDestination, "Orly");
        type(screen, R.id.txtAdresseDepart, "");
        click(screen, R.id.btnReserver);
        assertEquals("Veuillez renseigner les adresses de votre trajet", toast());
        // Even with both boxes emptied, the address check still fails; only the home address typed
        // next gets past it.
        type(screen, R.id.txtAdresseDestination, "");
        click(screen, R.id.btnReserver);
        assertEquals("Veuillez renseigner les adresses de votre trajet", toast());
        type(screen, R.id.txtAdresseDomicile, "12 rue des Lilas");
        click(screen, R.id.btnReserver);
        assertEquals("Veuillez renseigner la date à laquelle vous souhaitez que l'on passe vous chercher!", toast());
        pickDate(screen, 2030, 4, 15);
        click(screen, R.id.btnReserver);
        assertEquals("Veuillez renseigner l'heure à laquelle vous souhaitez que l'on passe vous chercher!", toast());
        // None of the refused attempts wrote anything under reservation_taxi.
        assertNull(read("reservation_taxi"));
    }

    @Test
    public void listsMyBookingsAndCancelsOne() {
        String uid = signIn("ana@example.com");
        // Ride t1 is open and ride t2 is already cancelled with its cancellation date, which gives
        // one row of each kind.
        put("reservation_taxi/" + uid + "/t1", map("trajetId", "t1", "userId", uid, "depart", "12 rue des Lilas",
                "arriver", "Aéroport Paris-Orly", "date", "15-5-2030", "heure", "8H:30mn", "client", "Diallo Ana",
                "dateReservation", "01-05-2030 10:00:00", "annule", false));
        put("reservation_taxi/" + uid + "/t2", map("trajetId", "t2", "userId", uid, "depart", "Orly", "arriver", "Lyon",
                "date", "1-6-2030", "heure", "9H:0mn", "annule", true, "dateAnnulation", "02-05-2030 11:00"));
        ListeReservation screen = start(ListeReservation.class);
        RecyclerView list = screen.findViewById(R.id.recyclerViewReservation);
        // Both rides are listed, with t1 first and t2 second here.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0), second = row(list, 1);
        assertEquals("Trajet : de '12 rue des Lilas' à 'Aéroport Paris-Orly'.", text(first, R.id.lblTrajet));
        assertEquals("Date de départ : 15-5-2030 à 8H:30mn.", text(first, R.id.lblDateHeureDepart));
        // An open ride hides the cancellation label. A cancelled ride shows its date and hides the
        // cancel button.
        assertEquals(View.GONE, first.findViewById(R.id.lblReservationAnnuler).getVisibility());
        assertEquals("Réservation annulée le 02-05-2030 11:00", text(second, R.id.lblReservationAnnuler));
        assertEquals(View.GONE, second.findViewById(R.id.btnAnnulerReservation).getVisibility());

        // Cancelling first asks for confirmation, and only the positive button of the latest alert
        // carries it out.
        first.findViewById(R.id.btnAnnulerReservation).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Votre réservation à été annulée!", toast());
        // The stored ride gets annule set to true and a cancellation timestamp, and the row
        // rebinds to show the label.
        assertEquals(true, read("reservation_taxi/" + uid + "/t1/annule"));
        assertNotNull(read("reservation_taxi/" + uid + "/t1/dateAnnulation"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.lblReservationAnnuler).getVisibility());
        // The update notification's message is built from the client name and the ride's date and
        // hour.
        Map<?, ?> note = (Map<?, ?>) readMap("notifications/taxis_notification_update").values().iterator().next();
        assertEquals("Mr. Diallo Ana à annulé sa réservation de trajet enregistrée le 15-5-2030 à 8H:30mn.", note.get("message"));
    }
}
