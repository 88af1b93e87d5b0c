// Stand-in for Firebase Auth's FirebaseAuth: accounts kept in memory with their passwords; the
// mails it "sends" are kept in sentMails() and followLink(link) acts as clicking the link.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Account> verificationLinks = new HashMap<>();
    private static final List<Mail> mails = new ArrayList<>();
    private static FirebaseUser currentUser;

    static class Account {
        final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        final String email, password;
        boolean verified;

        Account(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    public static class Mail {
        public final String to, link;

        Mail(String to, String link) {
            this.to = to;
            this.link = link;
        }
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public static synchronized void resetForTests() {
        accounts.clear();
        verificationLinks.clear();
        mails.clear();
        currentUser = null;
    }

    public static synchronized List<Mail> sentMails() {
        return new ArrayList<>(mails);
    }

    // Following a verification link marks its account verified; false for an unknown link.
    public static synchronized boolean followLink(String link) {
        Account a = verificationLinks.remove(link);
        if (a != null) a.verified = true;
        return a != null;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return later(() -> {
            checkEmail(email);
            if (accounts.containsKey(key(email)))
                throw new FirebaseAuthUserCollisionException("The email address is already in use by another account.");
            // A short password fails with a plain Exception, where Firebase Auth throws
            // FirebaseAuthWeakPasswordException.
            if (password.length() < 6)
                throw new Exception("The given password is invalid. [ Password should be at least 6 characters ]");
            Account a = new Account(email.trim(), password);
            accounts.put(key(email), a);
            return signIn(a);
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return later(() -> {
            checkEmail(email);
            Account a = accounts.get(key(email));
            // Plain Exceptions again, where Firebase Auth throws FirebaseAuthInvalidUserException
            // for an unknown e-mail and FirebaseAuthInvalidCredentialsException for a wrong
            // password.
            if (a == null) throw new Exception("There is no user record corresponding to this identifier. The user may have been deleted.");
            if (!a.password.equals(password)) throw new Exception("The password is invalid or the user does not have a password.");
            return signIn(a);
        });
    }

    public Task<Void> sendPasswordResetEmail(final String email) {
        return later(() -> {
            Account a = accounts.get(key(email));
            if (a == null) throw new Exception("There is no user record corresponding to this identifier. The user may have been deleted.");
            // The reset mail only records a link: followLink does not accept it and the stored
            // password never changes, whereas a real reset link lets the user set a new password.
            mails.add(new Mail(a.email, "https://auth.stand-in/reset?code=" + UUID.randomUUID()));
            return null;
        });
    }

    Task<Void> sendEmailVerification(final Account a) {
        return later(() -> {
            String link = "https://auth.stand-in/verify?code=" + UUID.randomUUID();
            verificationLinks.put(link, a);
            mails.add(new Mail(a.email, link));
            return null;
        });
    }

    private static AuthResult signIn(Account a) {
        final FirebaseUser user = new FirebaseUser(a);
        currentUser = user;
        return () -> user;
    }

    private static void checkEmail(String email) throws Exception {
        if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Exception("The email address is badly formatted.");
    }

    private static String key(String email) {
        return email.trim().toLowerCase();
    }

    // Runs the request on the main looper, as the answer from the server, and completes the Task there.
    private static <T> Task<T> later(final Callable<T> request) {
        final TaskCompletionSource<T> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            T value;
            try {
                synchronized (FirebaseAuth.class) {
                    value = request.call();
                }
            } catch (Exception e) {
                result.setException(e);
                return;
            }
            result.setResult(value);
        });
        return result.getTask();
    }
}
