package com.syneza.gestiondecolis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.squareup.picasso.PicassoProvider;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared steps of the app's tests: fresh stand-ins, a signed-in user, the database, the screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    /** The host's part: Android creates the manifest's providers (Picasso's) when the app starts. */
    @Before
    public void freshStandIns() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseDatabase.resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseStorage.resetForTests();
    }

    /** Runs what is posted to the main looper: Tasks, listeners, answers of the stand-ins. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs up (and so signs in) a user; returns its uid. */
    protected static String signIn(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123");
        idle();
        return FirebaseAuth.getInstance().getUid();
    }

    protected static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    protected static void put(String path, Object value) {
        ref(path).setValue(value);
        idle();
    }

    /** The value at a path as the database gives it back (Map, String, Long, Double, Boolean or null). */
    protected static Object read(String path) {
        final Object[] out = new Object[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                out[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return out[0];
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> readMap(String path) {
        return (Map<String, Object>) read(path);
    }

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        intent.setClassName("com.syneza.gestiondecolis", screen.getName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A form field's error, or null. */
    protected static String error(Activity activity, int id) {
        CharSequence e = ((EditText) activity.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** The resource an ImageView was set from. */
    protected static int img(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** One stage of a route, as the tracking screens read it. */
    protected static Map<String, Object> stage(String statut, String date) {
        return map("statut", statut, "date", date);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The list as the screen shows it: laid out on a tall screen, so that every row is bound.
     * What is pending runs first (after a data change, the screen's own layout pass), so that it
     * cannot lay the list out again at its real height afterwards.
     */
    protected static RecyclerView laidOut(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        idle();
        return list;
    }

    /** The row shown at an adapter position (attached to the list, as on screen). */
    protected static View row(RecyclerView list, int position) {
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Every adapter position's row, in order. */
    protected static List<View> rows(RecyclerView list) {
        List<View> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) out.add(row(list, i));
        return out;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen the activity asked to start last (null when none). */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The amount that the activity's last payment asks PayPal for. */
    protected static String paypalAmount(Activity activity) {
        Intent pay = shadowOf(activity).peekNextStartedActivityForResult().intent;
        PayPalPayment payment = pay.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        return payment.toJSONObject().opt("amount").toString();
    }

    /**
     * Gives back what PayPal's PaymentActivity would return for the last payment the activity
     * started: approved (a confirmation whose proof of payment is approved) or cancelled.
     */
    protected static void paypalAnswers(Activity activity, boolean approved) throws Exception {
        Intent payment = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        if (approved) {
            Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(
                    String.class, String.class, String.class, String.class, String.class);
            proof.setAccessible(true);
            Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(
                    String.class, PayPalPayment.class, ProofOfPayment.class);
            confirmation.setAccessible(true);
            ProofOfPayment approvedProof = proof.newInstance("approved", "approved", "approved", "approved", "approved");
            data.putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation.newInstance("live", null, approvedProof));
        }
        shadowOf(activity).receiveResult(payment, approved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        idle();
    }
}
