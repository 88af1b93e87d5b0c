package com.syneza.gestiondecolis;

/**
 * Mutable record of a vehicle shipment: its state, model, plate, destination, shipping price, and
 * pickup and boarding details kept as text. The public no-argument constructor with getter and
 * setter pairs gives it the JavaBean shape.
 */
public class vehicule {
    private String etat;
    private String modele_de_voiture;
    private String destination;
    /**
     * JavaBeans lower only the first letter of the getter name, so getPrix_Envoie gives the
     * property prix_Envoie and keeps the capital E.
     */
    private double prix_Envoie;
    /**
     * recuperer and embarquer are Strings, not booleans, so their allowed values are whatever text
     * the caller stores.
     */
    private String recuperer;
    private String numero_plaque;
    private String embarquer;
    private String date_recuperation;

    /**
     * Leaves every field at its Java default: null strings and 0.0 for prix_Envoie.
     */
    public vehicule() {

    }

    public String getEtat() {
        return etat;
    }

    public String getModele_de_voiture() {
        return modele_de_voiture;
    }

    public String getDestination() {
        return destination;
    }

    public double getPrix_Envoie() {
        return prix_Envoie;
    }

    public String getRecuperer() {
        return recuperer;
    }

    public String getNumero_plaque() {
        return numero_plaque;
    }

    public String getEmbarquer() {
        return embarquer;
    }

    public String getDate_recuperation() {
        return date_recuperation;
    }

    public void setEtat(String etat) {
        this.etat = etat;
    }

    public void setModele_de_voiture(String modele_de_voiture) {
        this.modele_de_voiture = modele_de_voiture;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setPrix_Envoie(double prix_Envoie) {
        this.prix_Envoie = prix_Envoie;
    }

    public void setRecuperer(String recuperer) {
        this.recuperer = recuperer;
    }

    public void setNumero_plaque(String numero_plaque) {
        this.numero_plaque = numero_plaque;
    }

    public void setEmbarquer(String embarquer) {
        this.embarquer = embarquer;
    }

    public void setDate_recuperation(String date_recuperation) {
        this.date_recuperation = date_recuperation;
    }
}
