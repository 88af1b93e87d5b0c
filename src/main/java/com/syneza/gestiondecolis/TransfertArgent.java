/*
 * Collects an amount and a beneficiary's name and number, writes them as a transfer record under a
 * new push key, and opens the PayPal payment screen only after that write succeeds. When PayPal
 * returns, onActivityResult sets the stored statut to "payé" if the proof of payment state is
 * "approved" and deletes the record otherwise. The field ceTransfertDatabase carries the pushed
 * key from envoyer to onActivityResult, so the result handler always acts on the record from the
 * latest envoyer call. The PayPal service starts in onCreate and stops in onDestroy, and one
 * configuration object goes to the service and to every payment intent.
 */
package com.syneza.gestiondecolis;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Money transfer: the transfer is saved under transfert_argent unpaid, then paid through PayPal.
 * A refused or cancelled payment removes the record.
 */
public class TransfertArgent extends AppCompatActivity {

    private EditText txtMontant, txtNomBeneficiaire, txtNumeroBeneficiaire;
    private Button btnEnvoyer;

    /**
     * Client id given to the PayPal configuration; it is paired with ENVIRONMENT_PRODUCTION in
     * onCreate.
     */
    private String merchantId = "YOUR_PAYPAL_CLIENT_ID";
    PayPalConfiguration payPalConfiguration;
    private Intent service;
    /**
     * onActivityResult matches this code; results for any other code get only the super call.
     */
    private static final int PAYPAL_REQUEST_CODE = 22;

    private FirebaseAuth mAuth;
    /**
     * mDatabase is the database root; ceTransfertDatabase is the child pushed by the latest
     * envoyer call and stays null until one runs.
     */
    private DatabaseReference mDatabase, ceTransfertDatabase;
    /**
     * One dialog serves both the save step and the result step; each completion listener dismisses
     * it.
     */
    private ProgressDialog mProgress;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfert_argent);

        txtMontant = findViewById(R.id.txtMontantTransfert);
        txtNomBeneficiaire = findViewById(R.id.txtNomBeneficiaire);
        txtNumeroBeneficiaire = findViewById(R.id.txtNumeroBeneficiaire);
        btnEnvoyer = findViewById(R.id.btnEnvoyerTransfert);

        // The same configuration instance is put on the service intent here and on each
        // PaymentActivity intent in envoyer.
        payPalConfiguration = new PayPalConfiguration().environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION).clientId(merchantId);
        service = new Intent(this, PayPalService.class);
        service.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfiguration);
        // Started before any button press, so the service runs for the whole life of the screen;
        // onDestroy stops it with the same intent.
        startService(service);

        mProgress = new ProgressDialog(this);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // FaireUnTransfert opens this screen only for a signed-in user.
        if (mAuth.getCurrentUser() != null){
            userId = mAuth.getCurrentUser().getUid();
        }

        btnEnvoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                envoyer();
            }
        });
    }

    /**
     * Checks the three fields in order and stops at the first empty one, so each press shows at
     * most one error; with amount and name both empty, only the amount field gets the error and
     * focus. isEmpty does not trim, so text made only of spaces passes.
     */
    private void envoyer(){
        String montantTexte = txtMontant.getText().toString();
        String nom = txtNomBeneficiaire.getText().toString();
        String numero = txtNumeroBeneficiaire.getText().toString();

        if (montantTexte.isEmpty()){
            txtMontant.setError("Veuillez renseigner le montant!");
            txtMontant.requestFocus();
        }else if (nom.isEmpty()){
            txtNomBeneficiaire.setError("Veuillez renseigner le nom du bénéficiaire!");
            txtNomBeneficiaire.requestFocus();
        }else if (numero.isEmpty()){
            txtNumeroBeneficiaire.setError("Veuillez renseigner le numéro du bénéficiaire!");
            txtNumeroBeneficiaire.requestFocus();
        }else{
            // The parsed double is what gets stored, while the PayPal amount below is built from
            // the original text; "12.50" is stored as 12.5 but charged as 12.50.
            final double montant = Double.parseDouble(montantTexte);
            mProgress.setMessage("Enregistrement de votre transfert ...");
            mProgress.setCancelable(false);
            mProgress.show();

            Map<String, Object> transfert = new HashMap<>();
            transfert.put("user_id", userId);
            transfert.put("montant", montant);
            transfert.put("nom_beneficiaire", nom);
            transfert.put("numero_beneficiaire", numero);
            // Formatted with the device's default time zone, to the minute, so two transfers made
            // in the same minute share the same date string.
            transfert.put("date", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
            // Initial status; onActivityResult changes it to "payé" only after an approved
            // payment.
            transfert.put("statut", "non payé");
            // push() makes a new unique key on each call, so every press writes a separate record
            // and repoints the field used by the result handler.
            ceTransfertDatabase = mDatabase.child("transfert_argent").push();
            ceTransfertDatabase.setValue(transfert).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // Dismissed before the branch so the dialog closes whether the write succeeded
                    // or failed.
                    mProgress.dismiss();
                    if (task.isSuccessful()){
                        //lancer le paiement
                        PayPalPayment payPalPayment = new PayPalPayment(new BigDecimal(montantTexte), "EUR",
                                "Payement Goomsaya Transport", PayPalPayment.PAYMENT_INTENT_SALE);
                        // Launched only after the record exists, so each payment result has a
                        // record to update or delete.
                        Intent intent = new Intent(TransfertArgent.this, PaymentActivity.class);
                        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfiguration);
                        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payPalPayment);
                        // The outcome comes back through onActivityResult under
                        // PAYPAL_REQUEST_CODE.
                        startActivityForResult(intent, PAYPAL_REQUEST_CODE);
                    }else{
                        Toast.makeText(getApplicationContext(), "Une érreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        stopService(service);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYPAL_REQUEST_CODE){
            // Stays null on cancel, on any result other than RESULT_OK, or when no data intent
            // came back; a null confirmation leads to the delete branch.
            PaymentConfirmation confirmation = null;
            if (resultCode == RESULT_OK && data != null){
                confirmation = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            }
            mProgress.setMessage("Veuillez patienter!");
            mProgress.setCancelable(false);
            mProgress.show();
            // A confirmation can be present with a state other than "approved"; that case also
            // goes to the delete branch.
            if (confirmation != null && confirmation.getProofOfPayment().getState().equals("approved")){
                // Writes only the statut child, so the other stored fields keep their values.
                ceTransfertDatabase.child("statut").setValue("payé").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        mProgress.dismiss();
                        // If the status write fails, no message is shown and the record keeps "non
                        // payé".
                        if (task.isSuccessful()){
                            Toast.makeText(getApplicationContext(), "Le payement à été approuvé et votre transfert de fonds à été enregistré!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }else{
                //supprimer l'enregistrement si le payement est annulé ou n'est pas approuvé
                ceTransfertDatabase.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        mProgress.dismiss();
                        // Message order: a failed delete shows the database error; otherwise
                        // RESULT_CANCELED shows the abandon message, and any other outcome,
                        // including an OK result that was not approved, shows the generic error.
                        if (!task.isSuccessful()){
                            Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }else if (resultCode == RESULT_CANCELED){
                            Toast.makeText(getApplicationContext(), "Processus abandonné!", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getApplicationContext(), "Une érreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }
}
