/*
 * Shows orders one row at a time, each with its product lines, total price, order date, delivery
 * slot, payment mode and payment or delivery status. Each row's delete icon opens a confirmation
 * dialog. On "Oui", it shows a blocking progress dialog and removes the order's node under
 * CommandesFutsCartons in Firebase Realtime Database. When the server confirms, it asks the
 * hosting ListeCommande to drop the row. The host is cast to ListeCommande only after the delete
 * succeeds, so if the cast fails, the record is still gone and only a toast shows the exception
 * message.
 */
package com.syneza.gestiondecolis.CommandeFutCarton.ListeCommande;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.syneza.gestiondecolis.CommandeFutCarton.Commande;
import com.syneza.gestiondecolis.CommandeFutCarton.Produit;
import com.syneza.gestiondecolis.R;

import java.util.List;

public class CommandeAdapter extends RecyclerView.Adapter<CommandeAdapter.Holder> {


    private List<Commande> commandes;
    private Activity activity;
    /**
     * A single progress dialog shared by every row, built from the activity so any row's delete
     * callback can show and dismiss it.
     */
    private ProgressDialog mProgress;

    public CommandeAdapter(List<Commande> commandes, Activity activity) {

        this.commandes = commandes;
        this.activity = activity;

        mProgress = new ProgressDialog(activity);

    }



    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new Holder(LayoutInflater.from(activity).inflate(R.layout.layout_single_commande, null));

    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {

        holder.setCommandeInfos(commandes.get(position));


        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog dialog = new AlertDialog.Builder(activity).create();

                dialog.setMessage("Vous êtes sur le point de supprimer cette commande et cette action est irréversible.\nVoulez-vous continuer?");

                // The negative button only dismisses the dialog; nothing is written.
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
                        // Not cancelable, so the user cannot leave it before the delete finishes;
                        // onComplete dismisses it on success and on failure alike.
                        mProgress.setCancelable(false);
                        mProgress.show();

                        // Removes the whole order node keyed by its commandeId, using the position
                        // captured when this row was bound.
                        FirebaseDatabase.getInstance().getReference().child("CommandesFutsCartons").child(commandes.get(position).getCommandeId()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                mProgress.dismiss();

                                if(task.isSuccessful()){

                                    Toast.makeText(activity.getApplicationContext(),"La commande à été supprimée!",Toast.LENGTH_LONG).show();
                                    // The local list is changed only after the server confirms, so
                                    // a failed delete leaves the row in place. removeCommande
                                    // installs a new adapter in place of this one.
                                    try{
                                        ((ListeCommande)activity).removeCommande(position);
                                    }catch (Exception e){
                                        Toast.makeText(activity.getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                                    }

                                }else{

                                    Toast.makeText(activity.getApplicationContext(),"Une erreur s'est produite, veuillez réessayer!",Toast.LENGTH_LONG).show();

                                }

                            }
                        });


                    }
                });

                dialog.show();

            }
        });



    }

    @Override
    public int getItemCount() {

        return commandes.size();

    }


    public static class Holder extends RecyclerView.ViewHolder {


        private View mView;
        private ImageView imgDelete;

        public Holder(View itemView) {

            super(itemView);

            mView = itemView;

            imgDelete = mView.findViewById(R.id.imgDelete);


        }


        /**
         * Each call rewrites every label, so a recycled row shows no text from a previous order.
         */
        public void setCommandeInfos(Commande commande){

            TextView lblNomCommande = mView.findViewById(R.id.lblNomCommande);
            TextView lblPrix = mView.findViewById(R.id.lblPrix);
            TextView lblDateCommande = mView.findViewById(R.id.lblDateCommande);
            TextView lblCrenaud = mView.findViewById(R.id.lblCrenaud);
            TextView lblModePayement = mView.findViewById(R.id.lblModePayement);
            TextView lblPayerOuLivre = mView.findViewById(R.id.lblPayerOuLivre);


            // With a product list, each product adds a line of quantity, type and line total. For
            // example, quantite 2 and prixTotal 10 append "2 <type>    ->     10€". Without one,
            // the single commande text follows the label.
            if(commande.getProduits() != null){

                lblNomCommande.setText("Commande :");

                for(Produit produit : commande.getProduits()){
                    lblNomCommande.append("\n"+produit.getQuantite()+" "+produit.getType()+"    ->     "+produit.getPrixTotal()+"€");

                }

            }else{
                lblNomCommande.setText("Commande :"+commande.getCommande());

            }
            lblPrix.setText("Prix total : "+commande.getPrix()+"€");
            lblDateCommande.setText("Date commande : "+commande.getDateCommande());
            // getCrenaud() must be non-null here; the slot's date and text are joined as "Le
            // <date>, <slot>".
            lblCrenaud.setText("Date  de livraison : Le "+commande.getCrenaud().getDate()+", "+commande.getCrenaud().getCrenaud());
            lblModePayement.setText("Mode de payement : "+commande.getModePayement());
            // Three cases: paid and delivered, paid but not delivered, and not paid. An unpaid
            // order gets the same text whether delivered or not. Together the cases cover every
            // combination, so the label is always set.
            if(commande.isLivre() && commande.isPayer()){
                lblPayerOuLivre.setText("Commande payée et livrée!");
            }else if(commande.isPayer() && !commande.isLivre()){
                lblPayerOuLivre.setText("Commande payée mais pas encore livrée!");
            }else if(!commande.isPayer()){
                lblPayerOuLivre.setText("Commande pas encore payée!");
            }

        }




    }




}
