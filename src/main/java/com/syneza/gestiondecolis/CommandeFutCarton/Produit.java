/*
 * Carries one product's id, type, image URL, quantity and unit price between screens as a
 * Parcelable, and into Firebase as part of a Commande. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so changing one without the other scrambles every
 * later field.
 */
package com.syneza.gestiondecolis.CommandeFutCarton;

import android.os.Parcel;
import android.os.Parcelable;

public class Produit implements Parcelable {
    private String produitId;
    private String type;
    private String downloadUrl;
    private int quantite;
    private double prix;

    public Produit() {

    }

    public Produit(String produitId, String type, String downloadUrl, int quantite, double prix) {
        this.produitId = produitId;
        this.type = type;
        this.downloadUrl = downloadUrl;
        this.quantite = quantite;
        this.prix = prix;
    }

    protected Produit(Parcel in) {
        produitId = in.readString();
        type = in.readString();
        downloadUrl = in.readString();
        quantite = in.readInt();
        prix = in.readDouble();
    }

    /**
     * Required by Parcelable; getParcelableArrayListExtra uses it to rebuild each element of the
     * list.
     */
    public static final Creator<Produit> CREATOR = new Creator<Produit>() {
        @Override
        public Produit createFromParcel(Parcel in) {
            return new Produit(in);
        }

        @Override
        public Produit[] newArray(int size) {
            return new Produit[size];
        }
    };

    public String getProduitId() {
        return produitId;
    }

    public String getType() {
        return type;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getQuantite() {
        return quantite;
    }

    public double getPrix() {
        return prix;
    }

    /**
     * Line total: quantite 3 with prix 2.5 gives 7.5. Because this is a public getter, it is also
     * written to Firebase as a prixTotal child when a Commande is saved.
     */
    public double getPrixTotal() {
        return quantite * prix;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(produitId);
        dest.writeString(type);
        dest.writeString(downloadUrl);
        dest.writeInt(quantite);
        dest.writeDouble(prix);
    }

    public void setProduitId(String produitId) {
        this.produitId = produitId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setQuantite(int quantite) {
        this.quantite = quantite;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }
}
