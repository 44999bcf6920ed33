/*
 * Loads a classpath resource by absolute name and returns its text as UTF-8, closing the stream; a
 * missing name makes getResourceAsStream return null, and read throws.
 */
package com.evdador.mraid;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads the test documents under src/test/resources. */
final class TestFiles {

    private TestFiles() {
    }

    static String read(String name) throws IOException {
        try (InputStream in = TestFiles.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
