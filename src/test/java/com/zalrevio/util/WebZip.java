/*
 * Turns alternating names and texts into zip bytes in memory, one entry per pair in the order
 * given, with each text written as UTF-8.
 */
package com.zalrevio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A zip of web files as the server hands it out: name, content, name, content... */
final class WebZip {

    private WebZip() {
    }

    static byte[] of(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Steps by two, so an odd number of arguments makes entries[i + 1] throw
            // ArrayIndexOutOfBoundsException, and no arguments give an empty zip.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        // Read only after try-with-resources has closed the ZipOutputStream, since closing writes
        // the zip's central directory; bytes taken earlier would not open as a zip.
        return bytes.toByteArray();
    }
}
