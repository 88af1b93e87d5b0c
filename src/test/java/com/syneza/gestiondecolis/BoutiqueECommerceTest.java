/*
 * Robolectric tests of the shop screen: the product grid loaded from produit_e_commerce, filtering
 * through the category spinner, opening a product, the empty-state label, the options-menu
 * targets, and how the lists stop and resume listening with the activity lifecycle. Products are
 * seeded with put before the screen starts. The shown helper reads each row back as "name price"
 * text.
 */
package com.syneza.gestiondecolis;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

public class BoutiqueECommerceTest extends Harness {

    /** Android creates Picasso's provider (declared in the manifest) at app start; Robolectric doesn't. */

    @Test
    public void browseSearchByCategoryAndOpenProduct() {
        // Two products in different categories; download_url1 uses file URIs, so loading the
        // images needs no network.
        put("produit_e_commerce/p1", map("nom", "Robe", "prix", "10000", "categorie", "Vêtements", "download_url1", "file:///a.jpg"));
        put("produit_e_commerce/p2", map("nom", "Basket", "prix", "5000", "categorie", "Chaussures", "download_url1", "file:///b.jpg"));
        BoutiqueECommerce shop = start(BoutiqueECommerce.class);
        RecyclerView grid = shop.findViewById(R.id.recyclerViewBoutique);
        // Rows keep the seeded order, and the price label adds " FCFA" after the stored price
        // text.
        assertEquals("[Robe 10000 FCFA, Basket 5000 FCFA]", shown(grid).toString());

        Spinner categorie = shop.findViewById(R.id.spinnerCategorieBoutiqueECommerce);
        // Position 2 must be the category of the second product, since only it remains; idle()
        // lets the filtered list load.
        categorie.setSelection(2);
        idle();
        assertEquals("[Basket 5000 FCFA]", shown(grid).toString());
        row(grid, 0).findViewById(R.id.imgProduitBoutique).performClick();
        Intent open = started(shop);
        assertEquals(VoirProduit.class.getName(), open.getComponent().getClassName());
        // The clicked row passes its database key and the shop type as extras to VoirProduit.
        assertEquals("p2", open.getStringExtra("produitKey"));
        assertEquals("boutiqueECommerce", open.getStringExtra("typeBoutique"));

        // Position 0 brings back the full list.
        categorie.setSelection(0);
        idle();
        assertEquals(2, rows(grid).size());
    }

    @Test
    public void messagesWhenNothingToShow() {
        BoutiqueECommerce empty = start(BoutiqueECommerce.class);
        // With no products the label shows the nothing-available text. With products but none in
        // the category at position 5, it shows the no-match text and the grid is hidden.
        assertEquals("Aucun produit disponible pour le moment!", text(empty, R.id.lblPasDeProduit));

        put("produit_e_commerce/p1", map("nom", "Robe", "prix", "10000", "categorie", "Vêtements", "download_url1", "file:///a.jpg"));
        BoutiqueECommerce shop = start(BoutiqueECommerce.class);
        ((Spinner) shop.findViewById(R.id.spinnerCategorieBoutiqueECommerce)).setSelection(5);
        idle();
        assertEquals("Aucun produit correspondant!", text(shop, R.id.lblPasDeProduit));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.lblPasDeProduit).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.recyclerViewBoutique).getVisibility());
    }

    @Test
    public void menuOpensCartPublishMyProductsAndMyOrders() {
        BoutiqueECommerce shop = start(BoutiqueECommerce.class);
        // Each menu id is paired with the activity class it must start; started() is read after
        // each selection.
        Object[][] items = {{R.id.monPanierProduit, PanierCartonFut.class}, {R.id.publierUnProduit, PublierUnProduit.class},
                {R.id.mesProduits, MesProduits.class}, {R.id.mesCommandes, MesCommandes.class}};
        for (Object[] item : items) {
            shop.onOptionsItemSelected(new RoboMenuItem((Integer) item[0]));
            Intent next = started(shop);
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
        }
        shop.onOptionsItemSelected(new RoboMenuItem(R.id.monPanierProduit));
        // The cart opens with typeBoutique "boutiqueECommerce", the same tag passed to the product
        // screen.
        assertEquals("boutiqueECommerce", started(shop).getStringExtra("typeBoutique"));
    }

    @Test
    public void aReplacedOrStoppedListStopsListeningUntilTheScreenResumes() {
        put("produit_e_commerce/p1", map("nom", "Basket", "prix", "5000", "categorie", "Chaussures", "download_url1", "file:///b.jpg"));
        // setup() takes the activity through create, start and resume, so the test can later call
        // stop() and start() on it.
        ActivityController<BoutiqueECommerce> screen = Robolectric.buildActivity(BoutiqueECommerce.class).setup();
        idle();
        RecyclerView grid = screen.get().findViewById(R.id.recyclerViewBoutique);
        RecyclerView.Adapter<?> all = grid.getAdapter();
        ((Spinner) screen.get().findViewById(R.id.spinnerCategorieBoutiqueECommerce)).setSelection(2);
        idle();
        RecyclerView.Adapter<?> search = grid.getAdapter();
        // Stopped only after both adapters exist: the full-list adapter and the category-search
        // adapter.
        screen.stop();

        // A product added while the screen is stopped must reach neither adapter, which still
        // count 1 each.
        put("produit_e_commerce/p2", map("nom", "Sandale", "prix", "3000", "categorie", "Chaussures", "download_url1", "file:///c.jpg"));
        assertEquals(1, all.getItemCount());
        assertEquals(1, search.getItemCount());
        screen.start();
        idle();
        // After restart the grid's current adapter lists both shoes, so listening resumed with the
        // screen.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    /** The products shown, as "name price". */
    private static List<String> shown(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        // Joins each visible row's name label and price label with a space.
        for (View row : rows(grid)) out.add(text(row, R.id.lblTypeProduitBoutique) + " " + text(row, R.id.lblPrixProduitBoutique));
        return out;
    }
}
