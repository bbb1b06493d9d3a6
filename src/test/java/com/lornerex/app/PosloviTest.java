/*
 * Robolectric tests that drive the app through the Application instance built from the manifest.
 * Each crash test calls the default uncaught-exception handler that the app installed, then checks
 * the crash and log files, the activity it asked to start, and the diagnostic screen built from
 * that intent. The handler is global JVM state, so it is cleared after every test. The last test
 * covers the camera content provider through the ContentResolver alone.
 */
package com.lornerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

/** Poslovi aplikacije, pokrenute iz manifesta kao na uredjaju. */
@RunWith(RobolectricTestRunner.class)
public class PosloviTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void skiniHvatac() {
        // Each test's app installs a handler; none may chain into the next test.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Calls the installed handler directly instead of throwing, so the test thread survives the
     * "crash" and can go on asserting.
     */
    private void padni(String poruka) {
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException(poruka));
    }

    @Test
    public void pokretanjeBiljeziProces() {
        assertTrue(app instanceof BalkanApp);
        // The regex anchors the whole file, so the startup line must be the only entry: a
        // HH:mm:ss.SSS time, then the process tag.
        assertTrue(Trag.procitaj(app, Trag.FILE_TRAG)
                .matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[glavni\\] proces pokrenut\n"));
    }

    @Test
    public void padSeZapisujeIOtvaraDijagnostikuJednom() {
        padni("prvi");
        // (?s) lets the final .+ span the stack-trace lines after the exception line.
        assertTrue(Trag.procitaj(app, Trag.FILE_PAD).matches("vrijeme: .+\nproces: glavni, nit: "
                + Thread.currentThread().getName() + "\njava.lang.IllegalStateException: prvi\n\tat (?s).+"));
        assertTrue(Trag.procitaj(app, Trag.FILE_TRAG).endsWith("] PAD: java.lang.IllegalStateException: prvi\n"));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(DiagActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("pad", false));
        // Only these two bits are masked and compared, so the intent may carry other flags too.
        int zastavice = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(zastavice, i.getFlags() & zastavice);

        // A second crash within 20 s replaces the record but opens no screen.
        padni("drugi");
        assertTrue(Trag.procitaj(app, Trag.FILE_PAD).contains("IllegalStateException: drugi"));
        // Null means nothing else was queued after the first start.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void procesDijagImaSvojWebViewIPadGaNeOtvara() throws Exception {
        // Clears the main-process handler so the one installed by this second onCreate, now as the
        // ":dijag" process, is the one that gets the crash.
        skiniHvatac();
        ShadowApplication.setProcessName(app.getPackageName() + ":dijag");
        app.onCreate();
        // The suffix getter is hidden, so it is reached by reflection; a value of "dijag" shows
        // this process got its own WebView data directory.
        Method sufiks = Class.forName("android.webkit.WebViewFactory")
                .getDeclaredMethod("getDataDirectorySuffix");
        sufiks.setAccessible(true);
        assertEquals("dijag", sufiks.invoke(null));
        padni("opet");
        // The leading (?s).* skips the main-process entries, and the crash must be the last line.
        assertTrue(Trag.procitaj(app, Trag.FILE_TRAG).matches("(?s).*\\[dijag\\] proces pokrenut\n"
                + "\\S+ \\[dijag\\] PAD: java.lang.IllegalStateException: opet\n"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dijagnostikaPokazujePadDnevnikIStanjeTeBrise() {
        Trag.dodaj(app, "prije pada");
        padni("puklo");
        Intent i = shadowOf(app).getNextStartedActivity();
        // The crash intent carries pad=true, so the report must open with the crash banner.
        DiagActivity ekran = Robolectric.buildActivity(DiagActivity.class, i).setup().get();
        assertEquals(app.getString(R.string.diag_name), ekran.getTitle().toString());
        String tekst = ekran.izvjestaj.getText().toString();
        assertTrue(tekst.startsWith("Aplikacija je pala.\n\nZadnji pad:\nvrijeme: "));
        assertTrue(tekst.contains("IllegalStateException: puklo"));
        assertTrue(tekst.contains("\nDnevnik:\n") && tekst.contains("] prije pada\n"));

        // Robolectric loads no page and runs no JavaScript: the load ends and the answer comes
        // as a WebView would give them.
        ShadowWebView web = shadowOf(ekran.web);
        assertEquals("about:blank", web.getLastLoadedUrl());
        assertTrue(ekran.web.getSettings().getJavaScriptEnabled());
        web.getWebViewClient().onPageFinished(ekran.web, "about:blank");
        assertEquals(Trag.STANJE_JS, web.getLastEvaluatedJavascript());
        // evaluateJavascript hands back a JSON-encoded string, so the object arrives wrapped in
        // quotes with escaped quotes; jsVrijednost must unwrap it before it is shown.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"ready\\\":\\\"da\\\"}\"");
        assertEquals("WebView: {\"ready\":\"da\"}", ekran.stanje.getText().toString());

        ((ViewGroup) ekran.izvjestaj.getParent()).getChildAt(0).performClick();
        assertFalse(Trag.fajl(app, Trag.FILE_PAD).exists() || Trag.fajl(app, Trag.FILE_TRAG).exists());
        // After deletion both sections are empty, but the banner stays because it comes from the
        // intent.
        assertEquals("Aplikacija je pala.\n\nZadnji pad:\n\nDnevnik:\n", ekran.izvjestaj.getText().toString());

        // The launcher intent has no "pad" extra, so the same screen shows no banner.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ekran = Robolectric.buildActivity(DiagActivity.class, start).setup().get();
        assertEquals("Zadnji pad:\n\nDnevnik:\n", ekran.izvjestaj.getText().toString());
    }

    @Test
    public void kameraPiseIZamjenjujeFajl() throws Exception {
        ContentResolver cr = app.getContentResolver();
        Uri adresa = KameraProvider.adresa(app);
        try (OutputStream os = cr.openOutputStream(adresa, "w")) {
            os.write("prva, duza slika".getBytes());
        }
        // Mode "rwt" truncates, so the shorter second write leaves no tail of the first one; the
        // file size is 5.
        try (OutputStream os = cr.openOutputStream(adresa, "rwt")) {
            os.write("druga".getBytes());
        }
        assertEquals("druga", Files.readString(KameraProvider.fajl(app).toPath()));
        try (InputStream is = cr.openInputStream(adresa)) {
            assertEquals("druga", new String(is.readAllBytes()));
        }
        try (Cursor c = cr.query(adresa, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("slika.jpg", c.getString(c.getColumnIndexOrThrow("_display_name")));
            assertEquals(5, c.getLong(c.getColumnIndexOrThrow("_size")));
        }
        assertEquals("image/jpeg", cr.getType(adresa));
        // Only the provider's own address is served; any other path fails as if the file were
        // missing.
        assertThrows(FileNotFoundException.class,
                () -> cr.openInputStream(Uri.parse("content://com.lornerex.app.kamera/druga.jpg")));
    }
}
