// Replacement for org.pinwheel.agility (unavailable): saves a response body to a file.
package org.pinwheel.agility.net.parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streams the body into a temporary file beside the target and renames it over the target once
 * complete, so an interrupted transfer leaves no partial file.
 */
public class FileParser extends DataParserAdapter<File> {

    private final File file;
    private File result;

    public FileParser(File file) {
        this.file = file;
    }

    @Override
    public void parse(InputStream in) throws Exception {
        result = null;
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
        if (file.exists() && !file.delete() || !tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("Cannot write " + file);
        }
        result = file;
    }

    @Override
    public File getResult() {
        return result;
    }
}
