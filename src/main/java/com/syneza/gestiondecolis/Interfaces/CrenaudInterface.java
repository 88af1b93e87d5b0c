/*
 * Callback through which a selected Crenaud is handed to whichever object implements it.
 */
package com.syneza.gestiondecolis.Interfaces;

import com.syneza.gestiondecolis.CommandeFutCarton.Crenaud;

public interface CrenaudInterface {
    public void onCrenaudSelected(Crenaud crenaud);
}
