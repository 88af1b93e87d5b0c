/*
 * Holds the payment service's authentication reply as parsed by Moshi. The JSON keys accessKey and
 * expiry map to string fields of the same names.
 */
package com.syneza.gestiondecolis.payement.MPAY;

import com.squareup.moshi.Json;

public class AuthenticationResponse {

    @Json( name = "accessKey")
    private String accessKey;
    @Json( name = "expiry")
    private String expiry;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

}
