/*
 * Lists a user's taxi trip reservations in a RecyclerView and lets the user cancel one. Binding
 * fills three text labels from a Trajet and shows either the cancellation label or the cancel
 * button. Tapping cancel asks for confirmation, then writes dateAnnulation and annule=true under
 * reservation_taxi/<uid>/<trajetId> in Firebase Realtime Database. When the annule write succeeds,
 * it pushes an admin notification record, shows a toast and asks the hosting ListeReservation to
 * reload. The progress dialog and the Firebase references are shared by all rows.
 */
package com.syneza.gestiondecolis.Taxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.syneza.gestiondecolis.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TrajetAdapter extends RecyclerView.Adapter<TrajetAdapter.Holder> {

    /**
     * Backing list; positions from the RecyclerView index straight into it, and getItemCount
     * returns its size.
     */
    public List<Trajet> trajets;
    public Activity activity;
    /**
     * One dialog for the whole adapter, built against the activity, so only one cancellation's
     * progress can be shown at a time.
     */
    public ProgressDialog mProgress;

    public FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Reservations are stored two levels below this node: first by the signed-in user's uid, then
     * by trip id.
     */
    public DatabaseReference taxiDatabase = FirebaseDatabase.getInstance().getReference().child("reservation_taxi");

    public TrajetAdapter(List<Trajet> trajets, Activity activity) {
        this.trajets = trajets;
        this.activity = activity;
        this.mProgress = new ProgressDialog(activity);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.layout_single_trajet, null));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {

        holder.setTrajetInfos(trajets.get(position));

        // Both branches set both views because holders are recycled; without the else branch, a
        // row reused from a cancelled trip would keep the label visible and the button hidden.
        if(trajets.get(position).isAnnule()){
            holder.lblAnnule.setVisibility(View.VISIBLE);
            holder.lblAnnule.setText("Réservation annulée le " + trajets.get(position).getDateAnnulation());
            holder.btnAnnulerReservation.setVisibility(View.GONE);
        }else{
            holder.lblAnnule.setVisibility(View.GONE);
            holder.btnAnnulerReservation.setVisibility(View.VISIBLE);
        }

        // The listener captures the position from bind time and reads trajets at that index again
        // inside the asynchronous callbacks.
        holder.btnAnnulerReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                dialog.setMessage("Voulez vous vraiment annuler cette réservation? Cette action est irréversible!");

                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Non", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mProgress.setMessage("Annulation en cours...");
                        // Not cancelable, so the user cannot dismiss the progress dialog while the
                        // write is pending.
                        mProgress.setCancelable(false);
                        mProgress.show();

                        // Requires a signed-in user, since getCurrentUser() returns null
                        // otherwise. The timestamp uses the pattern day-month-year hours:minutes
                        // in the device's default time zone. This write has no listener, so its
                        // outcome never affects the progress dialog or the messages shown.
                        taxiDatabase.child(mAuth.getCurrentUser().getUid()).child(trajets.get(position).getTrajetId()).child("dateAnnulation").setValue(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()));
                        // Only the annule write's completion decides success or failure for the
                        // user.
                        taxiDatabase.child(mAuth.getCurrentUser().getUid()).child(trajets.get(position).getTrajetId()).child("annule").setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Dismissed before the result check, so the dialog closes on both
                                // success and failure.
                                mProgress.dismiss();
                                if(task.isSuccessful()){

                                    //Envoyer une notification a l'admin de Taxi pour l'informer de l'annulation de la réservation
                                    sendNotification("Annulation de réservation!", "Mr. " + trajets.get(position).getClient() + " à annulé sa réservation de trajet enregistrée le " + trajets.get(position).getDate() + " à " + trajets.get(position).getHeure() + ".", trajets.get(position).getUserId(), "com.syneza.goomsayatransportadmin.ListeReservation");

                                    //Prévenir l'utilisateur que sa réservation a été annulée
                                    Toast.makeText(activity.getApplicationContext(), "Votre réservation à été annulée!", Toast.LENGTH_LONG).show();

                                    // The cast assumes the host is ListeReservation. Any
                                    // exception, including a ClassCastException from another host,
                                    // is shown as a toast instead of crashing.
                                    try{
                                        ((ListeReservation)activity).fetchReservations();
                                    }catch (Exception e){
                                        Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    // Failure only reflects the annule write; the earlier
                                    // dateAnnulation write is not checked here.
                                    Toast.makeText(activity.getApplicationContext(), "Une erreur s'est produite, veuillez réeesayer!", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }
                });

                dialog.show();

            }
        });
    }

    /**
     * Builds a record with title, message, userId and clickAction and pushes it under
     * notifications/taxis_notification_update. push() creates a new unique child key, so each call
     * adds a record instead of overwriting one. The record's userId is always the literal "admin".
     */
    public void sendNotification(String title, String body, String userId, String clickAction){
        HashMap<String, String> notificationData = new HashMap<>();
        notificationData.put("title", title);
        notificationData.put("message", body);
        notificationData.put("userId", "admin");
        notificationData.put("clickAction", clickAction);

        DatabaseReference notifData = FirebaseDatabase.getInstance().getReference().child("notifications/taxis_notification_update");
        // The result of setValue is not observed, so a failed push is silent.
        notifData.push().setValue(notificationData);
    }

    @Override
    public int getItemCount() {
        return trajets.size();
    }

    /**
     * Caches the row root and the two views whose visibility the adapter switches on every bind.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        private View mView;
        public Button btnAnnulerReservation;
        public TextView lblAnnule;

        public Holder(@NonNull View itemView) {
            super(itemView);

            mView = itemView;
            btnAnnulerReservation = mView.findViewById(R.id.btnAnnulerReservation);
            lblAnnule = mView.findViewById(R.id.lblReservationAnnuler);

        }

        /**
         * Looks up the three labels with findViewById on each bind and fills them with French text
         * built from the trip's fields.
         */
        public void setTrajetInfos(Trajet trajet){
            ((TextView)mView.findViewById(R.id.lblDateEnregistrementReservation)).setText("Réservation enregistrée le " + trajet.getDateReservation());
            ((TextView)mView.findViewById(R.id.lblTrajet)).setText("Trajet : de '" + trajet.getDepart() + "' à '" + trajet.getArriver() + "'.");
            ((TextView)mView.findViewById(R.id.lblDateHeureDepart)).setText("Date de départ : " + trajet.getDate() + " à " + trajet.getHeure() + ".");

        }

    }

}
