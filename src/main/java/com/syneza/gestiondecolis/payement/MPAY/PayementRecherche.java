/*
 * Pairs a transaction id with a status string; both are set together by the constructor and can be
 * replaced through setters. It has no Moshi annotations, so reflective serialization would use the
 * field names as keys.
 */
package com.syneza.gestiondecolis.payement.MPAY;

public class PayementRecherche {

    private String transaction_id;
    private String statut;

    public PayementRecherche(String transaction_id, String statut) {
        this.transaction_id = transaction_id;
        this.statut = statut;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getStatut() {
        return statut;
    }

    public void setStatut(String statut) {
        this.statut = statut;
    }
}
