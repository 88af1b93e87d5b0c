/*
 * One date and slot pair with a selected flag. Firebase reads it through the empty constructor and
 * the setters, and it also writes selected because that field has a public getter.
 */
package com.syneza.gestiondecolis.CommandeFutCarton;

public class Crenaud {
    private String date;
    private String crenaud;
    private boolean selected;

    public Crenaud() {

    }

    public Crenaud(String date, String crenaud) {
        this.date = date;
        this.crenaud = crenaud;
    }

    public String getDate() {
        return date;
    }

    public String getCrenaud() {
        return crenaud;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCrenaud(String crenaud) {
        this.crenaud = crenaud;
    }
}
