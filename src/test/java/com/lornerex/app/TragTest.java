/*
 * Unit tests for the helpers in Trag: when the log restarts, how read errors come back, cutting
 * text to its last lines, and unwrapping WebView JavaScript results.
 */
package com.lornerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pravila na kojima poslovi stoje: dnevnik, citanje, zadnji redovi i JS odgovor. */
@RunWith(RobolectricTestRunner.class)
public class TragTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dnevnikPocinjeIspocetkaTekPreko32KiB() throws Exception {
        File f = Trag.fajl(app, Trag.FILE_TRAG);
        // The file is filled to exactly 32 KiB, so the next append must still go to the end; only
        // an append to a file already past that size starts it over.
        Files.write(f.toPath(), new byte[32 * 1024]);
        Trag.dodaj(app, "jos stane");
        assertTrue(f.length() > 32 * 1024);
        Trag.dodaj(app, "novi");
        // After the restart the file holds just the new line.
        assertTrue(Trag.procitaj(app, Trag.FILE_TRAG).matches("\\S+ \\[glavni\\] novi\n"));
    }

    @Test
    public void greskaCitanjaJeTekst() {
        // A directory in place of the file makes the read fail, and the failure comes back as text
        // rather than an exception.
        Trag.fajl(app, Trag.FILE_PAD).mkdirs();
        assertTrue(Trag.procitaj(app, Trag.FILE_PAD).startsWith("(ne mogu pročitati: "));
    }

    @Test
    public void zadnjiRedovi() {
        assertEquals("", Trag.zadnjiRedovi("", 3));
        assertEquals("b\nc\n", Trag.zadnjiRedovi("a\nb\nc\n", 2));
        // A missing final newline is added, and asking for more lines than exist returns them all.
        assertEquals("a\nb\n", Trag.zadnjiRedovi("a\nb", 5));
        assertEquals("", Trag.zadnjiRedovi("a\n", 0));
    }

    @Test
    public void jsVrijednost() {
        assertEquals("null", Trag.jsVrijednost(null));
        assertEquals("a\"b\\c", Trag.jsVrijednost("\"a\\\"b\\\\c\""));
        // A lone quote or a value that is not a string is returned unchanged; only a full quoted
        // string is unescaped.
        assertEquals("\"", Trag.jsVrijednost("\""));
        assertEquals("{}", Trag.jsVrijednost("{}"));
    }
}
