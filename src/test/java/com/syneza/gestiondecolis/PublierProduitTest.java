/*
 * Tests the product publishing screen PublierUnProduit, driving the image picker, the permission
 * requests and the cropper through Robolectric's started-activity results. chooseImage writes a
 * small PNG, answers the pick request (code 200) with it, and then answers the crop request (code
 * 203) with the same file. The tests check the full publish path: the fields, the category
 * spinner, three images stored under images_des_produits_e_commerce/<key>/imageN, and a record
 * under produit_e_commerce. They also check the order in which missing or bad input is reported,
 * that a picture needing read permission is cropped only once the permission is granted, and that
 * a failed upload can be retried without the images changing slots.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

/** Real image decoding, so the previews show the chosen files as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublierProduitTest extends Harness {

    /** Taps a choose-image button, then gives back the picker's and the cropper's results. */
    private static File chooseImage(Activity screen, int button, int size) throws Exception {
        // The file is named after its size, so sizes 2, 3 and 4 give three distinct files whose
        // bytes can later be told apart.
        File file = new File(screen.getCacheDir(), size + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank square bitmap of size × size pixels, written as a lossless PNG.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);
        click(screen, button);
        ShadowActivity shadow = shadowOf(screen);
        // The button must first start the picker with request code 200; answering it with the
        // file's URI moves the screen on to the cropper.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(200, pick.requestCode);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        // The picked image is not used directly: a crop request (203) must follow, and its result
        // carries the final URI under CROP_IMAGE_EXTRA_RESULT_URI.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT_URI", uri));
        idle();
        return file;
    }

    /**
     * Fills the three text fields; an empty string is used to leave a field blank.
     */
    private static void fill(Activity screen, String nom, String prix, String description) {
        type(screen, R.id.txtNomProduit, nom);
        type(screen, R.id.txtPrixProduit, prix);
        type(screen, R.id.txtDescriptionProduit, description);
    }

    @Test
    public void publishesAProductWithItsThreeImages() throws Exception {
        String uid = signIn("vendeur@example.com");
        PublierUnProduit screen = start(PublierUnProduit.class);
        fill(screen, "Sac en cuir", "5000", "Un beau sac");
        ((Spinner) screen.findViewById(R.id.spinnerSearchBoutiqueECommerce)).setSelection(1);
        idle();
        File[] images = {chooseImage(screen, R.id.btnChoisirImageProduit, 2),
                chooseImage(screen, R.id.btnChoisirDeuxiemeImageProduit, 3),
                chooseImage(screen, R.id.btnChoisirTroisiemeImageProduit, 4)};
        // Once an image is chosen, the button's label changes and its preview shows a drawable.
        assertEquals("Changer d'image", text(screen, R.id.btnChoisirTroisiemeImageProduit));
        assertNotNull(((ImageView) screen.findViewById(R.id.imgTroisiemeProduitAPublierBoutiqueECommerce)).getDrawable());

        // Publishing uploads the three images, writes the product record, shows a toast and closes
        // the screen.
        click(screen, R.id.btnPublierLeProduit);

        assertEquals("Le produit à bien été publié!!", toast());
        assertTrue(screen.isFinishing());
        Map<String, Object> produits = readMap("produit_e_commerce");
        assertEquals(1, produits.size());
        String key = produits.keySet().iterator().next();
        Map<String, Object> produit = readMap("produit_e_commerce/" + key);
        assertEquals("Sac en cuir", produit.get("nom"));
        assertEquals("5000", produit.get("prix"));
        assertEquals("Un beau sac", produit.get("description"));
        assertEquals("Chaussures", produit.get("categorie"));
        assertEquals(uid, produit.get("user_id"));
        for (int i = 1; i <= 3; i++) {
            String url = (String) produit.get("download_url" + i);
            // Each image goes into its own slot under the product key (image1, image2, image3),
            // and its URL ends with that storage path.
            assertTrue(url, url.endsWith("images_des_produits_e_commerce/" + key + "/image" + i));
            // The URL is read back as a local file path, and its bytes must match the file chosen
            // for the same slot.
            assertArrayEquals(Files.readAllBytes(images[i - 1].toPath()), Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
        }
    }

    @Test
    public void requiredFieldsAndImagesAreCheckedInOrder() throws Exception {
        signIn("vendeur@example.com");
        PublierUnProduit screen = start(PublierUnProduit.class);

        // Checks run one field at a time: name, then price, then description, then the three
        // images in order.
        fill(screen, "", "5000", "Un beau sac");
        click(screen, R.id.btnPublierLeProduit);
        assertEquals("Veuillez renseigner le nom du produit!", takeError(screen, R.id.txtNomProduit));

        // Price cases: empty, zero written as "0" or "00" (both read as zero), and an eleven-digit
        // value rejected as invalid.
        String[][] prix = {{"", "Veuillez renseigner le prix du produit!"}, {"0", "Le prix doit être suppérrieur à 0!"},
                {"00", "Le prix doit être suppérrieur à 0!"}, {"99999999999", "Veuillez renseigner un prix valide!"}};
        for (String[] p : prix) {
            fill(screen, "Sac", p[0], "Un beau sac");
            click(screen, R.id.btnPublierLeProduit);
            // takeError clears the error, so each iteration reads only the error set by its own
            // click.
            assertEquals(p[1], takeError(screen, R.id.txtPrixProduit));
        }

        fill(screen, "Sac", "5000", "");
        click(screen, R.id.btnPublierLeProduit);
        assertEquals("Veuillez renseigner la description du produit!", takeError(screen, R.id.txtDescriptionProduit));

        fill(screen, "Sac", "5000", "Un beau sac");
        click(screen, R.id.btnPublierLeProduit);
        // With the fields valid, the images are checked in order, and the first one missing is
        // named in a toast.
        assertEquals("Veuillez choisir la première image du produit à publier!", toast());
        chooseImage(screen, R.id.btnChoisirImageProduit, 2);
        click(screen, R.id.btnPublierLeProduit);
        assertEquals("Veuillez choisir la deuxième image du produit à publier!", toast());
        chooseImage(screen, R.id.btnChoisirDeuxiemeImageProduit, 3);
        click(screen, R.id.btnPublierLeProduit);
        assertEquals("Veuillez choisir la troisième image du produit à publier!", toast());
        // None of the failed attempts may have written a product.
        assertNull(read("produit_e_commerce"));
    }

    @Test
    public void aPictureNeedingReadPermissionIsCroppedOnceItIsGranted() {
        signIn("vendeur@example.com");
        PublierUnProduit screen = start(PublierUnProduit.class);
        // This file is never created, so the picked URI cannot be read.
        Uri unreadable = Uri.fromFile(new File(screen.getCacheDir(), "protected.png"));
        click(screen, R.id.btnChoisirImageProduit);
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(unreadable));
        idle();
        // Instead of starting the cropper, the screen asks for a permission with request code 201,
        // and nothing else is started.
        assertEquals(201, shadow.getNextStartedActivityForResult().requestCode);
        assertNull(shadow.getNextStartedActivityForResult());
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};

        // Granting the read permission under code 201 must start the crop (203) on the URI kept
        // from the earlier pick.
        screen.onRequestPermissionsResult(201, read, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        assertEquals(unreadable, crop.intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
    }

    @Test
    public void aCancelledCropKeepsTheImagesAndARetryPublishesEachInItsPlace() throws Exception {
        signIn("vendeur@example.com");
        PublierUnProduit screen = start(PublierUnProduit.class);
        fill(screen, "Sac", "5000", "Un beau sac");
        chooseImage(screen, R.id.btnChoisirImageProduit, 2);
        File second = chooseImage(screen, R.id.btnChoisirDeuxiemeImageProduit, 3);
        chooseImage(screen, R.id.btnChoisirTroisiemeImageProduit, 4);
        // The second image is picked again but its crop is cancelled, which must keep the second
        // image already chosen.
        click(screen, R.id.btnChoisirDeuxiemeImageProduit);
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(second)));
        idle();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();

        assertTrue(second.delete()); // the second upload fails, after the first image's URL was kept
        click(screen, R.id.btnPublierLeProduit);
        // The failed publish shows an error toast and writes no product, so a retry is possible.
        assertEquals("Une érreur cest produite. Veuillez réessayer!", toast());
        // Re-creating 3.png and choosing it again restores the second image before the retry.
        chooseImage(screen, R.id.btnChoisirDeuxiemeImageProduit, 3);
        click(screen, R.id.btnPublierLeProduit);
        assertEquals("Le produit à bien été publié!!", toast());
        Map<String, Object> produit = (Map<String, Object>) readMap("produit_e_commerce").values().iterator().next();
        // After the retry, each URL must still end with its own index, so an image uploaded before
        // the failure is not shifted into another slot.
        for (int i = 1; i <= 3; i++)
            assertTrue(((String) produit.get("download_url" + i)).endsWith("/image" + i));
    }

    @Test
    public void theCameraPermissionGrantedOpensThePicker() {
        signIn("vendeur@example.com");
        PublierUnProduit screen = start(PublierUnProduit.class);
        // Granting the camera permission under code 2011 must open the picker with code 200.
        screen.onRequestPermissionsResult(2011, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(200, shadowOf(screen).getNextStartedActivityForResult().requestCode);
    }

    /** Reads a field's error and clears it. */
    private static String takeError(Activity screen, int id) {
        // error comes from Harness; clearing it afterwards keeps the next check from seeing this
        // error.
        String error = error(screen, id);
        ((EditText) screen.findViewById(id)).setError(null);
        return error;
    }
}
