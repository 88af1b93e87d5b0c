/*
 * RecyclerView adapter that lists EnlevementData records, each row offering a delete button and an
 * icon to change its time slot. Deleting asks for confirmation, removes the record under
 * enlevement/<id> in Firebase Realtime Database, then asks the hosting activity, cast to
 * ListeEnlevement, to drop the row. Changing the slot runs fetchCrenaud, which builds seven days
 * of hourly slots through getDates and getCrenauds, removes those held by records whose done flag
 * is false, and passes the rest to showCrenauds. One ProgressDialog is shared by the delete and
 * slot-fetch paths.
 */
package com.syneza.gestiondecolis.PlannifierEnlevement.ListeEnlevement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.syneza.gestiondecolis.CommandeFutCarton.Crenaud;
import com.syneza.gestiondecolis.CommandeFutCarton.CrenaudAdapter;
import com.syneza.gestiondecolis.PlannifierEnlevement.EnlevementData;
import com.syneza.gestiondecolis.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EnlevementAdapter extends RecyclerView.Adapter<EnlevementAdapter.Holder> {
    /**
     * Kept as the caller's list; each bound position indexes into it, and removeEnlevement on the
     * activity is expected to shrink it.
     */
    private List<EnlevementData> enlevementData;
    private Activity activity;
    private ProgressDialog mProgress;
    /**
     * Points at the enlevement node and is used for the query of records that are not done;
     * deletion builds its own reference to the same path.
     */
    private DatabaseReference enlevementDatabase;
    public EnlevementAdapter(List<EnlevementData> enlevementData, Activity activity){
        this.enlevementData = enlevementData;
        this.activity = activity;
        mProgress = new ProgressDialog(activity);
        enlevementDatabase = FirebaseDatabase.getInstance().getReference().child("enlevement");
    }
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout parameters declared on the root of
        // layout_enlevement are not applied against the RecyclerView.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.layout_enlevement, null));
    }
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.setEnlevementInfos(enlevementData.get(position));
        // Both listeners capture position as it was at this bind and use it to index
        // enlevementData when clicked.
        holder.btnSupprimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                // Only a record that is paid but not yet done gets the longer warning that the
                // online payment will not be refunded.
                if(enlevementData.get(position).isPayer() && !enlevementData.get(position).isDone())
                    dialog.setMessage("Vous êtes sur le point d'annuler et de supprimer cet enlèvement et cette action est irréversible.\nVous avez déjà payé en ligne pour cet enlèvement mais il n'a pas encore été éffectué, l'argent ne vous sera pas remboursé!\nVoulez-vous continuer?");
                else
                    dialog.setMessage("Vous êtes sur le point d'annuler et de supprimer cet enlèvement et cette action est irréversible.\nVoulez-vous continuer?");
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Non", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mProgress.setMessage("Suppression en cours...");
                        // Non-cancelable, so the user cannot leave the dialog before the delete
                        // result arrives.
                        mProgress.setCancelable(false);
                        mProgress.show();
                        DatabaseReference mReference = FirebaseDatabase.getInstance().getReference().child("enlevement").child(enlevementData.get(position).getEnlevementId());
                        mReference.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                mProgress.dismiss();
                                // The toast shows before the row is removed, so the database
                                // delete has already happened even if the cast below fails.
                                if(task.isSuccessful()){
                                    Toast.makeText(activity.getApplicationContext(), "L'enlèvement à été supprimée!", Toast.LENGTH_LONG).show();
                                    // If the host activity is not a ListeEnlevement, the
                                    // ClassCastException is caught and its message shown; the list
                                    // and display are left unchanged.
                                    try{
                                        ((ListeEnlevement)activity).removeEnlevement(position);
                                    }catch (Exception ex){
                                        Toast.makeText(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                                else
                                    Toast.makeText(activity.getApplicationContext(), "Une erreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
        holder.imgModifierCrenaud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCrenaud(position);
            }
        });
    }

    public void fetchCrenaud(int enlevementPosition){
        mProgress.setMessage("Récupération des crénauds disponibes ...");
        mProgress.setCancelable(false);
        mProgress.show();
        // Candidate slots are built before the query and then filtered in place inside the
        // callback.
        List<Crenaud> crenauds = getDates();
        // Removes the slots already taken by pickups not yet done
        enlevementDatabase.orderByChild("done").startAt(false).endAt(false).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    for(DataSnapshot ds : dataSnapshot.getChildren()){
                        EnlevementData enlevement = ds.getValue(EnlevementData.class);
                        if (enlevement !=  null){
                            for(int i=0; i < crenauds.size() ; i++){
                                // A slot counts as taken only when both its label and its date
                                // string equal the booked one, so both must be formatted exactly
                                // alike.
                                if(crenauds.get(i).getCrenaud().equals(enlevement.getCrenaud().getCrenaud()) &&
                                        crenauds.get(i).getDate().equals(enlevement.getCrenaud().getDate())){
                                    crenauds.remove(i);
                                }
                            }
                        }
                    }
                    // Reaching an empty list means every slot in the seven days is held by a
                    // pending record.
                    if(!crenauds.isEmpty()){
                        mProgress.dismiss();
                        showCrenauds(crenauds, enlevementPosition);
                    }else {
                        mProgress.dismiss();
                        Toast.makeText(activity.getApplicationContext(), "Aucun crénaud disponible au cours des 7 prochains jours!", Toast.LENGTH_LONG).show();
                    }
                }else{
                    // No pending records exist, so every candidate slot is offered unfiltered.
                    mProgress.dismiss();
                    showCrenauds(crenauds, enlevementPosition);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a failed or refused read the progress dialog is closed so the screen does not
                // stay blocked.
                mProgress.dismiss();
                Toast.makeText(activity.getApplicationContext(), "Une erreur s'est produite, veuillez réessayer!", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showCrenauds(List<Crenaud> crenauds, int enlevementPosition) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_edit_crenaud, null);
        RecyclerView mRecyclerView = dialogView.findViewById(R.id.recyclerViewEditCrenaud);
        // The adapter receives the row's position along with the slots and the activity.
        CrenaudAdapter mCrenaudAdapter = new CrenaudAdapter(crenauds, activity, enlevementPosition);
        mRecyclerView.setHasFixedSize(true);
        // Slots are laid out three per row, scrolling vertically.
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mCrenaudAdapter);
        // Tapping the list area itself closes the dialog.
        mRecyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Builds slots for today and the six following days by adding whole multiples of 86,400,000
     * ms; the largest, 6000 * 60 * 60 * 24 = 518,400,000, still fits in an int, so no overflow
     * occurs before the addition to a long.
     */
    public List<Crenaud> getDates(){
        Date today = new Date();
        Date tomorrow = new Date(today.getTime() + (1000 * 60 * 60 * 24));
        Date afterTomorrow = new Date(today.getTime() + (2000 * 60 * 60 * 24));
        Date afterAfterTomorrow = new Date(today.getTime() + (3000 * 60 * 60 * 24));
        Date after4Days = new Date(today.getTime() + (4000 * 60 * 60 * 24));
        Date after5Days = new Date(today.getTime() + (5000 * 60 * 60 * 24));
        Date after6Days = new Date(today.getTime() + (6000 * 60 * 60 * 24));

        // Days are appended in chronological order, today first, and each day's slots in ascending
        // hour order.
        List<Crenaud> allCrenaux = new ArrayList<>(getCrenauds(today));
        allCrenaux.addAll(getCrenauds(tomorrow));
        allCrenaux.addAll(getCrenauds(afterTomorrow));
        allCrenaux.addAll(getCrenauds(afterAfterTomorrow));
        allCrenaux.addAll(getCrenauds(after4Days));
        allCrenaux.addAll(getCrenauds(after5Days));
        allCrenaux.addAll(getCrenauds(after6Days));
        return allCrenaux;
    }

    public List<Crenaud> getCrenauds(Date date){
        // Only the day part is compared, so any date falling on the current calendar day takes the
        // first branch.
        String todayDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        String selectedDate = new SimpleDateFormat("dd-MM-yyyy").format(date);
        String now_time = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(date);
        // In "dd-MM-yyyy HH:mm" the hour occupies characters 11 and 12, so for a time of 14:30
        // this yields "14"; for today's date this is the current hour.
        String now_hour = now_time.substring(11, 13);
        List<Crenaud> tempCrenauds = new ArrayList<Crenaud>();
        if(todayDate.equals(selectedDate)){
            // Today only the slots after the current hour are offered
            int start_hour = 9;
            for (int j = 0; j < 14; j++){
                // Keeps only slots starting after the current hour: at 14:30, starts 15 through 22
                // remain, eight slots; before 9 all fourteen remain; from 22 on today contributes
                // none.
                if((start_hour + j) > Integer.parseInt(now_hour)) {
                    // Zero-padded like the other days' labels ("09H - 10H"), so a booked slot matches.
                    Crenaud tempCrenaud = new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), String.format("%02dH - %02dH", start_hour + j, start_hour + j + 1));
                    tempCrenauds.add(tempCrenaud);
                }
            }
        }else{
            // Every other day gets the full fourteen fixed slots, in the same "HHH - HHH" label
            // format used for today.
            tempCrenauds.add(new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), "09H - 10H"));
            tempCrenauds.add(new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), "10H - 11H"));
            tempCrenauds.add(new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), "11H - 12H"));
            tempCrenauds.add(new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), "12H - 13H"));
            tempCrenauds.add(new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), "13H - 14H"));
            tempCrenauds.add(new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), "14H - 15H"));
            tempCrenauds.add(new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), "15H - 16H"));
            tempCrenauds.add(new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), "16H - 17H"));
            tempCrenauds.add(new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), "17H - 18H"));
            tempCrenauds.add(new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), "18H - 19H"));
            tempCrenauds.add(new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), "19H - 20H"));
            tempCrenauds.add(new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), "20H - 21H"));
            tempCrenauds.add(new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), "21H - 22H"));
            tempCrenauds.add(new Crenaud(new SimpleDateFormat("dd-MM-yyyy").format(date), "22H - 23H"));
        }
        return tempCrenauds;
    }
    @Override
    public int getItemCount() {
        return enlevementData.size();
    }
    /**
     * Caches the two clickable views; setEnlevementInfos looks up its text views on every bind.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        private View mView;
        private Button btnSupprimer;
        private ImageView imgModifierCrenaud;

        public Holder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            btnSupprimer = mView.findViewById(R.id.btnSupprimer);
            imgModifierCrenaud = mView.findViewById(R.id.imgModifierCrenaud);
        }
        public void setEnlevementInfos(EnlevementData item) {
            TextView lblDateEnregistremenet = mView.findViewById(R.id.lblDateEnregistremenet);
            TextView lblCrenaud = mView.findViewById(R.id.lblCrenaud);
            TextView lblAdresse = mView.findViewById(R.id.lblAdresse);
            TextView lblModePayement = mView.findViewById(R.id.lblModePayement);
            TextView lblColisAEnlever = mView.findViewById(R.id.lblColisAEnlever);
            TextView lblPrixEnlevement = mView.findViewById(R.id.lblPrixEnlevement);
            TextView lblDoneOuPas = mView.findViewById(R.id.lblDoneOuPas);

            lblDateEnregistremenet.setText("Enlèvemenet enregistré le: " + item.getDateEnregistrement());
            lblAdresse.setText("Adresse : " + item.getAdresse());
            // Assumes every record carries a non-null Crenaud, since its date and label are read
            // directly.
            lblCrenaud.setText("Crénaud " + item.getCrenaud().getDate() + ", " + item.getCrenaud().getCrenaud());
            lblModePayement.setText("Mode de payement : " + item.getModePayement());
            lblColisAEnlever.setText("Colis à enlever : " + item.getColis());
            // A price of exactly 0 is shown as negotiated by phone rather than as 0€.
            if(item.getPrix() != 0)
                lblPrixEnlevement.setText("Prix de l'enlèvement : " + item.getPrix() + "€");
            else
                lblPrixEnlevement.setText("Prix de l'enlèvement discuté au téléphone");
            // Each of the four combinations of done and paid gets its own label; the final else
            // covers done but not paid.
            if(item.isDone() && item.isPayer())
                lblDoneOuPas.setText("Enlèvement payé et éffectué!");
            else if(item.isPayer() && !item.isDone())
                lblDoneOuPas.setText("Enlèvement payé mais pas encore éffectué!");
            else if (!item.isPayer() && !item.isDone())
                lblDoneOuPas.setText("Enlèvement pas encore payé et non éffectué!");
            else
                lblDoneOuPas.setText("Enlèvement éffectué mais pas encore payé!");
        }
    }
}
