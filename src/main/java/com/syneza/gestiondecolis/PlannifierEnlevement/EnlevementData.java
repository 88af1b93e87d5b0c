/*
 * Holds one pickup booking as a plain mutable record: who booked it, where, which parcel, a
 * Crenaud slot, the registration date, payment mode, price and three status flags. The public
 * no-argument constructor and the getter and setter pairs give it the JavaBean shape that
 * reflection-based mappers need. The full constructor builds a complete record in one call.
 */
package com.syneza.gestiondecolis.PlannifierEnlevement;

import com.syneza.gestiondecolis.CommandeFutCarton.Crenaud;

public class EnlevementData {
    private String enlevementId;
    private String userId;
    private String adresse;
    private String colis;
    /**
     * Held as an object reference, so getCrenaud returns the same instance that setCrenaud stored,
     * and changes made through that instance show in this record.
     */
    private Crenaud crenaud;
    private String dateEnregistrement;
    private String modePayement;
    /**
     * A double amount carries binary floating-point rounding; for example 0.1 + 0.2 is stored as
     * 0.30000000000000004.
     */
    private double prix;
    /**
     * payer, done and updated start as false with the no-argument constructor and only change
     * through their setters or the full constructor.
     */
    private boolean payer;
    private boolean done;
    private boolean updated;

    /**
     * Leaves every field at its Java default: null for the strings and crenaud, 0.0 for prix,
     * false for the three flags.
     */
    public EnlevementData() {

    }

    /**
     * Arguments follow field order with the three booleans last, so swapping payer, done and
     * updated at a call site still compiles.
     */
    public EnlevementData(String enlevementId, String userId, String adresse, String colis, Crenaud crenaud, String dateEnregistrement, String modePayement, double prix, boolean payer, boolean done, boolean updated) {
        this.enlevementId = enlevementId;
        this.userId = userId;
        this.adresse = adresse;
        this.colis = colis;
        this.crenaud = crenaud;
        this.dateEnregistrement = dateEnregistrement;
        this.modePayement = modePayement;
        this.prix = prix;
        this.payer = payer;
        this.done = done;
        this.updated = updated;
    }

    public String getEnlevementId() {
        return enlevementId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAdresse() {
        return adresse;
    }

    public String getColis() {
        return colis;
    }

    public Crenaud getCrenaud() {
        return crenaud;
    }

    public void setCrenaud(Crenaud crenaud) {
        this.crenaud = crenaud;
    }

    public String getDateEnregistrement() {
        return dateEnregistrement;
    }

    public String getModePayement() {
        return modePayement;
    }

    public double getPrix() {
        return prix;
    }

    public boolean isPayer() {
        return payer;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setEnlevementId(String enlevementId) {
        this.enlevementId = enlevementId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public void setColis(String colis) {
        this.colis = colis;
    }

    public void setDateEnregistrement(String dateEnregistrement) {
        this.dateEnregistrement = dateEnregistrement;
    }

    public void setModePayement(String modePayement) {
        this.modePayement = modePayement;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    public void setPayer(boolean payer) {
        this.payer = payer;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
