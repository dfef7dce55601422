// Stand-in for the maker's framework file helper (com.tcl.framework.util.FileUtils).
package com.tcl.framework.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /** Writes the text as UTF-8 and closes the stream. */
    public static void writeSring(OutputStream out, String text) throws IOException {
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } finally {
            out.close();
        }
    }
}
