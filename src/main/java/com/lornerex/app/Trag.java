package com.lornerex.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pomocna klasa za dnevnik i zapis padova u internoj memoriji aplikacije.
 */
final class Trag {

    /** Redovni dnevnik. */
    static final String FILE_TRAG = "trag.txt";

    /** Zapis zadnjeg pada. */
    static final String FILE_PAD = "pad.txt";

    /** Preko ove velicine dnevnik se brise i pocinje ispocetka. */
    private static final int MAX_BYTES = 32 * 1024;

    /** Skripta koja vraca stanje stranice kao JSON tekst. */
    static final String STANJE_JS = "(function(){try{var d=document,h=d.documentElement,vs=[].slice.call(d.querySelectorAll('video')),pl=0;vs.forEach(function(v){if(!v.paused)pl++;});var ls=false;try{localStorage.setItem('_p','1');localStorage.removeItem('_p');ls=true;}catch(e){}return JSON.stringify({ready:h.getAttribute('data-ready'),cls:String(h.className||'').slice(0,60),title:d.title,videos:vs.length,playing:pl,failed:d.querySelectorAll('.failed').length,w:innerWidth,h:innerHeight,text:(d.body?d.body.innerText.length:-1),bt:!!window.BT,nat:!!window.BTNative,secure:!!window.isSecureContext,ls:ls,idb:!!window.indexedDB,chrome:(navigator.userAgent.match(/Chrome\\/[0-9.]+/)||[''])[0]});}catch(e){return 'ERR '+e;}})()";

    private Trag() { }

    /** Skida navodnike i escape-ove s JS string vrijednosti. */
    static String jsVrijednost(String v) {
        if (v == null) return "null";
        // Quotes are stripped only when they are at both ends, and only \" and \\ are unescaped,
        // in that order. For example, "a\"b" becomes a"b, while a lone " (length 1) comes back
        // unchanged.
        return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")
                ? v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\") : v;
    }

    static File fajl(Context ctx, String ime) {
        return new File(ctx.getFilesDir(), ime);
    }

    /** Ime procesa iza dvotacke, "glavni" za glavni proces, "?" ako se ne zna. */
    static String proces() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                String p = Application.getProcessName();
                if (p != null) {
                    int dvotacka = p.indexOf(':');
                    // For example, "com.lornerex.app:dijag" gives "dijag", and a name without a
                    // colon means the main process.
                    return dvotacka >= 0 ? p.substring(dvotacka + 1) : "glavni";
                }
            } catch (Throwable ignore) { }
        }
        return "?";
    }

    /** Dodaje red u dnevnik u obliku "vrijeme [proces] poruka". */
    static synchronized void dodaj(Context ctx, String msg) {
        Log.i("BTTrag", msg);
        try {
            File f = fajl(ctx, FILE_TRAG);
            // The whole log is dropped once it passes 32 KiB, so it stays at most 32 KiB plus one
            // line. A missing file has length 0 and is simply created.
            if (f.length() > MAX_BYTES) f.delete();

            String vrstica = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " [" + proces() + "] " + msg + "\n";
            try (FileOutputStream os = new FileOutputStream(f, /* append= */ true)) {
                os.write(vrstica.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable ignore) { }
    }

    /** Zapisuje pad (vrijeme, proces, nit i stack trace) preko prethodnog. */
    static synchronized void spremiPad(Context ctx, Thread nit, Throwable e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            pw.println("vrijeme: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new Date()));
            pw.println("proces: " + proces() + ", nit: " + (nit == null ? "?" : nit.getName()));
            e.printStackTrace(pw);
            pw.flush();
            // With append set to false, only the latest crash is kept.
            try (FileOutputStream os = new FileOutputStream(fajl(ctx, FILE_PAD), false)) {
                os.write(sw.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable ignore) { }
    }

    /** Cita fajl. Nema fajla? Vraca prazan tekst. */
    static synchronized String procitaj(Context ctx, String ime) {
        try {
            File f = fajl(ctx, ime);
            // A missing file yields "", which zadnjiRedovi passes through unchanged.
            if (!f.exists()) return "";
            try (FileInputStream is = new FileInputStream(f)) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = is.read(b)) > 0) os.write(b, 0, n);
                return new String(os.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Throwable e) {
            // Errors come back as text instead of an exception, so callers can show them in place
            // of the content.
            return "(ne mogu pročitati: " + e + ")";
        }
    }

    /** Zadnjih n redova teksta. */
    static String zadnjiRedovi(String sadrzaj, int n) {
        // Without this check, split would yield one empty line and the method would return "\n".
        if (sadrzaj.isEmpty()) return sadrzaj;
        String[] r = sadrzaj.split("\n");
        // An n larger than the line count gives the whole text, and n <= 0 gives an empty string.
        // Every line, including the last, ends with '\n'.
        int od = Math.max(0, r.length - n);
        StringBuilder sb = new StringBuilder();
        for (int i = od; i < r.length; i++) sb.append(r[i]).append('\n');
        return sb.toString();
    }

    /** Brise dnevnik i zapis pada. */
    static synchronized void obrisi(Context ctx) {
        fajl(ctx, FILE_TRAG).delete();
        fajl(ctx, FILE_PAD).delete();
    }
}
