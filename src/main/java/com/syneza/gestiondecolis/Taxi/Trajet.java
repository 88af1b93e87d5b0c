/*
 * Holds one taxi booking as written to and read from the reservation_taxi node of Firebase
 * Realtime Database, with every property exposed through a getter and setter pair. The booking
 * screen builds it with the full constructor. The empty constructor lets Firebase create an
 * instance and fill it through the setters when reading records back. Implementing Serializable
 * lets an instance be placed in an Intent extra or Bundle.
 */
package com.syneza.gestiondecolis.Taxi;

import java.io.Serializable;

public class Trajet implements Serializable {
    private String trajetId;
    private String userId;
    private String depart;
    private String arriver;
    private String date;
    private String heure;
    private String dateReservation;
    private String client;
    private String numeroClient;
    /**
     * Not set by either constructor, so it stays null for a new booking until setDateAnnulation is
     * called.
     */
    private String dateAnnulation;
    private boolean annule;


    /**
     * Parameter order differs from field order: dateReservation comes after client and
     * numeroClient, just before annule. The booking screen passes annule as false for a new
     * booking.
     */
    public Trajet(String trajetId, String userId, String depart, String arriver, String date, String heure, String client, String numeroClient, String dateReservation, boolean annule) {
        this.depart = depart;
        this.annule = annule;
        this.trajetId = trajetId;
        this.dateReservation = dateReservation;
        this.userId = userId;
        this.arriver = arriver;
        this.date = date;
        this.heure = heure;
        this.client = client;
        this.numeroClient = numeroClient;
    }

    /**
     * Required by Firebase's mapping, which creates the object empty before calling the setters.
     */
    public  Trajet(){

    }

    public String getDateAnnulation() {
        return dateAnnulation;
    }

    public void setDateAnnulation(String dateAnnulation) {
        this.dateAnnulation = dateAnnulation;
    }

    public boolean isAnnule() {
        return annule;
    }

    public void setAnnule(boolean annule) {
        this.annule = annule;
    }

    public String getTrajetId() {
        return trajetId;
    }

    public void setTrajetId(String trajetId) {
        this.trajetId = trajetId;
    }

    public String getDateReservation() {
        return dateReservation;
    }

    public void setDateReservation(String dateReservation) {
        this.dateReservation = dateReservation;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDepart() {
        return depart;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public String getArriver() {
        return arriver;
    }

    public void setArriver(String arriver) {
        this.arriver = arriver;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHeure() {
        return heure;
    }

    public void setHeure(String heure) {
        this.heure = heure;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getNumeroClient() {
        return numeroClient;
    }

    public void setNumeroClient(String numeroClient) {
        this.numeroClient = numeroClient;
    }
}
