package com.syneza.gestiondecolis;

import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.joanzapata.pdfview.PDFView;

import java.io.File;

/**
 * Shows an invoice PDF whose name comes from the "pdf_file_name" extra. The file is read from
 * Documents/Societe Exemple/Factures on external storage.
 */
public class MaFacture extends AppCompatActivity {
    private PDFView pdfViewer;
    private String pdfFileName;
    private Integer pageNumb = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_facture);
        pdfFileName = getIntent().getStringExtra("pdf_file_name");
        pdfViewer = findViewById(R.id.pdfViewer);

        File file = new File(Environment.getExternalStorageDirectory(), "Documents/Societe Exemple/Factures");
        // If the folder or the file is missing, nothing is loaded and the viewer stays empty, with
        // no message shown.
        if (file.exists()){
            File file1 = new File(file.getPath(), pdfFileName);
            if (file1.exists())
                pdfViewer.fromFile(file1)
                        .enableSwipe(true)
                        .showMinimap(true)
                        .load();
        }


    }
}
