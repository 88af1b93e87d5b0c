/*
 * Tests car shipping across four screens. EnvoyerVoiture prices a car by model and route.
 * CompleterDocumentPourEnvoieDeVoiture takes a plate number and a cropped registration photo,
 * saves the request under envoie_de_voiture and stores the photo. MesVoitureEnvoye lists the
 * signed-in user's requests by state. SuivreVehiculeSingle shows a four-stage timeline built from
 * its intent extras and trajet_voiture. The screens pass data on through named intent extras,
 * which the tests either read from the started intent or build by hand. The timeline tests check
 * checkbox icons, stage texts and an arrival estimate computed from the pickup date.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Ship a car, its documents, my cars and the car timeline. */
public class VoitureTest extends Harness {

    /**
     * Resource ids of the checked and grey checkbox icons that the timeline shows for each stage.
     */
    private static final int CHECKED = R.mipmap.ic_check_box, GREY = R.mipmap.ic_chec_box_gris;
    /**
     * The two route labels as passed in the destination extra: route spinner position 0 gives Lome
     * and position 1 gives Tema.
     */
    private static final String LOME = "Paris => Lome => Ouaga", TEMA = "Paris => Tema => Ouaga";

    /** The host's part: Android creates the manifest's providers (Picasso's among them) at start; Robolectric doesn't. */

