package imagetopdf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writes the picked images to "&lt;outputName&gt;.pdf" in Downloads/All Document Reader, one image
 * per page, while the activity's progress dialog counts the pages; the result goes to
 * {@link ImageToPDFActivity#onPdfGenerated}. The option fields hold the labels the convert
 * options dialog's spinners show, in the slots its save listener fills:
 * <ul>
 * <li>{@link #orientation}: orientation, "Portrait" or "Landscape";</li>
 * <li>{@link #margin}: margin, "No margin", "Small" (18 pt) or "Big" (36 pt);</li>
 * <li>{@link #pageSize}: "Fit (...)" (the page takes each image's size), "A4 (...)" or
 * "US Letter (...)";</li>
 * <li>{@link #compression}: image compression, "Low" (JPEG quality 100), "Medium" (80) or "High" (60).</li>
 * </ul>
 * A non-empty {@link #password} encrypts the file with it (AES-128, printing allowed).
 */
@SuppressWarnings("deprecation")
public final class PdfExportTask extends AsyncTask<Void, Integer, Boolean> {
    public ArrayList images;
    public ImageToPDFActivity activity;
    public String outputName;
    public String password;
    public String orientation;
    public String margin;
    public String pageSize;
    public String compression;

    /** The file written, set once doInBackground has chosen it. */
    private File output;

    @Override
    protected void onPreExecute() {
        activity.progressBar.setProgressMax(100f);
        activity.progressBar.setProgress(0f);
        activity.progressText.setText("0%");
        activity.progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "All Document Reader");
        dir.mkdirs();
        output = new File(dir, outputName + ".pdf");
        boolean landscape = "Landscape".equals(orientation);
        float inset = "Big".equals(margin) ? 36f : "Small".equals(margin) ? 18f : 0f;
        int quality = "High".equals(compression) ? 60 : "Medium".equals(compression) ? 80 : 100;
        Rectangle fixedSize = pageSize != null && pageSize.startsWith("A4") ? PageSize.A4
                : pageSize != null && pageSize.startsWith("US Letter") ? PageSize.LETTER : null;
        ContentResolver resolver = activity.getContentResolver();
        Document document = new Document(PageSize.A4, inset, inset, inset, inset);
        try (FileOutputStream out = new FileOutputStream(output)) {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            if (password != null && !password.isEmpty()) {
                byte[] secret = password.getBytes(StandardCharsets.UTF_8);
                writer.setEncryption(secret, secret, PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
            }
            int done = 0;
            for (Object entry : images) {
                Bitmap bitmap;
                try (InputStream in = resolver.openInputStream(((ImageItem) entry).uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // An image that cannot be read is left out rather than failing the whole file.
                if (bitmap == null) continue;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
                Image image = Image.getInstance(bytes.toByteArray());
                // "Fit" pages take the image's own size plus the margin.
                Rectangle page = fixedSize != null ? fixedSize
                        : new Rectangle(image.getWidth() + 2 * inset, image.getHeight() + 2 * inset);
                if (landscape && fixedSize != null) page = page.rotate();
                document.setPageSize(page);
                if (done == 0) document.open(); else document.newPage();
                image.scaleToFit(page.getWidth() - 2 * inset, page.getHeight() - 2 * inset);
                image.setAbsolutePosition((page.getWidth() - image.getScaledWidth()) / 2,
                        (page.getHeight() - image.getScaledHeight()) / 2);
                document.add(image);
                done++;
                publishProgress(done * 100 / Math.max(1, images.size()));
            }
            if (done == 0) {
                output.delete();
                return false;
            }
            document.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            output.delete();
            return false;
        }
    }

    /** Shows the share of images written, e.g. "50%" after 1 of 2. */
    @Override
    protected void onProgressUpdate(Integer... values) {
        int percent = values[0];
        activity.progressBar.setProgress(percent);
        activity.progressText.setText(percent + "%");
    }

    @Override
    protected void onPostExecute(Boolean success) {
        activity.onPdfGenerated(success, output);
    }
}
