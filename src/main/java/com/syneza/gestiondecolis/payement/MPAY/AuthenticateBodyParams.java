/*
 * Request body for the authenticate call, carrying an email and a password set once in the
 * constructor.
 */
package com.syneza.gestiondecolis.payement.MPAY;

public class AuthenticateBodyParams {

    private String email;
    private String password;

    public AuthenticateBodyParams(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
