/*
 * Declares three Retrofit POST calls relative to the base URL: one authenticates, one searches
 * payments and one changes a payment status. The last two take the Authorization header value as a
 * string argument.
 */
package com.syneza.gestiondecolis.payement.MPAY;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface APIMPAY {

    @POST("authenticate")
    Call<AuthenticationResponse> authenticate(@Body AuthenticateBodyParams bodyParams);

    @POST("payments/search")
    Call<InformationPayement> recherchePayement(@Header("Authorization") String authorization, @Body PayementRecherche payementRecherche);

    @POST("payments/status")
    Call<Void> modficationStatut(@Header("Authorization") String authorization, @Body Statut statut);
}
