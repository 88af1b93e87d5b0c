/*
 * Contact screen: onCreate binds six phone icons, an email label and a social-page icon from
 * activity_nous_contacter, and all of them share this activity as their click listener. onClick
 * dispatches by view id. Each phone icon hands a fixed number to call, which opens the dialer. The
 * label runs envoyerEmail, which checks the Firebase session before composing a mail. The last
 * icon opens a web page. Ids with no matching case fall through the switch and do nothing.
 */
package com.syneza.gestiondecolis;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class NousContacter extends AppCompatActivity implements View.OnClickListener {

    private ImageView imgCallBordeaux, imgCallLyon, imgCallStrasbourg, imgCallNice, imgCallParis, imgCallToulouse, imgNousSuivreSurFacebook;
    private TextView lblEmailNousContacter;
    private FirebaseAuth mAuth;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nous_contacter);
        // The FirebaseAuth instance is kept in a field because envoyerEmail reads the current user
        // when the label is clicked, not when the screen is created.
        mAuth = FirebaseAuth.getInstance();

        imgCallBordeaux = findViewById(R.id.imgCallBordeaux);
        imgCallLyon = findViewById(R.id.imgCallLyon);
        imgCallStrasbourg = findViewById(R.id.imgCallStrasbourg);
        imgCallNice = findViewById(R.id.imgCallNice);
        imgCallParis = findViewById(R.id.imgCallParis);
        imgCallToulouse = findViewById(R.id.imgCallToulouse);
        imgNousSuivreSurFacebook = findViewById(R.id.imgNousSuivreSurFacebook);
        lblEmailNousContacter = findViewById(R.id.lblEmailNousContacter);

        // One listener object serves all eight views, and onClick tells them apart only by getId,
        // so each of these views needs a distinct id in the layout.
        lblEmailNousContacter.setOnClickListener(this);
        imgCallToulouse.setOnClickListener(this);
        imgCallParis.setOnClickListener(this);
        imgCallNice.setOnClickListener(this);
        imgCallStrasbourg.setOnClickListener(this);
        imgCallBordeaux.setOnClickListener(this);
        imgCallLyon.setOnClickListener(this);
        imgNousSuivreSurFacebook.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id){
            case R.id.imgCallBordeaux :
                call("+33639980001");
                break;

            case R.id.imgCallLyon :
                call("+33639980002");
                break;

            case R.id.imgCallStrasbourg :
                call("+33639980003");
                break;

            case R.id.imgCallNice :
                call("+33639980004");
                break;

            case R.id.imgCallParis :
                call("+33639980005");
                break;

            case R.id.imgCallToulouse :
                call("+33639980001");
                break;

            case R.id.lblEmailNousContacter :
                envoyerEmail();
                break;

            case R.id.imgNousSuivreSurFacebook :
                // ACTION_VIEW with an https URI lets the system choose a browser or an app
                // registered for that link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.facebook.com/Societe-Exemple-000000000000000/"));
                startActivity(intent);
                break;
        }

    }

    private void envoyerEmail() {

        // There are three outcomes: signed out, signed in but unverified, or verified. Only the
        // last builds a mail; the other two show a toast and return.
        if (mAuth.getCurrentUser() != null) {

            if (mAuth.getCurrentUser().isEmailVerified()) {

                String mail = mAuth.getCurrentUser().getEmail();

                String[] to = {"contact@societe.example"};
                // The signed-in user's own address goes in CC, so they receive a copy of what they
                // send.
                String[] cc = {mail};

                Intent email = new Intent(Intent.ACTION_SEND);
                email.setData(Uri.parse("mailto:"));
                email.setType("text/plain");
                email.putExtra(Intent.EXTRA_EMAIL, to);
                email.putExtra(Intent.EXTRA_CC, cc);
                email.putExtra(Intent.EXTRA_SUBJECT, "Contacter Societe Exemple");
                email.putExtra(Intent.EXTRA_TEXT, "");

                try {
                    // Wrapping the intent in createChooser shows the system app picker instead of
                    // a remembered default, and the catch turns the no-app case into a toast.
                    startActivity(Intent.createChooser(email, "envoyer le mail"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(),
                            "Aucune application n'a été trouvée pour envoyer le mail!",
                            Toast.LENGTH_LONG).show();
                }

            }else {
                Toast.makeText(getApplicationContext(),"Votre compte n'a pas encore été confirmé. Un mail de confirmation vous a été envoyer à votre adresse électronique" ,Toast.LENGTH_LONG).show();
            }

        }else {
            Toast.makeText(getApplicationContext(),"Veuillez vous connecter pour pouvoir continuer" ,Toast.LENGTH_LONG).show();
        }

    }

    private void call(String toNumber) {

        // The number gets the tel: scheme. ACTION_DIAL only fills in the dialer, so the user still
        // confirms the call and no call permission is needed.
        String telephone = "tel:"+toNumber;
        Intent emIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(telephone));
        startActivity(emIntent);

    }

}
