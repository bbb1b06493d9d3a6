package com.lornerex.app;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import java.io.File;

/**
 * Application klasa LorneRex-a.
 *
 * Pokrece se prije bilo koje komponente u svakom procesu, pa se ovdje biljezi
 * pokretanje procesa i postavlja hvatac padova.
 */
public class BalkanApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            String proc = Trag.proces();

            // Dijagnosticki proces dobija svoj WebView direktorij podataka.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && "dijag".equals(proc)) {
                // Android 9 and later forbid two processes sharing one WebView data directory, so
                // the suffix must be set before this process uses any WebView.
                try { WebView.setDataDirectorySuffix("dijag"); } catch (Throwable ignore) {}
            }

            Trag.dodaj(this, "proces pokrenut");

            // Hvatac padova: zapisuje pad, otvara dijagnostiku pa predaje starom hvatacu.
            final Thread.UncaughtExceptionHandler stari = Thread.getDefaultUncaughtExceptionHandler();

            Thread.setDefaultUncaughtExceptionHandler((nit, e) -> {
                try {
                    // Vrijeme prethodnog pada, da se dijagnostika ne otvara u krug.
                    File padFajl = Trag.fajl(this, Trag.FILE_PAD);
                    // This is read before spremiPad rewrites the file, or the age would always be
                    // near zero. A value of 0 means no earlier crash, so the first crash always
                    // opens diagnostics.
                    long staro = padFajl.exists() ? padFajl.lastModified() : 0;

                    Trag.spremiPad(this, nit, e);
                    Trag.dodaj(this, "PAD: " + e);

                    if (!"dijag".equals(proc)
                            && System.currentTimeMillis() - staro > 20_000L) {
                        Intent i = new Intent(this, DiagActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("pad", true);
                        startActivity(i);
                    }
                } catch (Throwable ignore) {
                }
                // Passing the crash on to the previous handler lets the platform end the process
                // as usual.
                if (stari != null) stari.uncaughtException(nit, e);
            });

        } catch (Throwable t) {
        }
    }
}
