/*
 * Wires each home-screen button to the screen it opens: onCreate calls ouvrir once per button id,
 * and each click starts that activity with a plain Intent.
 */
package com.syneza.gestiondecolis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syneza.gestiondecolis.PlannifierEnlevement.Enlevement;
import com.syneza.gestiondecolis.PlannifierEnlevement.ListeEnlevement.ListeEnlevement;
import com.syneza.gestiondecolis.Taxi.Taxi;

/**
 * Home screen: one button per screen that needs no extras.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Sixteen buttons; each id must exist in activity_main, otherwise findViewById returns
        // null and the setup call fails.
        ouvrir(R.id.btnConnexion, Connexion.class);
        ouvrir(R.id.btnCompleterInfo, CompleterInfo.class);
        ouvrir(R.id.btnEstimationDesFrais, EstimationDesFrais.class);
        ouvrir(R.id.btnPanier, Panier.class);
        ouvrir(R.id.btnSuivreMonColis, SuivreMonColis.class);
        ouvrir(R.id.btnRecuperationColis, RecuperationColis.class);
        ouvrir(R.id.btnEnvoyerVoiture, EnvoyerVoiture.class);
        ouvrir(R.id.btnBoutiqueGoomsaya, BoutiqueGoomsaya.class);
        ouvrir(R.id.btnBoutiqueECommerce, BoutiqueECommerce.class);
        ouvrir(R.id.btnEnlevement, Enlevement.class);
        ouvrir(R.id.btnListeEnlevement, ListeEnlevement.class);
        ouvrir(R.id.btnTaxi, Taxi.class);
        ouvrir(R.id.btnFaireUnTransfert, FaireUnTransfert.class);
        ouvrir(R.id.btnDemandeDevis, DemandeDevis.class);
        ouvrir(R.id.btnNousContacter, NousContacter.class);
        ouvrir(R.id.btnParametres, Parametres.class);
    }

    /**
     * ecran is final so that the anonymous listener can capture it. The Intent holds only the
     * target class and no extras, so screens that read extras, such as
     * CompleterDocumentPourEnvoieDeVoiture, are not opened from this list.
     */
    private void ouvrir(int id, final Class<?> ecran) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ecran));
            }
        });
    }
}
