// Stand-in for android-pdfview's com.joanzapata.pdfview.PDFView (not served here; a PDF renderer).
// It renders nothing: load() keeps the file, shows its name and sets it as the content description.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (file != null)
            canvas.drawText(file.getName(), getPaddingLeft(), getPaddingTop() + paint.getTextSize(), paint);
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * The swipe and minimap flags are ignored here, while the library applies them to the view
         * on load.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public void load() {
            PDFView.this.file = file;
            setContentDescription(file.getName());
            invalidate();
        }
    }
}
