// Stand-in for Firebase Auth's FirebaseUser: the signed-in account of the in-memory FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth.Account account;

    FirebaseUser(FirebaseAuth.Account account) {
        this.account = account;
    }

    public String getUid() {
        return account.uid;
    }

    public String getEmail() {
        return account.email;
    }

    /**
     * Reads the live flag; Firebase's user only updates it after reload().
     */
    public boolean isEmailVerified() {
        synchronized (FirebaseAuth.class) {
            return account.verified;
        }
    }

    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.getInstance().sendEmailVerification(account);
    }
}
