/*
 * Shows an invoice PDF whose file name comes from the "pdf_file_name" extra, looked up in a fixed
 * invoices folder under external storage. If the folder or the file does not exist, nothing is
 * loaded and the viewer stays empty. Otherwise the file opens with swiping and a minimap enabled.
 */
package com.syneza.gestiondecolis;

import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.joanzapata.pdfview.PDFView;

import java.io.File;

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

        File dossierFactures = new File(Environment.getExternalStorageDirectory(), "Documents/Societe Exemple/Factures");
        if (dossierFactures.exists()){
            File fichierFacture = new File(dossierFactures.getPath(), pdfFileName);
            if (fichierFacture.exists())
                pdfViewer.fromFile(fichierFacture)
                        .enableSwipe(true)
                        .showMinimap(true)
                        .load();
        }


    }
}
