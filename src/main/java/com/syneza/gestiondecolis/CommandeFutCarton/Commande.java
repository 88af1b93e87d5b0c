/*
 * Holds one order as it is stored under CommandesFutsCartons. CommandeFutCarton builds it with the
 * ten-argument constructor and writes it with setValue, then reads saved orders back with
 * getValue(Commande.class), which needs the empty constructor and the setters. Firebase maps the
 * public getters to child keys, so isPayer and isLivre are stored as "payer" and "livre". The slot
 * query in CommandeFutCarton filters on that "livre" key.
 */
package com.syneza.gestiondecolis.CommandeFutCarton;

import java.util.List;

public class Commande {
    private String commandeId;
    private String userId;
    private List<Produit> produits;
    /**
     * Readable summary of the products, built by CommandeFutCarton as quantity x type joined by ",
     * "; the structured list is kept in produits.
     */
    private String commande;
    private double prix;
    /**
     * Kept as the text CommandeFutCarton formats (day-month-year, then hour and minute), not as a
     * number.
     */
    private String dateCommande;
    private Crenaud crenaud;
    private String modePayement;
    /**
     * payer and livre are both false for a new order, and an order keeps its slot taken while
     * livre is false.
     */
    private boolean payer;
    private boolean livre;

    public Commande() {

    }

    public Commande(String commandeId, String userId, List<Produit> produits, String commande, double prix, String dateCommande, Crenaud crenaud, String modePayement, boolean payer, boolean livre) {
        this.commandeId = commandeId;
        this.userId = userId;
        this.produits = produits;
        this.commande = commande;
        this.prix = prix;
        this.dateCommande = dateCommande;
        this.crenaud = crenaud;
        this.modePayement = modePayement;
        this.payer = payer;
        this.livre = livre;
    }

    public String getCommandeId() {
        return commandeId;
    }

    public String getUserId() {
        return userId;
    }

    public List<Produit> getProduits() {
        return produits;
    }

    public String getCommande() {
        return commande;
    }

    public double getPrix() {
        return prix;
    }

    public String getDateCommande() {
        return dateCommande;
    }

    public Crenaud getCrenaud() {
        return crenaud;
    }

    public String getModePayement() {
        return modePayement;
    }

    public boolean isPayer() {
        return payer;
    }

    public boolean isLivre() {
        return livre;
    }

    public void setCommandeId(String commandeId) {
        this.commandeId = commandeId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProduits(List<Produit> produits) {
        this.produits = produits;
    }

    public void setCommande(String commande) {
        this.commande = commande;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    public void setDateCommande(String dateCommande) {
        this.dateCommande = dateCommande;
    }

    public void setCrenaud(Crenaud crenaud) {
        this.crenaud = crenaud;
    }

    public void setModePayement(String modePayement) {
        this.modePayement = modePayement;
    }

    public void setPayer(boolean payer) {
        this.payer = payer;
    }

    public void setLivre(boolean livre) {
        this.livre = livre;
    }
}
