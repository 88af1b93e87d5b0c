/*
 * Plain mutable record for a parcel entry, covering its kind, size and weight measures, price,
 * timing and route. The public no-argument constructor and the getter and setter pairs give it the
 * JavaBean shape that reflection-based mappers use. JavaBeans take the property name from the
 * getter by lowering only its first letter, so getPoids_du_colis gives poids_du_colis and the
 * snake_case names stay as written.
 */
package com.syneza.gestiondecolis;

public class colis {
    private String type_colis;
    /**
     * Inch count, seat count and weight are doubles, while nombre_de_colis is an int, so the
     * parcel count cannot hold a fraction.
     */
    private double nombre_de_pouce;
    private double nombre_place;
    private double poids_du_colis;
    /**
     * The total is a double, so it carries the usual binary rounding of double amounts.
     */
    private double prix_total;
    /**
     * The date and the send time in heure_envoie are free text; nothing here checks their format.
     */
    private String date_d_ajout;
    private String type_general;
    private int nombre_de_colis;
    private String moyent_transport;
    private String destination;
    private String heure_envoie;

    /**
     * Leaves every field at its Java default: null strings, 0.0 for the doubles and 0 for
     * nombre_de_colis.
     */
    public colis() {

    }

    public String getType_colis() {
        return type_colis;
    }

    public double getNombre_de_pouce() {
        return nombre_de_pouce;
    }

    public double getNombre_place() {
        return nombre_place;
    }

    public double getPoids_du_colis() {
        return poids_du_colis;
    }

    public double getPrix_total() {
        return prix_total;
    }

    public String getDate_d_ajout() {
        return date_d_ajout;
    }

    public String getType_general() {
        return type_general;
    }

    public int getNombre_de_colis() {
        return nombre_de_colis;
    }

    public String getMoyent_transport() {
        return moyent_transport;
    }

    public String getDestination() {
        return destination;
    }

    public String getHeure_envoie() {
        return heure_envoie;
    }

    public void setType_colis(String type_colis) {
        this.type_colis = type_colis;
    }

    public void setNombre_de_pouce(double nombre_de_pouce) {
        this.nombre_de_pouce = nombre_de_pouce;
    }

    public void setNombre_place(double nombre_place) {
        this.nombre_place = nombre_place;
    }

    public void setPoids_du_colis(double poids_du_colis) {
        this.poids_du_colis = poids_du_colis;
    }

    public void setPrix_total(double prix_total) {
        this.prix_total = prix_total;
    }

    public void setDate_d_ajout(String date_d_ajout) {
        this.date_d_ajout = date_d_ajout;
    }

    public void setType_general(String type_general) {
        this.type_general = type_general;
    }

    public void setNombre_de_colis(int nombre_de_colis) {
        this.nombre_de_colis = nombre_de_colis;
    }

    public void setMoyent_transport(String moyent_transport) {
        this.moyent_transport = moyent_transport;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setHeure_envoie(String heure_envoie) {
        this.heure_envoie = heure_envoie;
    }
}
