/*
 * Mutable product record with a name, a price kept as text, a type, a general type and two
 * download URLs. The public no-argument constructor with getter and setter pairs gives it the
 * JavaBean shape that mappers use. Property names come from the getters, so download_url and
 * download_url1 are separate properties, and each one must be set on its own.
 */
package com.syneza.gestiondecolis;

public class produit {
    private String nom;
    private String prix;
    private String download_url1;
    private String type;
    private String download_url;
    private String type_general;

    public produit() {

    }

    public String getNom() {
        return nom;
    }

    public String getPrix() {
        return prix;
    }

    public String getDownload_url1() {
        return download_url1;
    }

    public String getType() {
        return type;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getType_general() {
        return type_general;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setPrix(String prix) {
        this.prix = prix;
    }

    public void setDownload_url1(String download_url1) {
        this.download_url1 = download_url1;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setType_general(String type_general) {
        this.type_general = type_general;
    }
}
