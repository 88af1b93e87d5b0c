/*
 * Tests SuivreMonColis, the list of the signed-in user's shipments from envoie_de_colis, and
 * SuivreColisSingle, the seven-stage timeline of one shipment. The list tests check filtering by
 * identifiant_client, the measure label of each parcel kind, and single and bulk deletes that
 * spare other users' shipments. They also check the extras passed to the timeline and the refusal
 * messages for parcels not yet picked up or boarded, and that the list listens for changes only
 * while the screen is started. The timeline tests seed a shipment and the route of its container
 * under trajet_colis/C1, then check the checkboxes, segments, stage texts and estimated delivery
 * dates.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** My parcels (SuivreMonColis) and the parcel timeline (SuivreColisSingle). */
public class SuivreColisTest extends Harness {

    /**
     * The drawable ids a stage checkbox shows when the stage is done (CHECKED) and when it is not
     * (GREY).
     */
    private static final int CHECKED = R.mipmap.ic_check_box, GREY = R.mipmap.ic_chec_box_gris;

    /**
     * A single parcel in container C1, with both a weight (12.0) and an inch size (55.0). Which of
     * the two is shown depends on type_colis, and the two flags set the tracking state.
     */
    private static Map<String, Object> parcel(String uid, String type, String recuperer, String embarquer) {
        return map("identifiant_client", uid, "type_general", "Colis unique", "type_colis", type, "poids_du_colis", 12.0,
                "nombre_de_pouce", 55.0, "prix_total", 60.0, "destination", "Ouagadougou", "moyent_transport", "Bateau",
                "heure_envoie", "01/03/2023", "recuperer", recuperer, "embarquer", embarquer, "numero_contenaire", "C1");
    }

