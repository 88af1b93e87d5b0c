/*
 * Request body pairing a payment id with its new status string.
 */
package com.syneza.gestiondecolis.payement.MPAY;

public class Statut {

    private int id;
    private String statut;

    public Statut(int id, String statut) {
        this.id = id;
        this.statut = statut;
    }
}
