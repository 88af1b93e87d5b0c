/*
 * Public static, non-final numbers that any class can read or reassign while the app runs, grouped
 * by comment headers into item categories; only the first is an int, so arithmetic on it alone
 * stays integer.
 */
package com.syneza.gestiondecolis.GlobalVariables;

public class GlobalVariables {
    public static int PRIX_FRET_AERIEN = 14;
    //BIENS DE CONSOMMATION
    public static double PRIX_COLIS_ENCOMBRANT_PAR_KG = 10;
    public static double PRIX_CARTON = 90;
    /**
     * The cast makes the division floating-point, giving 2.5; without it 50 / 20 would be integer
     * division and give 2.
     */
    public static double PRIX_TELEVISEUR_PAR_POUCE = (double) 50 / 20;
    //FUT BLEU
    public static double MOYEN_FUT_BLEU = 110;
    public static double GRAND_FUT_BLEU = 130;
    public static double BEBE_FUT_BLEU = 70;
    //CONGELATEUR
    public static double CONGEL_GRAND_CHARGE = 350;
    public static double CONGEL_MOYEN_CHARGE = 250;
    public static double CONGEL_PETIT_CHARGE = 200;
    public static double CONGEL_GRAND_VIDE = 220;
    public static double CONGEL_MOYEN_VIDE = 190;
    public static double CONGEL_PETIT_VIDE = 120;
    //FRIGO
    public static double FRIGO_AMERICAIN = 380;
    public static double FRIGO_GRAND_CHARGE = 250;
    public static double FRIGO_MOYEN_CHARGE = 200;
    public static double FRIGO_PETIT_CHARGE = 150;
    public static double FRIGO_GRAND_VIDE = 180;
    public static double FRIGO_MOYEN_VIDE = 140;
    public static double FRIGO_PETIT_VIDE = 90;
    //SOMMIER ET CANAPE
    public static double PRIX_SOMMIER_PAR_PLACE = 70;
    public static double PRIX_CANAPE_PAR_PLACE = 100;
    //FUTS
    public static double PETIT_FUT_BLEU = 90;
    public static double GRAND_FUT_NOIR = 130;
}