    /**
     * Confirms the latest alert dialog, and idle lets the resulting database change and UI update
     * run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void myParcelsListDeleteOneDeleteAllAndOpenTracking() {
        String uid = signIn("ana@example.com");
        put("envoie_de_colis/p1", parcel(uid, "Carton", "oui", "oui"));
        put("envoie_de_colis/p2", parcel(uid, "Téléviseur écran plat", "non", "non"));
        // p9 belongs to another user, so it must not be listed and must survive delete-all.
        put("envoie_de_colis/p9", parcel("someoneElse", "Carton", "oui", "oui"));
        SuivreMonColis screen = start(SuivreMonColis.class);
        RecyclerView list = screen.findViewById(R.id.recyclerViewSuivreMonColis);

        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Poids : 12.0kg", text(first, R.id.lblPoidsSuivreColis));
        assertEquals("Prix total du transport : 60.0€", text(first, R.id.lblPrixTransportSuivreColis));
        // A flat-screen TV shows its size in inches, with 55.0 displayed as "55", in place of the
        // weight.
        assertEquals("Nombre de pouces : 55 pouces", text(row(list, 1), R.id.lblPoidsSuivreColis));

        // A parcel that is picked up and boarded opens the timeline with its boarding flag,
        // container number and database key.
        first.findViewById(R.id.btnSuivreColis).performClick();
        idle();
        Intent tracking = started(screen);
        assertEquals(SuivreColisSingle.class.getName(), tracking.getComponent().getClassName());
        assertEquals("oui", tracking.getStringExtra("embarquer"));
        assertEquals("C1", tracking.getStringExtra("numeroContenaire"));
        assertEquals("p1", tracking.getStringExtra("colisKey"));

        row(list, 1).findViewById(R.id.imgSupprimerColisSuivreMonColis).performClick();
        confirm();
        assertEquals("Le colis à été supprimé!", toast());
        assertNull(read("envoie_de_colis/p2"));

        // Delete-all removes only the signed-in user's shipments, which leaves p9 as the only
        // entry.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.supprimerTous));
        confirm();
        assertEquals("La suppression s'est terminée correctement!", toast());
        assertEquals(1, readMap("envoie_de_colis").size());
        assertNotNull(read("envoie_de_colis/p9"));
    }

    @Test
    public void rowsAfterAFridgeIsDeletedAndTheListListensOnlyWhileShown() {
        String uid = signIn("ana@example.com");
        put("envoie_de_colis/p1", parcel(uid, "Frigo", "non", "non"));
        put("envoie_de_colis/p2", parcel(uid, "Carton", "non", "non"));
        ActivityController<SuivreMonColis> shown = Robolectric.buildActivity(SuivreMonColis.class).setup();
        RecyclerView list = shown.get().findViewById(R.id.recyclerViewSuivreMonColis);
        // The Frigo row hides its measure label. After it is deleted, the Carton row now in
        // position 0 must show the label again, so a reused row view has its visibility reset.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.lblPoidsSuivreColis).getVisibility());
        row(list, 0).findViewById(R.id.imgSupprimerColisSuivreMonColis).performClick();
        confirm();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.lblPoidsSuivreColis).getVisibility());

        // The adapter is kept before stopping: while the screen is stopped, the new p3 must not
        // reach it, and it stays at 1 item.
        RecyclerView.Adapter<?> before = list.getAdapter();
        shown.pause().stop();
        put("envoie_de_colis/p3", parcel(uid, "Carton", "non", "non"));
        assertEquals(1, before.getItemCount());
        shown.restart().resume();
        idle();
        // After restart and resume, the list is read through list.getAdapter(), and it must show
        // p3 as well.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void eachMultiParcelShipmentListsOnlyItsOwnParcels() {
        String uid = signIn("ana@example.com");
        Map<String, Object> m1 = parcel(uid, "", "non", "non");
        // Multi-parcel shipments hold their parcels as colis1..colisN, with nombre_de_colis giving
        // the count.
        m1.putAll(map("type_general", "Colis multiple", "nombre_de_colis", 2,
                "colis1", map("type_colis", "Carton"), "colis2", map("type_colis", "Frigo")));
        Map<String, Object> m2 = parcel(uid, "", "non", "non");
        m2.putAll(map("type_general", "Colis multiple", "nombre_de_colis", 1, "colis1", map("type_colis", "Canapé")));
        put("envoie_de_colis/m1", m1);
        put("envoie_de_colis/m2", m2);
        RecyclerView list = start(SuivreMonColis.class).findViewById(R.id.recyclerViewSuivreMonColis);

        View first = row(list, 0), second = row(list, 1);
        // idle runs pending work before the rows' texts are read.
        idle();
        assertEquals("Nombre de colis : 2", text(first, R.id.lblTypeColisSuivreColis));
        // Each row lists only its own shipment's parcel types, one per line after the heading.
        assertEquals("Liste des colis : \nCarton\nFrigo", text(first, R.id.lblPoidsSuivreColis));
        assertEquals("Liste des colis : \nCanapé", text(second, R.id.lblPoidsSuivreColis));
    }

    @Test
    public void trackingRefusedUntilPickedUpAndBoarded() {
        String uid = signIn("ana@example.com");
        // Parcel a is picked up but not boarded; parcel b has no embarquer field at all.
        put("envoie_de_colis/a", parcel(uid, "Carton", "oui", "non"));
        Map<String, Object> old = parcel(uid, "Carton", "oui", "oui");
        old.remove("embarquer");
        put("envoie_de_colis/b", old);
        SuivreMonColis screen = start(SuivreMonColis.class);
        RecyclerView list = screen.findViewById(R.id.recyclerViewSuivreMonColis);

        row(list, 0).findViewById(R.id.btnSuivreColis).performClick();
        idle();
        assertEquals("Ce colis n'a pas encore été embarqué!", toast());
        row(list, 1).findViewById(R.id.btnSuivreColis).performClick();
        idle();
        // The parcel without an embarquer field gets the not-picked-up message, and neither click
        // starts the timeline.
        assertEquals("Ce colis n'a pas encore été récupéré!", toast());
        assertNull(started(screen));
    }

    /**
     * Writes shipment k and, if given, the route of container C1. The container number is passed
     * only for a boarded parcel, so an unboarded one has no route to follow.
     */
    private static SuivreColisSingle timeline(String embarquer, String dateEmbarquement, Map<String, Object> route) {
        put("envoie_de_colis/k", map("recuperer", "oui", "embarquer", embarquer,
                "date_recuperation", "01/03/2023", "date_embarquement", dateEmbarquement));
        if (route != null) put("trajet_colis/C1", route);
        Intent intent = new Intent().putExtra("embarquer", embarquer).putExtra("colisKey", "k");
        if (embarquer.equals("oui")) intent.putExtra("numeroContenaire", "C1");
        return start(SuivreColisSingle.class, intent);
    }

