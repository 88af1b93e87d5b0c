// Stand-in for Firebase Storage's FirebaseStorage: stored files are kept in a folder under the
// temporary directory (one per process).
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();
    private static File folder;

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static synchronized File folder() throws IOException {
        if (folder == null) folder = Files.createTempDirectory("firebase-storage").toFile();
        return folder;
    }

    // Deletes every stored file.
    public static synchronized void resetForTests() {
        if (folder != null) delete(folder);
        folder = null;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
