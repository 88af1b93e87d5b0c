// Stand-in for Android-Image-Cropper's crop screen (not served here). It shows no UI: it crops the
// picked image centred to the asked aspect ratio, saves it as a JPEG in the cache dir and returns its
// Uri, or the error with CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
            if (source == null)
                throw new Exception("Aucune image n'a été choisie!");
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                // The image is decoded as stored, with no turn from its EXIF orientation, which
                // the library applies before cropping.
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null)
                throw new Exception("Impossible de lire l'image choisie!");
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int x = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), y = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
            int cw = w, ch = h;
            // Without a positive ratio the whole image is kept, where the library would let the
            // user pick the area.
            if (x > 0 && y > 0) {
                if ((long) w * y > (long) h * x)
                    cw = Math.max(1, (int) ((long) h * x / y));
                else
                    ch = Math.max(1, (int) ((long) w * y / x));
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, e));
        }
        finish();
    }
}
