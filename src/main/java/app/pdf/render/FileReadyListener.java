package app.pdf.render;

import java.io.File;

/**
 * Callback that receives a file.
 */
public interface FileReadyListener {
    /**
     * Called with the file once it is ready.
     */
    void onFileReady(File file);
}
