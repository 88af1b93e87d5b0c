/*
 * Collects the plate number and a photo cropped to 3:2, then saves in two steps. The photo is
 * uploaded with putFile, and only after that succeeds is the request map written with setValue.
 * The photo comes through a chain of activity results: the CropImage chooser returns a source, a
 * storage-permission request may come in between, and the crop screen returns the final file in
 * imgUri. The database key is made in onCreate and shared by both writes, so every confirmation
 * from one screen instance targets the same request and the same file.
 */
package com.syneza.gestiondecolis;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.HashMap;
import java.util.Map;

/**
 * Second step of shipping a car: the plate number and a photo of the registration document. The
 * photo goes to documents_des_voitures/<key>/carte_grise and the request to envoie_de_voiture/<key>,
 * where MesVoitureEnvoye lists it as under analysis.
 */
public class CompleterDocumentPourEnvoieDeVoiture extends AppCompatActivity {

    private TextView lblModele, lblDestination, lblPrix;
    private EditText txtNumeroPlaque;
    private ImageView imgCarteGrise;
    private Button btnChoisirCarteGrise, btnConfirmer;
    /**
     * imgUri is the cropped file used for the upload. mCropImageUri keeps the picked source while
     * storage permission is asked, so the crop can start once it is granted.
     */
    private Uri imgUri, mCropImageUri;

    private FirebaseAuth mAuth;
    private DatabaseReference cetteVoitureDatabase;
    private StorageReference carteGriseStorage;
    private ProgressDialog mProgress;

    private String modeleVoiture, destination, userId;
    private double prixEnvoie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completer_document_pour_envoie_de_voiture);

        modeleVoiture = getIntent().getStringExtra("modele de voiture");
        destination = getIntent().getStringExtra("destination");
        // Defaults to 0 when the extra is absent.
        prixEnvoie = getIntent().getDoubleExtra("prix envoie", 0);

        lblModele = findViewById(R.id.lblModeleVoitureDocument);
        lblDestination = findViewById(R.id.lblDestinationVoitureDocument);
        lblPrix = findViewById(R.id.lblPrixEnvoieVoitureDocument);
        txtNumeroPlaque = findViewById(R.id.txtNumeroPlaque);
        imgCarteGrise = findViewById(R.id.imgCarteGrise);
        btnChoisirCarteGrise = findViewById(R.id.btnChoisirCarteGrise);
        btnConfirmer = findViewById(R.id.btnConfirmerDocuments);

        lblModele.setText("Modèle : " + modeleVoiture);
        lblDestination.setText("Trajet : " + destination);
        lblPrix.setText("Prix d'envoi du véhicule : " + prixEnvoie + "€");

        mProgress = new ProgressDialog(this);
        mAuth = FirebaseAuth.getInstance();
        // EnvoyerVoiture opens this screen only for a signed-in user.
        if (mAuth.getCurrentUser() != null){
            userId = mAuth.getCurrentUser().getUid();
        }
        // The same key names the request and its document folder.
        cetteVoitureDatabase = FirebaseDatabase.getInstance().getReference().child("envoie_de_voiture").push();
        carteGriseStorage = FirebaseStorage.getInstance().getReference().child("documents_des_voitures")
                .child(cetteVoitureDatabase.getKey()).child("carte_grise");

        btnChoisirCarteGrise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CropImage reports that camera permission must be asked explicitly, only the
                // permission request is made. The chooser opens on a later tap, because
                // onRequestPermissionsResult handles only the storage request code.
                if (CropImage.isExplicitCameraPermissionRequired(CompleterDocumentPourEnvoieDeVoiture.this)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                } else {
                    CropImage.startPickImageActivity(CompleterDocumentPourEnvoieDeVoiture.this);
                }
            }
        });

        btnConfirmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmer();
            }
        });
    }

    private void confirmer(){
        final String numeroPlaque = txtNumeroPlaque.getText().toString();
        // Checks run plate first, then photo, so an empty plate is flagged even when no photo has
        // been chosen.
        if (numeroPlaque.isEmpty()){
            txtNumeroPlaque.setError("Veuillez renseigner le numéro de plaque!");
            txtNumeroPlaque.requestFocus();
        }else if (imgUri == null){
            Toast.makeText(getApplicationContext(), "Veuillez choisir la photo de la carte grise!", Toast.LENGTH_LONG).show();
        }else{
            mProgress.setMessage("Envoi de la carte grise ...");
            // Not cancelable: the dialog stays until the upload fails or the database write
            // completes.
            mProgress.setCancelable(false);
            mProgress.show();
            // A retry after a failed write uploads again to the same storage path, replacing the
            // earlier file, and writes again to the same key.
            carteGriseStorage.putFile(imgUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // These keys are the ones stored under envoie_de_voiture. etat starts as
                    // "analyse en cours", and recuperer and embarquer hold the string "non", not
                    // booleans.
                    Map<String, Object> voiture = new HashMap<>();
                    voiture.put("user_id", userId);
                    voiture.put("modele_de_voiture", modeleVoiture);
                    voiture.put("destination", destination);
                    voiture.put("prix_Envoie", prixEnvoie);
                    voiture.put("numero_plaque", numeroPlaque);
                    voiture.put("etat", "analyse en cours");
                    voiture.put("recuperer", "non");
                    voiture.put("embarquer", "non");
                    cetteVoitureDatabase.setValue(voiture).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            mProgress.dismiss();
                            if (task.isSuccessful()){
                                Toast.makeText(getApplicationContext(), "Votre demande d'envoi de véhicule à été enregistrée et sera analysée!", Toast.LENGTH_LONG).show();
                                // Finishing only on success leaves the plate and photo in place
                                // for another try.
                                finish();
                            }else{
                                Toast.makeText(getApplicationContext(), "Une érreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mProgress.dismiss();
                    Toast.makeText(getApplicationContext(), "Une érreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Chooser result: the returned Intent gives the picked source, whether it came from the
        // camera or the gallery.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK){
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            // Reading some content URIs needs READ_EXTERNAL_STORAGE. In that case the URI waits in
            // mCropImageUri and the crop starts from onRequestPermissionsResult.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                // The crop frame is fixed at 3:2, width to height, and the crop screen answers
                // with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(imageUri).setAspectRatio(3, 2).start(this);
            }
        }
        // A separate if, not an else, because this request code arrives in a later call.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK){
                // Only a successful crop sets imgUri; a cancelled crop leaves any earlier photo in
                // place.
                imgUri = result.getUri();
                imgCarteGrise.setImageURI(imgUri);
                btnChoisirCarteGrise.setText("Changer d'image");
            }else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                Toast.makeText(getApplicationContext(), result.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // The crop starts only if a source is waiting and the first result is a grant. An
            // empty results array, as when the request is interrupted, counts as a refusal.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.activity(mCropImageUri).setAspectRatio(3, 2).start(this);
            } else {
                Toast.makeText(this, "Vous devez accorder la permission requise!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
