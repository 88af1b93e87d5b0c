/*
 * Builds a Retrofit implementation of APIMPAY that exchanges JSON through Moshi over a default
 * OkHttp client.
 */
package com.syneza.gestiondecolis.payement.MPAY;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class ClientMPAY {

    public APIMPAY getClient(){
        try
        {
            String base_url = "https://payment-service.example/api/";
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(base_url)
                    .addConverterFactory(MoshiConverterFactory.create())
                    .client(okHttpClient)
                    .build();
            return retrofit.create(APIMPAY.class);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Each call creates a new client. If building fails, the stack trace is printed and the
        // caller receives null, so callers must check the result.
        return null;
    }
}