    private static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Lets the selection take effect before the caller reads the screen.
        idle();
    }

    @Test
    public void shipACarOpensItsDocumentsWithModelRouteAndPrice() {
        EnvoyerVoiture screen = start(EnvoyerVoiture.class);
        // Model 1 is Berlines and route 1 is Tema, which gives 2170.0. The safety notice is hidden
        // on the Tema route.
        select(screen, R.id.spinnerModeleVoiture, 1);
        select(screen, R.id.spinnerDestinationVoiture, 1);
        assertEquals("Prix d'envoi du véhicule : 2170.0€", text(screen, R.id.lblPrixTransportVoiture));
        assertEquals(View.GONE, screen.findViewById(R.id.lblAlertSecurite).getVisibility());

        // When signed out, the button only shows a toast and starts nothing.
        click(screen, R.id.btnEnvoyerLaVoiture);
        assertEquals("Veuillez vous connecter pour pouvoir envoyer une voiture!", toast());
        assertNull(started(screen));

        signIn("ana@example.com");
        click(screen, R.id.btnEnvoyerLaVoiture);
        Intent next = started(screen);
        assertEquals(CompleterDocumentPourEnvoieDeVoiture.class.getName(), next.getComponent().getClassName());
        // The extras carry the model name, the route label and the price as a double.
        assertEquals("Berlines", next.getStringExtra("modele de voiture"));
        assertEquals(TEMA, next.getStringExtra("destination"));
        assertEquals(2170.0, next.getDoubleExtra("prix envoie", 0), 0);
    }

    @Test
    public void carPriceByModelAndRoute() {
        // {Lome, Tema} per model, in the order of the model spinner: 4x4, Berlines, Catadine, Fourgonette.
        int[][] prices = {{2190, 2230}, {2040, 2170}, {2040, 2170}, {2990, 2990}};
        EnvoyerVoiture screen = start(EnvoyerVoiture.class);
        // route starts at 0 and flips after each model is set, so successive models are selected
        // with Lome or with Tema already chosen.
        int route = 0;
        for (int model = 0; model < 4; model++) {
            // Each pair is reached once through the model's listener and once through the route's.
            select(screen, R.id.spinnerModeleVoiture, model);
            // Model 0 reads 2190.0 on Lome, then 2230.0 after switching to Tema. Model 1 then
            // starts on Tema at 2170.0 and switches to Lome at 2040.0.
            assertEquals("Prix d'envoi du véhicule : " + prices[model][route] + ".0€", text(screen, R.id.lblPrixTransportVoiture));
            route = 1 - route;
            select(screen, R.id.spinnerDestinationVoiture, route);
            assertEquals("Prix d'envoi du véhicule : " + prices[model][route] + ".0€", text(screen, R.id.lblPrixTransportVoiture));
            // For every model, the safety notice shows on Lome and is hidden on Tema.
            assertEquals(route == 0 ? View.VISIBLE : View.GONE, screen.findViewById(R.id.lblAlertSecurite).getVisibility());
        }
    }

    /**
     * Opens the documents screen the way the first screen would, for a 4x4 on the Lome route at
     * 2190.0.
     */
    private static CompleterDocumentPourEnvoieDeVoiture documents() {
        return start(CompleterDocumentPourEnvoieDeVoiture.class, new Intent().putExtra("modele de voiture", "4x4")
                .putExtra("destination", LOME).putExtra("prix envoie", 2190.0));
    }

    // Real image decoding, as on a device: the screen shows the cropped photo through ImageView.setImageURI.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void completeDocumentsUploadsTheRegistrationAndSavesTheRequest() throws Exception {
        String uid = signIn("ana@example.com");
        CompleterDocumentPourEnvoieDeVoiture screen = documents();
        assertEquals("Prix d'envoi du véhicule : 2190.0€", text(screen, R.id.lblPrixEnvoieVoitureDocument));

        // A real 60x40 PNG is written to the cache, so the picker result points to a file that can
        // be decoded.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "carte.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(screen, R.id.btnChoisirCarteGrise);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Answering the chooser with the file's URI makes the screen start a second activity for a
        // result: the cropper.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The cropper is built from that intent and created, and its own result code and intent
        // are passed back. The screen therefore receives what the crop library returns.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        // Once a photo is set, the choose button's text changes.
        assertEquals("Changer d'image", text(screen, R.id.btnChoisirCarteGrise));

        type(screen, R.id.txtNumeroPlaque, "AB-123-CD");
        click(screen, R.id.btnConfirmerDocuments);
        assertEquals("Votre demande d'envoi de véhicule à été enregistrée et sera analysée!", toast());
        // A saved request closes the screen.
        assertTrue(screen.isFinishing());
        Map<String, Object> cars = readMap("envoie_de_voiture");
        assertEquals(1, cars.size());
        String key = cars.keySet().iterator().next();
        // The record holds the extras, the plate and three initial states. The price is compared
        // as 2190L, the whole-number form it is read back in.
        assertEquals(map("user_id", uid, "modele_de_voiture", "4x4", "destination", LOME, "prix_Envoie", 2190L,
                "numero_plaque", "AB-123-CD", "etat", "analyse en cours", "recuperer", "non", "embarquer", "non"), cars.get(key));
        // The photo is stored under documents_des_voitures, then the request's key, then
        // carte_grise. Its download URL must resolve to a non-empty file.
        Task<Uri> stored = FirebaseStorage.getInstance().getReference().child("documents_des_voitures").child(key)
                .child("carte_grise").getDownloadUrl();
        idle();
        assertTrue(new File(stored.getResult().getPath()).length() > 0);
    }

    @Test
    public void documentsNeedAPlateAndAPhoto() {
        signIn("ana@example.com");
        CompleterDocumentPourEnvoieDeVoiture screen = documents();
        // With nothing filled in, the plate is checked first and reported as a field error. The
        // missing photo is reported as a toast only once a plate is typed.
        click(screen, R.id.btnConfirmerDocuments);
        assertEquals("Veuillez renseigner le numéro de plaque!",
                ((EditText) screen.findViewById(R.id.txtNumeroPlaque)).getError().toString());

        type(screen, R.id.txtNumeroPlaque, "AB-123-CD");
        click(screen, R.id.btnConfirmerDocuments);
        assertEquals("Veuillez choisir la photo de la carte grise!", toast());
        assertNull(read("envoie_de_voiture"));
    }

    /**
     * Builds a shipped-car record for the list and tracking tests; only the owner, etat and
     * recuperer vary.
     */
    private static Map<String, Object> car(String uid, String etat, String recuperer) {
        return map("user_id", uid, "modele_de_voiture", "4x4", "destination", TEMA, "prix_Envoie", 2230.0,
                "numero_plaque", "AB-123-CD", "etat", etat, "recuperer", recuperer, "embarquer", "oui",
                "date_recuperation", "05/03/2023");
    }

    @Test
    public void myCarsShowEachRequestStateAndOpenTracking() {
        String uid = signIn("ana@example.com");
        // Four requests belong to the user: pending, approved and picked up, declined, and
        // approved but not picked up. The fifth belongs to another uid and stays out of the list.
        put("envoie_de_voiture/a", car(uid, "analyse en cours", "non"));
        put("envoie_de_voiture/b", car(uid, "aprouve", "oui"));
        put("envoie_de_voiture/c", car(uid, "decline", "non"));
        put("envoie_de_voiture/d", car(uid, "aprouve", "non"));
        put("envoie_de_voiture/z", car("someoneElse", "aprouve", "oui"));
        MesVoitureEnvoye screen = start(MesVoitureEnvoye.class);

        RecyclerView list = screen.findViewById(R.id.recyclerVoiture);
        // Rows follow the keys a to d here.
        assertEquals(4, list.getAdapter().getItemCount());
        View pending = row(list, 0), approved = row(list, 1), declined = row(list, 2);
        assertEquals("Prix du transport : 2230.0€", text(pending, R.id.lblPrixTransportVoitureSingle));
        // A pending request shows the NB text and no tracking button. An approved one offers
        // tracking, and a declined one offers a contact button instead.
        assertEquals("NB : l'analyse de cette demande n'est pas encore terminée!", text(pending, R.id.lblNB));
        assertEquals(View.GONE, pending.findViewById(R.id.btnSuivreCeVehicule).getVisibility());
        assertEquals(View.VISIBLE, approved.findViewById(R.id.btnSuivreCeVehicule).getVisibility());
        assertEquals(View.VISIBLE, declined.findViewById(R.id.btnNousCOntacter).getVisibility());
        assertEquals(View.GONE, declined.findViewById(R.id.btnSuivreCeVehicule).getVisibility());

        // Tracking an approved car that has not been picked up only shows a toast. A picked-up car
        // opens SuivreVehiculeSingle with the record's fields as extras.
        row(list, 3).findViewById(R.id.btnSuivreCeVehicule).performClick();
        assertEquals("Votre véhicule n'a pas encore été récupéré!", toast());
        approved.findViewById(R.id.btnSuivreCeVehicule).performClick();
        Intent tracking = started(screen);
        assertEquals(SuivreVehiculeSingle.class.getName(), tracking.getComponent().getClassName());
        assertEquals("AB-123-CD", tracking.getStringExtra("numero de plaque"));
        assertEquals("oui", tracking.getStringExtra("embarquer"));
        assertEquals("oui", tracking.getStringExtra("recuperer"));
        assertEquals("05/03/2023", tracking.getStringExtra("date_recuperation"));
        assertEquals(TEMA, tracking.getStringExtra("destination"));
    }

    @Test
    public void myCarsWhenNoneOrSignedOut() {
        // When signed out, the alert label asks for sign-in. When signed in with no requests, the
        // alert shows and the list is hidden.
        MesVoitureEnvoye signedOut = start(MesVoitureEnvoye.class);
        assertEquals("Veuillez vous connecter!", text(signedOut, R.id.lblAlert));
        signIn("ana@example.com");
        MesVoitureEnvoye none = start(MesVoitureEnvoye.class);
        assertEquals(View.VISIBLE, none.findViewById(R.id.lblAlert).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.recyclerVoiture).getVisibility());
    }

    @Test
    public void myCarsListOfAnEarlierStartStopsListening() {
        String uid = signIn("ana@example.com");
        put("envoie_de_voiture/a", car(uid, "aprouve", "oui"));
        // setup brings the activity to resumed. The stop and start cycle below gives the list a
        // new adapter.
        ActivityController<MesVoitureEnvoye> screen = Robolectric.buildActivity(MesVoitureEnvoye.class).setup();
        idle();
        RecyclerView list = screen.get().findViewById(R.id.recyclerVoiture);
        RecyclerView.Adapter<?> first = list.getAdapter();
        // After the restart, a request added to the database reaches only the new adapter. The
        // first adapter keeps its single row, so nothing behind it still updates it.
        screen.pause().stop().restart().start().resume();
        idle();
        put("envoie_de_voiture/b", car(uid, "decline", "non"));
        assertEquals(1, first.getItemCount());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Opens the timeline with the extras the list passes, varying only the boarded flag and the
     * pickup date.
     */
    private static SuivreVehiculeSingle timeline(String embarquer, String dateRecuperation) {
        return start(SuivreVehiculeSingle.class, new Intent().putExtra("numero de plaque", "AB-123-CD")
                .putExtra("embarquer", embarquer).putExtra("recuperer", "oui")
                .putExtra("date_recuperation", dateRecuperation).putExtra("destination", TEMA));
    }

    @Test
    public void carTimelineFollowsItsRoute() {
        // Stages two and three are finished with dates and stage four is in progress. Box 3 is
        // therefore checked, box 4 is grey, and the third segment is drawn.
        put("trajet_voiture/AB-123-CD", map("partie_deux", stage("terminer", "08/03/2023"),
                "partie_trois", stage("terminer", "20/03/2023"), "partie_quatre", stage("en cours", "")));
        SuivreVehiculeSingle screen = timeline("oui", "05/03/2023");
        assertEquals(CHECKED, img(screen, R.id.imgChBox3));
        assertEquals(GREY, img(screen, R.id.imgChBox4));
        assertEquals(R.drawable.segments, img(screen, R.id.imgSegment3));
        assertEquals("Dans le bateau\nLe 08/03/2023", text(screen, R.id.lblDetailDeuxiemePartie));
        assertEquals("Au port de Tema\nLe 20/03/2023", text(screen, R.id.lblDetailTroisiemePartie));
        // While stage four is running, the estimate comes from the pickup date: 05/03/2023 plus 21
        // days gives 26/03/2023.
        assertEquals("La disponiblité à Ouagadougou est estimée pour le : 26/03/2023",
                text(screen, R.id.lblDetailQuatriemePartie));

        // Finishing stage four replaces the estimate with its arrival date.
        put("trajet_voiture/AB-123-CD/partie_quatre", stage("terminer", "29/03/2023"));
        SuivreVehiculeSingle arrived = timeline("oui", "05/03/2023");
        assertEquals(CHECKED, img(arrived, R.id.imgChBox4));
        assertEquals("Actuellement disponible a Ouagadougou\nDepuis le 29/03/2023", text(arrived, R.id.lblDetailQuatriemePartie));

        // With no trajet_voiture entry for the plate, the screen shows a toast and finishes.
        put("trajet_voiture/AB-123-CD", null);
        SuivreVehiculeSingle none = timeline("oui", "05/03/2023");
        assertEquals("Les informations sur la position de votre véhicule ne sont pas encore disponible. Veuillez réessayer plus tard!", toast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void carTimelineInTheBoatWithoutLaterDatesOrWhenRefused() {
        // Stage three has no date and is still in progress, so the timeline stops at the boat
        // stage.
        put("trajet_voiture/AB-123-CD", map("partie_deux", stage("terminer", "08/03/2023"),
                "partie_trois", map("statut", "en cours"), "partie_quatre", map("statut", "en cours")));
        SuivreVehiculeSingle boat = timeline("oui", "05/03/2023");
        assertEquals(CHECKED, img(boat, R.id.imgChBox2));
        assertEquals(GREY, img(boat, R.id.imgChBox3));
        assertEquals("Dans le bateau\nLe 08/03/2023", text(boat, R.id.lblDetailDeuxiemePartie));

        // When the read is denied, the latest dialog is no longer showing and an error toast
        // appears.
        FirebaseDatabase.denyForTests("trajet_voiture");
        timeline("oui", "05/03/2023");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Une erreur s'est produite, veuillez réessayer!", toast());
    }

    @Test
    public void arrivalEstimateIsPickupPlus21DaysOf30DayMonths() {
        // Each case adds 21 days using 30-day months. 05/03 plus 21 is day 26 of March. 15/03 plus
        // 21 is day 36, so day 6 of April. 20/12 plus 21 is day 41, so day 11 of January of the
        // next year. The expected strings keep the zero padding exactly as the screen prints it.
        String[][] cases = {{"05/03/2023", "26/03/2023"}, {"15/03/2023", "6/4/2023"}, {"20/12/2023", "11/01/2024"}};
        for (String[] c : cases) {
            // With embarquer set to "non", the car is still waiting at the port: box 1 is checked,
            // box 2 is grey, and the first stage shows the pickup date.
            SuivreVehiculeSingle screen = timeline("non", c[0]);
            assertEquals(CHECKED, img(screen, R.id.imgChBox1));
            assertEquals(GREY, img(screen, R.id.imgChBox2));
            assertEquals("Au port en attente de chargement\nLe " + c[0], text(screen, R.id.lblDetailPremierePartiEmbarquement));
            assertEquals("La disponiblité à Ouagadougou est estimée pour le : " + c[1],
                    text(screen, R.id.lblDetailQuatriemePartie));
        }
    }
}
