/*
 * Checks that each home screen button starts its own screen. Each pair of button id and activity
 * class is clicked in turn, and the class of the started intent is compared with it.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;

import com.syneza.gestiondecolis.PlannifierEnlevement.Enlevement;
import com.syneza.gestiondecolis.PlannifierEnlevement.ListeEnlevement.ListeEnlevement;
import com.syneza.gestiondecolis.Taxi.Taxi;

import org.junit.Test;

public class MainActivityTest extends Harness {

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity home = start(MainActivity.class);
        Object[][] buttons = {
                {R.id.btnConnexion, Connexion.class}, {R.id.btnCompleterInfo, CompleterInfo.class},
                {R.id.btnEstimationDesFrais, EstimationDesFrais.class}, {R.id.btnPanier, Panier.class},
                {R.id.btnSuivreMonColis, SuivreMonColis.class}, {R.id.btnRecuperationColis, RecuperationColis.class},
                {R.id.btnEnvoyerVoiture, EnvoyerVoiture.class}, {R.id.btnBoutiqueGoomsaya, BoutiqueGoomsaya.class},
                {R.id.btnBoutiqueECommerce, BoutiqueECommerce.class}, {R.id.btnEnlevement, Enlevement.class},
                {R.id.btnListeEnlevement, ListeEnlevement.class}, {R.id.btnTaxi, Taxi.class},
                {R.id.btnFaireUnTransfert, FaireUnTransfert.class}, {R.id.btnDemandeDevis, DemandeDevis.class},
                {R.id.btnNousContacter, NousContacter.class}, {R.id.btnParametres, Parametres.class}};
        for (Object[] button : buttons) {
            click(home, (Integer) button[0]);
            // started takes the next started intent off the activity's queue, so each pass sees
            // only the intent from its own click.
            assertEquals(((Class<?>) button[1]).getName(), started(home).getComponent().getClassName());
        }
    }
}
