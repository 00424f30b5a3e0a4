/*
 * Hands an existing PDF file unchanged to the Android print framework. onLayout describes a single
 * document named after the file and gives no page count. onWrite then copies the file's bytes into
 * the descriptor the framework supplies, so the stored PDF itself is what gets printed.
 */
package com.teltevo.talleralphalite.adapter;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Sends the PDF file at path to a print job. */
public class PrintPdfDocumentAdapter extends PrintDocumentAdapter {

    private String path;

    public PrintPdfDocumentAdapter(String path) {
        this.path = path;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        // A cancelled layout has to be reported through the callback so the print system stops
        // waiting for it.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(path).getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
        // true marks the layout as changed, which leads the framework to request a write.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        // try-with-resources closes both streams whether the copy succeeds or throws.
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            // The whole document is reported as written, whatever page ranges were requested.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            // Any I/O error, such as a missing file at path, fails the print job with the
            // exception's message.
            callback.onWriteFailed(e.getMessage());
        }
    }
}
