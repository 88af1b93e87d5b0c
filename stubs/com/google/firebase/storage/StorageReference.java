// Stand-in for Firebase Storage's StorageReference: a path in FirebaseStorage's folder; putFile
// copies the file's bytes there and getDownloadUrl gives a file: Uri of the stored copy.
package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    private File file() throws Exception {
        return new File(FirebaseStorage.folder(), path);
    }

    public UploadTask putFile(final Uri uri) {
        final UploadTask task = new UploadTask();
        // The whole copy runs on the main thread, while Firebase uploads in the background and
        // only calls the listeners there.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                    if (in == null) throw new FileNotFoundException("No file at " + uri);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                }
                File f = file();
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), bytes.toByteArray());
                // Progress is reported just twice, at half and at the full size, and only after
                // the file is already written; Firebase reports as bytes are sent.
                task.progress(bytes.size() / 2, bytes.size());
                task.progress(bytes.size(), bytes.size());
                task.source.setResult(new UploadTask.TaskSnapshot(bytes.size(), bytes.size()));
            } catch (Exception e) {
                task.source.setException(e);
            }
        });
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> url = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                File f = file();
                if (f.isFile()) url.setResult(Uri.fromFile(f));
                else url.setException(new FileNotFoundException("Object does not exist at location " + path));
            } catch (Exception e) {
                url.setException(e);
            }
        });
        return url.getTask();
    }
}
