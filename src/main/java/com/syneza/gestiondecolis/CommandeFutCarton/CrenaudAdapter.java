/*
 * Binds a list of Crenaud slots into rows showing the date and the slot text, and paints each row
 * filled or outlined according to the item's selected flag. A tap on a row first hands the slot to
 * the hosting activity. For the CommandeFutCarton and Enlevement hosts, the tap then clears every
 * flag, marks the tapped item and redraws the whole list, so exactly one row shows as selected
 * afterwards. Selection state lives in the Crenaud objects of the list the caller passed in, not
 * in the adapter or the holders.
 */
package com.syneza.gestiondecolis.CommandeFutCarton;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syneza.gestiondecolis.PlannifierEnlevement.Enlevement;
import com.syneza.gestiondecolis.PlannifierEnlevement.ListeEnlevement.ListeEnlevement;
import com.syneza.gestiondecolis.R;

import java.util.List;

public class CrenaudAdapter extends RecyclerView.Adapter<CrenaudAdapter.Holder> {


    /**
     * The caller's list: selection flags are written straight into these objects, so the caller
     * sees them too.
     */
    private List<Crenaud> crenauds;
    private Activity activity;
    /**
     * Only ListeEnlevement.onCrenautSelected receives this value, in place of the row position;
     * the other hosts receive the row position.
     */
    private int enlevementPosition;

    public CrenaudAdapter(List<Crenaud> crenauds, Activity activity, int enlevementPosition) {

        this.crenauds = crenauds;
        this.activity = activity;
        this.enlevementPosition = enlevementPosition;
    }


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated without a parent, so the row root's layout_* attributes are not resolved
        // against the RecyclerView.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.layout_single_crenaud, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {

        holder.setCrenaudInfos(crenauds.get(position));

        // Both branches are needed because holders are recycled, and a holder last drawn as
        // selected must be repainted as plain.
        if(crenauds.get(position).isSelected()){
            holder.setSelected(activity);
        }else{
            holder.setNotSelected(activity);
        }


        // The hosting activity may be CommandeFutCarton, Enlevement or ListeEnlevement
        holder.rlCrenaud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host type is found by trying casts in turn: a ClassCastException from the
                // first cast falls through to the Enlevement cast, then to the ListeEnlevement
                // check. The cast and the callback run before the reset, so an exception thrown
                // inside a host's own callback also moves on to the next branch.
                try{
                    ((CommandeFutCarton)activity).onCrenautSelected(crenauds.get(position), position);
                    // Every flag is cleared before the tapped one is set, so only one stays
                    // selected. notifyDataSetChanged is needed because the previously selected
                    // row, wherever it is, must be redrawn.
                    resetCrenautSelection();
                    crenauds.get(position).setSelected(true);
                    notifyDataSetChanged();
                }catch(Exception e){
                    try{
                        ((Enlevement)activity).onCrenautSelected(crenauds.get(position), position);
                        resetCrenautSelection();
                        crenauds.get(position).setSelected(true);
                        notifyDataSetChanged();
                    }catch(Exception e2){
                        try{
                            // This branch uses instanceof instead of a cast, and it neither
                            // changes the selection flags nor refreshes the list.
                            if(activity instanceof ListeEnlevement){
                                ((ListeEnlevement)activity).onCrenautSelected(crenauds.get(position), enlevementPosition);
                            }
                        }catch(Exception e5){
                            // The toast shows the message of the exception caught from the
                            // Enlevement branch (e2), not of e5.
                            Toast.makeText(activity.getApplicationContext(),e2.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {

        return crenauds.size();

    }


    /**
     * Looks up the labels and the inner layout on every call; only rlCrenaud, which carries the
     * click listener, is kept in a field.
     */
    public static class Holder extends RecyclerView.ViewHolder {


        private View mView;
        private RelativeLayout rlCrenaud;

        public Holder(View itemView) {

            super(itemView);

            mView = itemView;

            rlCrenaud = mView.findViewById(R.id.rlCrenaud);



        }

        /**
         * Filled background with white text on both labels; the Activity is only used to resolve
         * colour resources.
         */
        public void setSelected(Activity activity){

            RelativeLayout rlCrenaud2 = mView.findViewById(R.id.rlCrenaud2);
            TextView lblDateCrenaud = mView.findViewById(R.id.lblDateCrenaud);
            TextView lblCrenaud = mView.findViewById(R.id.lblCrenaud);

            rlCrenaud2.setBackgroundResource(R.drawable.background_plein);

            lblCrenaud.setTextColor(activity.getResources().getColor(R.color.blanc));
            lblDateCrenaud.setTextColor(activity.getResources().getColor(R.color.blanc));


        }

        /**
         * Outlined background, primary-coloured slot text and dark grey date text, which undoes
         * setSelected on a recycled holder.
         */
        public void setNotSelected(Activity activity){

            RelativeLayout rlCrenaud2 = mView.findViewById(R.id.rlCrenaud2);
            TextView lblDateCrenaud = mView.findViewById(R.id.lblDateCrenaud);
            TextView lblCrenaud = mView.findViewById(R.id.lblCrenaud);

            rlCrenaud2.setBackgroundResource(R.drawable.background);

            lblCrenaud.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            lblDateCrenaud.setTextColor(activity.getResources().getColor(R.color.gris_fonce));


        }



        public void setCrenaudInfos(Crenaud crenaud){

            TextView lblDateCrenaud = mView.findViewById(R.id.lblDateCrenaud);
            TextView lblCrenaud = mView.findViewById(R.id.lblCrenaud);


            lblDateCrenaud.setText(crenaud.getDate());
            lblCrenaud.setText(crenaud.getCrenaud());



        }




    }

    /**
     * Clears the flag on every item but does not notify the adapter, so callers must refresh the
     * view themselves, as onClick does.
     */
    public void resetCrenautSelection(){

        for(Crenaud crenaud : crenauds){
            crenaud.setSelected(false);
        }

    }



}
