/*
 * Mutable record for an order line holding a name, a unit price, a total price, an image download
 * URL and a payment status, all as strings. The public no-argument constructor with getter and
 * setter pairs gives it the JavaBean shape that reflection-based mappers use.
 */
package com.syneza.gestiondecolis;

public class commandes {
    /**
     * Prices are text, so any arithmetic on them needs parsing first.
     */
    private String prix_total;
    private String prix;
    private String nom;
    private String download_url;
    private String statut_payement;

    public commandes() {

    }

    public String getPrix_total() {
        return prix_total;
    }

    public String getPrix() {
        return prix;
    }

    public String getNom() {
        return nom;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getStatut_payement() {
        return statut_payement;
    }

    public void setPrix_total(String prix_total) {
        this.prix_total = prix_total;
    }

    public void setPrix(String prix) {
        this.prix = prix;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setStatut_payement(String statut_payement) {
        this.statut_payement = statut_payement;
    }
}