    @Test
    public void timelineOfABoardedParcelFollowsItsContainer() {
        // Stages two and three are done and four is in progress, so the checkboxes are filled up
        // to box 3, and segment 2 is solid while segment 3 is dashed.
        SuivreColisSingle screen = timeline("oui", "15/03/2023", map("partie_deux", stage("terminer", "10/03/2023"),
                "partie_trois", stage("terminer", "16/03/2023"), "partie_quatre", stage("en cours", "")));

        assertEquals(CHECKED, img(screen, R.id.imgChBox3));
        assertEquals(GREY, img(screen, R.id.imgChBox4));
        assertEquals(R.drawable.trait_plein, img(screen, R.id.imgSegment2));
        assertEquals(R.drawable.segments, img(screen, R.id.imgSegment3));
        // Stage one always shows date_recuperation; stage three shows its own route date, not the
        // boarding date.
        assertEquals("Box Nova Fret \n\tLe 01/03/2023", text(screen, R.id.lblDetailPremierePartiEmbarquement));
        assertEquals("Dans le bateau \n\tLe 16/03/2023", text(screen, R.id.lblDetailTroisiemePartie));
        // A stage in progress shows its label with no date, in grey.
        assertEquals("Port de lome", text(screen, R.id.lblDetailQuatriemePartie));
        assertEquals(screen.getResources().getColor(R.color.gris),
                ((TextView) screen.findViewById(R.id.lblDetailQuatriemePartie)).getCurrentTextColor());
        // With stage seven not done, the estimate is one month after boarding: 15/03/2023 gives
        // 15/4/2023, with the month unpadded here.
        assertEquals("Mise à disposition et livraison\n\tDate d'arrivée estimée le : 15/4/2023",
                text(screen, R.id.lblDetailSeptiemePartie));
    }

    @Test
    public void stageRules() {
        // The highest finished stage wins: all seven done shows the delivery date, not an estimate.
        Map<String, Object> route = map("partie_sept", stage("terminer", "20/04/2023"));
        for (String s : new String[]{"deux", "trois", "quatre", "cinq", "six"})
            route.put("partie_" + s, stage("terminer", "12/03/2023"));
        // A route with every stage from two to seven done checks box 7 and fills segment 6.
        SuivreColisSingle done = timeline("oui", "15/03/2023", route);
        assertEquals(CHECKED, img(done, R.id.imgChBox7));
        assertEquals(R.drawable.trait_plein, img(done, R.id.imgSegment6));
        assertEquals("Mise à disposition et livraison \n\tLe 20/04/2023", text(done, R.id.lblDetailSeptiemePartie));
        route.remove("partie_sept"); // up to stage six: stage seven shows the estimate
        // The second call rewrites trajet_colis/C1 with the reduced map, so the screen sees stages
        // up to six only.
        assertEquals("Mise à disposition et livraison \n\tLe 15/4/2023",
                text(timeline("oui", "15/03/2023", route), R.id.lblDetailSeptiemePartie));

        // Picked up, not boarded: stage one only; a December boarding date rolls the estimate into January.
        SuivreColisSingle waiting = timeline("non", "10/12/2023", null);
        assertEquals(CHECKED, img(waiting, R.id.imgChBox1));
        assertEquals(GREY, img(waiting, R.id.imgChBox2));
        // With a December boarding date the year rolls over: 10/12/2023 gives 10/01/2024, with the
        // month padded in this case.
        assertEquals("Mise à disposition et livraison\n\tDate d'arrivée estimée le : 10/01/2024",
                text(waiting, R.id.lblDetailSeptiemePartie));

        // Boarded but the container has no route yet: told so, and the screen closes.
        put("trajet_colis/C1", null);
        SuivreColisSingle none = timeline("oui", "15/03/2023", null);
        assertEquals("Les informations sur la position de votre colis ne sont pas encore disponible. Veuillez réessayer plus tard!", toast());
        // With no route for the container, the screen shows a toast and closes itself.
        assertTrue(none.isFinishing());
    }
}
