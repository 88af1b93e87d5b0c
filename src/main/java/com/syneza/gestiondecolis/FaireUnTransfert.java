/*
 * Opens the money-transfer screen only for a signed-in user. Clicking the button opens
 * TransfertArgent when FirebaseAuth reports a current user. Otherwise a dialog asks whether to
 * sign in, where "Oui" opens Connexion and "Non" only closes the dialog.
 */
package com.syneza.gestiondecolis;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class FaireUnTransfert extends AppCompatActivity {

    private Button btnTransfererArgent;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faire_un_transfert);

        // The auth instance is fetched once, but the current user is checked on every click, so
        // signing in on another screen lets the next tap through.
        mAuth = FirebaseAuth.getInstance();

        btnTransfererArgent = findViewById(R.id.btnTranfertArgent);
        btnTransfererArgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null current user means nobody is signed in, which routes the click to the
                // dialog instead.
                if(mAuth.getCurrentUser() != null)
                {
                    Intent intent = new Intent(FaireUnTransfert.this, TransfertArgent.class);
                    startActivity(intent);

                }else {
                    //afficher l'alert diplog
                    AlertDialog alertDialog = new AlertDialog.Builder(FaireUnTransfert.this).create();
                    alertDialog.setMessage("Vous devez être connecté pour pouvoir utiliser ce servce! Voulez vous vous connecter maintenant?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Oui",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is dismissed before Connexion starts, so it is
                                    // not left open when the user returns to this screen.
                                    dialog.dismiss();

                                    Intent intent = new Intent(FaireUnTransfert.this, Connexion.class);
                                    intent.putExtra("clearTop", false);
                                    startActivity(intent);
                                }
                            });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Non",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    alertDialog.show();
                }
            }
        });
    }
}
