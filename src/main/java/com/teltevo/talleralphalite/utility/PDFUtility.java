/*
 * Hands saved PDF files to other apps: printJob passes a path to the Android print service through
 * PrintPdfDocumentAdapter, shareDoct opens a chooser for an email-type send with the file
 * attached, and the two WhatsApp methods send a file to the com.whatsapp package with a recipient
 * id built from a phone number. The sharing methods attach files as FileProvider content URIs,
 * except shareDoct below Android N, and no state is kept between calls.
 */
package com.teltevo.talleralphalite.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintManager;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.adapter.PrintPdfDocumentAdapter;
import com.itextpdf.text.pdf.codec.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class PDFUtility {

    /**
     * Suffixes that begin with an underscore and end in .pdf, meant to be appended to another
     * name.
     */
    public static final String PDF_PRINT_ORDER_NAME = "_orden.pdf";
    public static final String PDF_PRINT_INVOICE_NAME = "_factura.pdf";
    public static final String PDF_PRINT_PROFORMA_NAME = "_proforma.pdf";

    /**
     * These are relative paths, because Environment.DIRECTORY_DOWNLOADS is only a folder name, so
     * each must be resolved against a root directory, as shareDoct does with the external storage
     * directory.
     */
    public static final String PDF_FILE_INVOICE = Environment.DIRECTORY_DOWNLOADS + "/TallerAlpha/factura.pdf";
    public static final String PDF_FILE_ORDER = Environment.DIRECTORY_DOWNLOADS + "/TallerAlpha/orden.pdf";
    public static final String PDF_FILE_PROFORMA = Environment.DIRECTORY_DOWNLOADS + "/TallerAlpha/proforma.pdf";
    public static final String PDF_FILE_CREDIT = Environment.DIRECTORY_DOWNLOADS + "/TallerAlpha/credito.pdf";
    public static final String PDF_FILE_CREDIT_ALL = Environment.DIRECTORY_DOWNLOADS + "/TallerAlpha/creditoglobal.pdf";
    public static final String PDF_FILE_ORDER_PROFORMA = Environment.DIRECTORY_DOWNLOADS + "/TallerAlpha/orden_proforma.pdf";
    public static final String PDF_FILE_REVIEW = Environment.DIRECTORY_DOWNLOADS + "/TallerAlpha/review.pdf";


    /**
     * Both version checks test the same condition, so below KitKat printManager stays null and
     * only the toast runs, with the SDK level formatted into the message; at KitKat or above a
     * null PrintManager means nothing happens and no message is shown.
     */
    public static void printJob(Context context, String path, String title) {
        PrintManager printManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (printManager != null) {
                printManager.print(title, new PrintPdfDocumentAdapter(path), null);
            }
        } else {
            Toast.makeText(context, String.format(context.getString(R.string.your_version_android_is_not_compatible), String.valueOf(Build.VERSION.SDK_INT)), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * FileName is taken relative to the external storage root, so a value such as PDF_FILE_INVOICE
     * points into Downloads/TallerAlpha. The subject is carPlate followed directly by datetime
     * with no separator, and title becomes the body text.
     */
    public static void shareDoct(Context context, String FileName, String email, String datetime, String carPlate, String title) {
        File path = new File(Environment.getExternalStorageDirectory(), FileName);
        String csvDocs = Base64.encodeFromFile(path.getAbsolutePath());

        try {
            byte[] data = android.util.Base64.decode(csvDocs, android.util.Base64.DEFAULT);
            OutputStream os = new FileOutputStream(path);
            os.write(data);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("message/rfc822");

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, carPlate + datetime);
        intent.putExtra(Intent.EXTRA_TEXT, title);

        // From Android N a content URI from the provider with the fixed authority is attached;
        // older versions attach a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoURI = FileProvider.getUriForFile(context, "com.teltevo.talleralphalite.provider", path);
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
        }

        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_pdf)));
    }

    public static void sharewhatsApp(Context context, String filename, String destination) {
        // A null or empty destination becomes "", leaving only the country code. After trimming,
        // spaces, dashes and dots are removed, so "8888-12.34" appends "88881234" to the code.
        String ph = Utility.IS_EMPTY_OR_NULL(destination) ? "" : destination;
        String phone = CountryCode.GetCountryZipCode(context) + ph.trim()
                .replace(" ", "")
                .replace("-", "")
                .replace(".", "");

        File path = new File(Environment.getExternalStorageDirectory(), filename);
        String pdf = Base64.encodeFromFile(path.getAbsolutePath());

        try {
            byte[] data = android.util.Base64.decode(pdf, android.util.Base64.DEFAULT);
            OutputStream os = new FileOutputStream(path);
            os.write(data);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent waIntent = new Intent(android.content.Intent.ACTION_SEND);
        waIntent.setType("text/plain");
        waIntent.setPackage("com.whatsapp");

        try {
            // A missing WhatsApp app makes startActivity throw, and a path the provider cannot map
            // makes getUriForFile throw; both land in this catch and show the same not-installed
            // toast.
            Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", path);
            waIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            waIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(phone) + "@s.whatsapp.net");
            context.startActivity(waIntent);
        } catch (Exception ex) {
            Toast.makeText(context, R.string.whatsapp_no_installed, Toast.LENGTH_LONG).show();
        }
    }


    public static void sharewhatsApp506(Context context, String filename, String destination) {
        String ph = Utility.IS_EMPTY_OR_NULL(destination) ? "" : destination;
        String phone = 506 + ph.trim()
                .replace(" ", "")
                .replace("-", "")
                .replace(".", "");


        File path = new File(filename);

        Intent waIntent = new Intent(android.content.Intent.ACTION_SEND);
        waIntent.setType("image/png");
        waIntent.setPackage("com.whatsapp");


        try {
            Uri photoURI =  FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", path);
            waIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            waIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(phone) + "@s.whatsapp.net");
            context.startActivity(waIntent);
        } catch (Exception ex) {
            Toast.makeText(context, R.string.whatsapp_no_installed, Toast.LENGTH_LONG).show();
        }
    }
}
