/*
 * Maps one payment transaction record from the service's JSON. Moshi's @Json annotations map the
 * snake_case keys such as transaction_id, amount_debit and last_modified onto camelCase fields.
 * The class has only plain getters and setters, with no validation or conversion.
 */
package com.syneza.gestiondecolis.payement.MPAY;

import com.squareup.moshi.Json;

public class InformationPayement {

    /**
     * Keys absent from the JSON leave the matching field null, so boxed numbers such as this one
     * must be null-checked before unboxing.
     */
    @Json( name = "id")
    private Integer id;
    @Json( name = "type")
    private String type;
    @Json( name = "transaction_id")
    private String transactionId;
    /**
     * Moshi reads this as an int. A fractional JSON value such as 12.5 makes parsing fail instead
     * of rounding.
     */
    @Json( name = "amount")
    private Integer amount;
    /**
     * Typed as Object, so Moshi stores whatever JSON value arrives: a number becomes a Double,
     * text a String, an object a Map and null stays null. Callers must check the type before use.
     * The same applies to numeroDestinataire and nomDestinataire.
     */
    @Json( name = "amount_debit")
    private Object amountDebit;
    /**
     * Kept as the raw status string; nothing here restricts it to known values.
     */
    @Json( name = "statut")
    private String statut;
    /**
     * Dates (date, lastModified, creationDate) stay unparsed strings in whatever format the
     * service sends.
     */
    @Json( name = "date")
    private String date;
    @Json( name = "last_modified")
    private String lastModified;
    @Json( name = "reseau")
    private String reseau;
    /**
     * Raw text of the originating SMS and its sender, copied as received.
     */
    @Json( name = "original_sms")
    private String originalSms;
    @Json( name = "original_sender")
    private String originalSender;
    @Json( name = "nom_expediteur")
    private String nomExpediteur;
    @Json( name = "numero_destinataire")
    private Object numeroDestinataire;
    @Json( name = "nom_destinataire")
    private Object nomDestinataire;
    /**
     * Balance as an Integer, with the same null and fractional-value rules as amount.
     */
    @Json( name = "solde")
    private Integer solde;
    @Json( name = "creation_date")
    private String creationDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Object getAmountDebit() {
        return amountDebit;
    }

    public void setAmountDebit(Object amountDebit) {
        this.amountDebit = amountDebit;
    }

    public String getStatut() {
        return statut;
    }

    public void setStatut(String statut) {
        this.statut = statut;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getReseau() {
        return reseau;
    }

    public void setReseau(String reseau) {
        this.reseau = reseau;
    }

    public String getOriginalSms() {
        return originalSms;
    }

    public void setOriginalSms(String originalSms) {
        this.originalSms = originalSms;
    }

    public String getOriginalSender() {
        return originalSender;
    }

    public void setOriginalSender(String originalSender) {
        this.originalSender = originalSender;
    }

    public String getNomExpediteur() {
        return nomExpediteur;
    }

    public void setNomExpediteur(String nomExpediteur) {
        this.nomExpediteur = nomExpediteur;
    }

    public Object getNumeroDestinataire() {
        return numeroDestinataire;
    }

    public void setNumeroDestinataire(Object numeroDestinataire) {
        this.numeroDestinataire = numeroDestinataire;
    }

    public Object getNomDestinataire() {
        return nomDestinataire;
    }

    public void setNomDestinataire(Object nomDestinataire) {
        this.nomDestinataire = nomDestinataire;
    }

    public Integer getSolde() {
        return solde;
    }

    public void setSolde(Integer solde) {
        this.solde = solde;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }
}
