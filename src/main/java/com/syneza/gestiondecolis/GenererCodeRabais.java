/*
 * Lets a user attach a discount code to one product. The product id comes from the launching
 * intent, and the product's price is read once from the database. As a reduction amount is typed,
 * a text watcher recomputes the reduced price from prixOriginal and enables or disables the
 * generate button. On a valid click, three child values are written under the typed code in the
 * discount-code node. The activity closes once the last of those writes reports success.
 */
package com.syneza.gestiondecolis;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class GenererCodeRabais extends AppCompatActivity {
    private DatabaseReference  mDatabase;
    private DatabaseReference rabaisDatabase;
    private DatabaseReference produitDatabase;
    private DatabaseReference ceRabaisDatabase;
    private EditText txtCodeRabais, txtMontantReduction;
    private Button btnGenrerCode;
    private TextView lblPrixOriginal, lblPrixApresReduction;
    private String productId;
    private String prixOriginal;
    /**
     * Holds the reduction field's latest text exactly as typed. It is written to the database as a
     * string, not as a number.
     */
    private String montantReduction;
    /**
     * Only used to build the preview label; it is never written to the database.
     */
    private int montantApresReduction;
    /**
     * Shown without a cancel option while the code is being written, and dismissed by the write's
     * completion callback.
     */
    private ProgressDialog mProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generer_code_rabais);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Codes are stored as children of this node, keyed by the code text itself. Saving an
        // existing code for another product overwrites that entry's three values.
        rabaisDatabase = mDatabase.child("code_de_rabais_ecommerce");
        produitDatabase = mDatabase.child("produit_e_commerce");
        lblPrixOriginal = findViewById(R.id.lblPrixOriginal);
        lblPrixApresReduction = findViewById(R.id.lblPrixApresReduction);
        txtCodeRabais = findViewById(R.id.txtCodeRabais);
        txtMontantReduction = findViewById(R.id.txtMontantDeReduction);
        btnGenrerCode = findViewById(R.id.btnGenererCode);
        mProgress = new ProgressDialog(this);
        // The id of the product the discount applies to; it is read from the "productId" extra and
        // becomes the produit_id value of the saved code.
        productId = getIntent().getStringExtra("productId");

        // A non-empty id triggers a single read of the product, which is not followed for later
        // changes. An empty id closes the screen at once.
        if (!productId.isEmpty()){
            produitDatabase.child(productId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The price is kept as text. The watcher below parses it as an int each time
                    // the reduction changes, and it stays null until this callback has run (the
                    // watcher does nothing while it is null).
                    prixOriginal = snapshot.child("prix").getValue().toString();
                    // Both labels start at the full price because no reduction applies until the
                    // amount field changes.
                    lblPrixOriginal.setText("Prix original du produit : "+prixOriginal+"f");
                    lblPrixApresReduction.setText("Prix après réduction : "+prixOriginal+"f");

                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // After a cancelled read, prixOriginal stays null, so the watcher keeps
                    // returning early and the labels keep their layout text.
                    Toast.makeText(getApplicationContext(),"Une érreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();
                }
            });

        }else {
            finish();
        }

        // Only afterTextChanged does work; it runs after each edit of the reduction field.
        txtMontantReduction.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This is stored before the null check. The click handler then writes the latest
                // typed amount even if typing happened before the price arrived.
                montantReduction = s.toString();
                if (prixOriginal == null) {
                    return;
                }
                // With a price of 5000, a reduction of 1200 shows 3800 and enables the button. A
                // reduction of 6000 exceeds 5000, so a warning replaces the preview and the button
                // is disabled. A reduction equal to the price passes, because only a strictly
                // greater amount is refused, and shows 0.
                if (!montantReduction.isEmpty()) {
                    if(Integer.parseInt(montantReduction) > Integer.parseInt(prixOriginal)){
                        lblPrixApresReduction.setText("Veuillez spécifier un montant de réduction inférieur au montant original du produit!");
                        btnGenrerCode.setEnabled(false);
                    }else {
                        btnGenrerCode.setEnabled(true);
                        montantApresReduction = Integer.parseInt(prixOriginal) - Integer.parseInt(montantReduction);
                        lblPrixApresReduction.setText("Prix après réduction : "+montantApresReduction+"f");
                    }
                }else {
                    // Clearing the field restores the full-price preview but leaves the button's
                    // enabled state as the previous edit set it.
                    lblPrixApresReduction.setText("Prix après réduction : "+prixOriginal+"f");
                }
            }
        });

        btnGenrerCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is not trimmed, so surrounding spaces count toward the length check and
                // become part of the database key.
                String codeRabais = txtCodeRabais.getText().toString();

                // The amount is checked before the code, so an empty amount is reported first when
                // both fields are empty.
                if (txtMontantReduction.getText().toString().isEmpty()){
                    txtMontantReduction.setError("Veuillez renseigner le montant de réduction!");
                    txtMontantReduction.requestFocus();
                    return;
                }

                if (codeRabais.isEmpty()){
                    txtCodeRabais.setError("Veuillez renseigner votre code de rabais!");
                    txtCodeRabais.requestFocus();
                    return;
                }

                // Codes must be at least 4 characters long, with no upper limit. The code becomes a
                // database key, so the characters that keys forbid (. # $ [ ] and /) are refused.
                if (codeRabais.length() < 4){
                    txtCodeRabais.setError("Le code de rabais doit contenir au moins 4 caractères!");
                    txtCodeRabais.requestFocus();
                    return;
                }

                // The pattern matches a string containing any one of the listed characters at any
                // position, for example "ab.cd" or "x/y".
                if (codeRabais.matches(".*[.#$\\[\\]/].*")){
                    txtCodeRabais.setError("Le code de rabais ne doit pas contenir les caractères . # $ [ ] /");
                    txtCodeRabais.requestFocus();
                    return;
                }

                // Because the dialog cannot be cancelled, the button cannot be tapped again until
                // a completion callback dismisses it.
                mProgress.setMessage("Génération du code de rabais en cours ...");
                mProgress.setCancelable(false);
                mProgress.show();

                // The three values are written as separate calls. Only the third write's
                // completion is observed, so the success or error message reflects that write
                // alone.
                rabaisDatabase.child(codeRabais).child("produit_id").setValue(productId);
                rabaisDatabase.child(codeRabais).child("code_rabais").setValue(codeRabais);
                // For example, an entry of 1200 is stored as the text "1200" under
                // montant_reduction.
                rabaisDatabase.child(codeRabais).child("montant_reduction").setValue(montantReduction)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    mProgress.dismiss();
                                    Toast.makeText(getApplicationContext(),"Le code à été généré avec succès! Vous pouvez communiquer " +
                                            "le code à votre client.",Toast.LENGTH_LONG).show();
                                    // On success the screen closes and returns to whatever
                                    // launched it.
                                    finish();
                                }else {
                                    mProgress.dismiss();
                                    // On failure the activity stays open with its fields intact,
                                    // so the user can tap the button again.
                                    Toast.makeText(getApplicationContext(),"Une érreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();
                                }
                            }
                        });

            }
        });

    }
}
