/*
 * Holds a nom_facture and facture_url pair in public fields; the no-argument constructor and the
 * getters suit bean-style mappers such as Firebase's.
 */
package com.syneza.gestiondecolis;

public class Upload {
    public String nom_facture;
    public String facture_url;

    public Upload(){

    }

    public Upload(String nom_facture, String facture_url) {
        this.nom_facture = nom_facture;
        this.facture_url = facture_url;
    }

    public String getNom_facture() {
        return nom_facture;
    }

    public String getFacture_url() {
        return facture_url;
    }
}
