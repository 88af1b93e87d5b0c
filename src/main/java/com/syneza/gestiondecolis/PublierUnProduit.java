package com.syneza.gestiondecolis;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This screen lets a signed-in user enter a product's name, price, description and category plus
 * exactly three square images. It then publishes the product under produit_e_commerce, with the
 * images under images_des_produits_e_commerce.
 */
public class PublierUnProduit extends AppCompatActivity {

    private EditText txtDescriptionProduit, txtNomProduit, txtPrixProduit;
    private Button btnChoisirPremiereImage, btnChoisirDeuxiemeImage, btnChoisirTroisieme, btnPublier;
    private Spinner spinnerCategorie;
    private ImageView imgPremiereProduitImage, imgDeuxiemeProduitImage, imgTroisiemeProduitImage;
    private Uri imgUri, imgUri2, imgUri3, mCropImageUri, mCropImageUri2, mCropImageUri3;
    /**
     * These flags say which image slot the next crop result fills.
     */
    private boolean premiereImage, deuxiemeImage, troisiemeImage;

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase, produitEcommerceDatabase, ceProduitDatabase;
    private StorageReference mStorage, imageDesProduitStorage;
    private ProgressDialog mProgress;

    private String nomProduit;
    private String description;
    private String categorie;
    private String prixProduit;
    private String download_url1, download_url2, download_url3;
    /**
     * This list is filled in upload order, so index 0 is image1, index 1 is image2 and index 2 is
     * image3.
     */
    private ArrayList<String> download_urls;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publier_un_produit);

        // initialisation Firebase

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        produitEcommerceDatabase = mDatabase.child("produit_e_commerce");
        // The push key is generated once per screen, so every image path and every field of one
        // publication share it. Publishing again from the same screen reuses this key and
        // overwrites the same storage files and the same record.
        ceProduitDatabase = produitEcommerceDatabase.push();
        mStorage = FirebaseStorage.getInstance().getReference();
        imageDesProduitStorage = mStorage.child("images_des_produits_e_commerce");


        // Init Progress Dialog

        mProgress = new ProgressDialog(this);

        // Conditions pour voir si une image est choisie

        premiereImage = false;
        deuxiemeImage = false;
        troisiemeImage = false;

        // On initialise la liste des URLs

        download_urls = new ArrayList<>();

        // Initialisation des variables

        txtDescriptionProduit = findViewById(R.id.txtDescriptionProduit);
        txtNomProduit = findViewById(R.id.txtNomProduit);
        txtPrixProduit = findViewById(R.id.txtPrixProduit);
        btnChoisirPremiereImage = findViewById(R.id.btnChoisirImageProduit);
        btnChoisirDeuxiemeImage = findViewById(R.id.btnChoisirDeuxiemeImageProduit);
        btnChoisirTroisieme = findViewById(R.id.btnChoisirTroisiemeImageProduit);
        imgDeuxiemeProduitImage = findViewById(R.id.imgDeuxiemeProduitAPublierBoutiqueECommerce);
        imgTroisiemeProduitImage = findViewById(R.id.imgTroisiemeProduitAPublierBoutiqueECommerce);
        btnPublier = findViewById(R.id.btnPublierLeProduit);
        imgPremiereProduitImage = findViewById(R.id.imgProduitAPublierBoutiqueECommerce);
        spinnerCategorie = findViewById(R.id.spinnerSearchBoutiqueECommerce);

        // OnClickListener du bouton choisir deuxieme image

        btnChoisirDeuxiemeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Lorsquon clique sur le bouton il dit qu'on a clique sur le bouton pour la deuxieme image

                premiereImage = false;
                // Exactly one of the three flags is set before the picker opens. onActivityResult
                // reads them to decide which slot the cropped image fills. The other two buttons
                // follow the same rule.
                deuxiemeImage = true;
                troisiemeImage = false;

                // On lance le choix de l'image

                onSelectImageClick();
            }
        });

        // OnClickListener du bouton choisir troisieme image

        btnChoisirTroisieme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Lorsquon clique sur le bouton il dit qu'on a clique sur le bouton pour le troisieme image

                premiereImage = false;
                deuxiemeImage = false;
                troisiemeImage = true;

                // On lance le choix de l'image

                onSelectImageClick();
            }
        });

        // OnClickListener du bouton choisir premiere image

        btnChoisirPremiereImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Lorsquon clique sur le bouton il dit qu'on a clique sur le bouton pour la premiere image

                premiereImage = true;
                deuxiemeImage = false;
                troisiemeImage = false;

                // On lance le choix de l'image

                onSelectImageClick();
            }
        });

        // Traitement de la spinner

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.categorie_produit_e_commerce, R.layout.layout_spinner_text);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerCategorie.setAdapter(adapter);

        // L'identifiant de l'utilisateur connecté

        if (mAuth.getCurrentUser() != null)
        {
            // Without a signed-in user, userId stays null and the else branch calls finish().
            // finish() does not return from onCreate, so the publish listener below is still
            // attached before the activity closes.
            userId = mAuth.getCurrentUser().getUid();    // userId devient l'ID de l'utilisateur connecté
        }

        else
        {
            // Si l'utilisateur n'est pas connecté on le notifie

            Toast.makeText(getApplicationContext(), "Veuillez vous connecter!", Toast.LENGTH_LONG).show();

            // Et on quitte l'activity

            finish();
        }

        // OnClickListener du bouton publier

        btnPublier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On lance la fonction publier

                publier();
            }
        });
    }

    // Fonction qui publie le produit

    public void publier()
    {
        // On stocke les données dans les variables

        description = txtDescriptionProduit.getText().toString();
        // Checks run in a fixed order: name, price, description, then images one to three. Only
        // the first problem is reported, so the user fixes them one at a time.
        prixProduit = txtPrixProduit.getText().toString();
        nomProduit = txtNomProduit.getText().toString();
        // The category comes from the categorie_produit_e_commerce array loaded into the spinner
        // and is stored as its displayed text.
        categorie = spinnerCategorie.getSelectedItem().toString();

        // DEtection des erreurs

        if (nomProduit.isEmpty())
        {
            // Si le nom du produit est vide

            txtNomProduit.setError("Veuillez renseigner le nom du produit!");    // On dit à l'utilisateur de renseigner le nom du produit
            txtNomProduit.requestFocus();    // On lui met le curseur sur le nom du produit
        }

        else
        {
            // The string test catches "0" without parsing. Forms such as "00", "+0" or "-0" reach
            // Integer.parseInt and also compare equal to 0.
            if (prixProduit.isEmpty())
            {
                // Si le prix du produit est vide

                txtPrixProduit.setError("Veuillez renseigner le prix du produit!");   // On l'indique à l'utilisateur
                txtPrixProduit.requestFocus();   // On lui met le curseur sur le prix du produit
            }

            else if (!prixProduit.matches("[+-]?[0-9]+") || new BigInteger(prixProduit).bitLength() > 31)
            {
                // Si le prix n'est pas un nombre entier valide (décimales ou trop grand)

                txtPrixProduit.setError("Veuillez renseigner un prix valide!");   // On l'indique à l'utilisateur
                txtPrixProduit.requestFocus();   // On lui met le curseur sur le prix du produit
            }

            else if ((prixProduit.equals("0")) || (Integer.parseInt(prixProduit) == 0))
            {
                // Si le prix du produit est égal à zéro

                txtPrixProduit.setError("Le prix doit être suppérrieur à 0!");   // On l'indique à l'utilisateur
                txtPrixProduit.requestFocus();   // On lui met le curseur sur le prix du produit
            }

            else
            {
                if (description.isEmpty())
                {
                    // Si la description du produit est vide

                    txtDescriptionProduit.setError("Veuillez renseigner la description du produit!");    // On l'indique à l'utilisateur
                    txtDescriptionProduit.requestFocus();    // On lui met le curseur sur description du produit
                }

                else
                {
                    // Si la premiere image n'est pas selectionnée

                    if (imgUri == null)
                    {
                        Toast.makeText(getApplicationContext(), "Veuillez choisir la première image du produit à publier!", Toast.LENGTH_LONG).show();
                    }

                    else
                    {
                        // Si la deuxiem image n'est pas selectionnée

                        if (imgUri2 == null)
                        {
                            Toast.makeText(getApplicationContext(), "Veuillez choisir la deuxième image du produit à publier!", Toast.LENGTH_LONG).show();
                        }

                        else
                        {
                            // Si la troisieme image n'est pas selectionnée

                            if (imgUri3 == null)
                            {
                                Toast.makeText(getApplicationContext(), "Veuillez choisir la troisième image du produit à publier!", Toast.LENGTH_LONG).show();
                            }

                            else
                            {
                                // Si le produit correspond aux conditions on lance la publication

                                Date date = new Date();
                                // Day comes before month and the hour is 24-hour, taken from the
                                // device clock at the moment of publishing. The date is stored as
                                // text, so comparing these strings does not give chronological
                                // order.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                final String dateNow = simpleDateFormat.format(date);
                                mProgress.setMessage("Publication en cours ...");
                                // Not cancelable, so the dialog stays over the screen until a
                                // success or failure callback dismisses it. This keeps the publish
                                // button from being tapped again mid-chain.
                                mProgress.setCancelable(false);
                                mProgress.show();

                                // A failed attempt may have left URLs in the list, so each attempt starts it empty.
                                download_urls.clear();

                                // The three images go up strictly one after another: each upload
                                // starts only once the previous image's download URL has arrived.
                                // Any failed step dismisses the dialog and ends the chain before
                                // any database field is written. Images already uploaded stay in
                                // storage under this key.
                                imageDesProduitStorage.child(ceProduitDatabase.getKey()).child("image1").putFile(imgUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                        imageDesProduitStorage.child(ceProduitDatabase.getKey()).child("image1").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {

                                                // Appending here, before the next upload starts,
                                                // keeps the list in image order.
                                                download_urls.add(uri.toString());

                                                imageDesProduitStorage.child(ceProduitDatabase.getKey()).child("image2").putFile(imgUri2).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                    @Override
                                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                                        imageDesProduitStorage.child(ceProduitDatabase.getKey()).child("image2").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                            @Override
                                                            public void onSuccess(final Uri uri2) {

                                                                download_urls.add(uri2.toString());

                                                                imageDesProduitStorage.child(ceProduitDatabase.getKey()).child("image3").putFile(imgUri3).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                                    @Override
                                                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                                                        imageDesProduitStorage.child(ceProduitDatabase.getKey()).child("image3").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                                            @Override
                                                                            public void onSuccess(Uri uri3) {

                                                                                download_urls.add(uri3.toString());

                                                                                // On stocke les données dans Firebase base de donnée

                                                                                ceProduitDatabase.child("nom").setValue(nomProduit);
                                                                                ceProduitDatabase.child("description").setValue(description);
                                                                                ceProduitDatabase.child("prix").setValue(prixProduit);
                                                                                ceProduitDatabase.child("categorie").setValue(categorie);
                                                                                ceProduitDatabase.child("date_publication").setValue(dateNow);
                                                                                ceProduitDatabase.child("user_id").setValue(userId);
                                                                                // The URLs are read by position because the chain
                                                                                // appends them in image order: image1, then image2,
                                                                                // then image3.
                                                                                ceProduitDatabase.child("download_url1").setValue(download_urls.get(0));
                                                                                ceProduitDatabase.child("download_url2").setValue(download_urls.get(1));
                                                                                // Only this last write has a listener, so its
                                                                                // outcome alone decides between the success and
                                                                                // error messages. The eight earlier writes are sent
                                                                                // without waiting for them.
                                                                                ceProduitDatabase.child("download_url3").setValue(download_urls.get(2)).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                    @Override
                                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                                        // On success the screen closes. On failure it stays
                                                                                        // open with the entered data and chosen images, so
                                                                                        // the user can tap publish again.
                                                                                        if (task.isSuccessful())
                                                                                        {
                                                                                            // S'il n y a pas derreur

                                                                                            mProgress.dismiss();    // On cache le dialogue
                                                                                            Toast.makeText(getApplicationContext(), "Le produit à bien été publié!!", Toast.LENGTH_LONG).show();    // on notifie l'utilisateur
                                                                                            PublierUnProduit.this.finish();
                                                                                        }

                                                                                        else
                                                                                        {
                                                                                            // S'il y a derreur

                                                                                            mProgress.dismiss();    // On cache le dialogue
                                                                                            Toast.makeText(getApplicationContext(), "Une érreur cest produite. Veuillez réessayer!", Toast.LENGTH_LONG).show();    // on notifie l'utilisateur
                                                                                        }
                                                                                    }
                                                                                });
                                                                            }
                                                                        }).addOnFailureListener(new OnFailureListener() {
                                                                            @Override
                                                                            public void onFailure(@NonNull Exception e) {

                                                                                mProgress.dismiss();  // On cache le dialogue
                                                                                Toast.makeText(getApplicationContext(), "Une érreur cest produite. Veuillez réessayer!", Toast.LENGTH_LONG).show();    // On notifie l'utilisateur
                                                                            }
                                                                        });
                                                                    }
                                                                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                                                    @Override
                                                                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                                                                        // The 100.0 makes the division floating-point; with
                                                                        // long division the value would stay 0 until the
                                                                        // upload finished. Example: 512000 of 2048000 bytes
                                                                        // sent gives 25.
                                                                        int pourcentage = (int) (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                                                                        mProgress.setMessage("Envoie de la troisième image ... (" + pourcentage + "%)");
                                                                    }
                                                                }).addOnFailureListener(new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Exception e) {

                                                                        mProgress.dismiss();  // On cache le dialogue
                                                                        Toast.makeText(getApplicationContext(), "Une érreur cest produite. Veuillez réessayer!", Toast.LENGTH_LONG).show();    // On notifie l'utilisateur
                                                                    }
                                                                });
                                                            }
                                                        }).addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception e) {

                                                                mProgress.dismiss();  // On cache le dialogue
                                                                Toast.makeText(getApplicationContext(), "Une érreur cest produite. Veuillez réessayer!", Toast.LENGTH_LONG).show();    // On notifie l'utilisateur
                                                            }
                                                        });
                                                    }
                                                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                                    @Override
                                                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                                                        int pourcentage = (int) (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                                                        mProgress.setMessage("Envoie de la deuxième image ... (" + pourcentage + "%)");
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {

                                                        mProgress.dismiss();  // On cache le dialogue
                                                        Toast.makeText(getApplicationContext(), "Une érreur cest produite. Veuillez réessayer!", Toast.LENGTH_LONG).show();    // On notifie l'utilisateur
                                                    }
                                                });
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {

                                                mProgress.dismiss();  // On cache le dialogue
                                                Toast.makeText(getApplicationContext(), "Une érreur cest produite. Veuillez réessayer!", Toast.LENGTH_LONG).show();    // On notifie l'utilisateur
                                            }
                                        });
                                    }
                                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                                        int pourcentage = (int) (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                                        mProgress.setMessage("Envoie de la première image ... (" + pourcentage + "%)");
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {

                                        mProgress.dismiss();  // On cache le dialogue
                                        Toast.makeText(getApplicationContext(), "Une érreur cest produite. Veuillez réessayer!", Toast.LENGTH_LONG).show();    // On notifie l'utilisateur
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // getPickImageResultUri returns the picture whether it came from the camera or the gallery.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, intent);

            // then request permission or crop

            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            }

            else {
                // no permissions required or already grunted, can start crop image activity

                startCropImageActivity(imageUri);
            }
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);

            if (resultCode == RESULT_OK)
            {
                // The slots are tried in order: first, then second, then third. If no flag is set,
                // the cropped image is dropped. The flags are not reset here, so the next crop
                // result goes to the same slot unless another button is tapped first.
                Uri croppedUri = result.getUri();

                // Si cest la première image

                if (premiereImage)
                {
                    // On met l'image

                    imgUri = croppedUri;
                    imgPremiereProduitImage.setImageURI(imgUri);

                    // On change le texte du bouton

                    btnChoisirPremiereImage.setText("Changer d'image");
                }

                else
                {
                    if (deuxiemeImage)
                    {
                        // Si cetait la deuxieme image

                        imgUri2 = croppedUri;
                        imgDeuxiemeProduitImage.setImageURI(imgUri2);   // On met l'image

                        // Et on change le texte du bouton

                        btnChoisirDeuxiemeImage.setText("Changer d'image");
                    }
                    else
                    {
                        // Si cetait la troisieme image

                        if (troisiemeImage)
                        {
                            imgUri3 = croppedUri;
                            imgTroisiemeProduitImage.setImageURI(imgUri3);    // On met la troisieme image

                            // On change le texte du bouton

                            btnChoisirTroisieme.setText("Changer d'image");
                        }
                    }
                }
            }

            else
            {
                // Sil ya erreur

                if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                    // The images already chosen are kept, as their previews still show them.

                    // on récupère l'erreur

                    Exception error = result.getError();
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();   // On notifie l'utilisateur l'erreur

                }
                // A cancelled crop also keeps the images already chosen.
            }
        }
    }

    private void startCropImageActivity(Uri imageUri) {

        // The 1:1 ratio forces every product image to be square. The cropped result comes back to
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri).setAspectRatio(1, 1).start(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The camera permission request in onSelectImageClick: once granted, the picker opens.
        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE)
        {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                CropImage.startPickImageActivity(this);
            }

            else
            {
                Toast.makeText(this, "Vous devez accorder la permission de l'utilisation de la Camera Afin de pouvoir prendre des photos et publier un produit", Toast.LENGTH_LONG).show();
            }
        }

        // The read permission request in onActivityResult. Cropping resumes only
        // when a URI is held in mCropImageUri and the first permission was granted. Any other
        // outcome shows the camera message.
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE)
        {
            // si la camera est requise

            if ((mCropImageUri != null) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                // S'il y a une images a crop

                startCropImageActivity(mCropImageUri);
            }

            else
            {
                // si permission refuse

                Toast.makeText(this, "Vous devez accorder la permission de l'utilisation de la Camera Afin de pouvoir prendre des photos et publier un produit", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Fonction qui traite le choix d'images

    public void onSelectImageClick() {

        // While camera permission is still needed, no picker opens here; the answer arrives in
        // onRequestPermissionsResult under CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE.
        if (CropImage.isExplicitCameraPermissionRequired(this)) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
        }

        else {
            CropImage.startPickImageActivity(this);
        }
    }
}
