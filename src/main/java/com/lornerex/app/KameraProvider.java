package com.lornerex.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Daje kameri jedan fajl u kesu u koji zapisuje sliku punom rezolucijom.
 */
public class KameraProvider extends ContentProvider {

    static final String IME = "slika.jpg";

    /** Fajl koji kamera zapisuje. Provider ga samo "predaje" dalje. */
    static File fajl(Context ctx) {
        // Called on every open and query so the folder exists first; if it already exists, mkdirs
        // does nothing.
        File d = new File(ctx.getCacheDir(), "kamera");
        //noinspection ResultOfMethodCallIgnored
        d.mkdirs();
        return new File(d, IME);
    }

    /** content:// adresa na koju kamera zapisuje. */
    static Uri adresa(Context ctx) {
        return Uri.parse("content://" + ctx.getPackageName() + ".kamera/" + IME);
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any name other than slika.jpg is refused, so only the one file can be opened.
        if (!IME.equals(uri.getLastPathSegment())) {
            throw new FileNotFoundException(uri.toString());
        }
        // Any mode containing "w", such as "w" or "rwt", creates and truncates the file so no
        // bytes of an earlier picture remain.
        int modovi = mode.contains("w")
                ? ParcelFileDescriptor.MODE_READ_WRITE
                        | ParcelFileDescriptor.MODE_CREATE
                        | ParcelFileDescriptor.MODE_TRUNCATE
                : ParcelFileDescriptor.MODE_READ_ONLY;
        return ParcelFileDescriptor.open(fajl(getContext()), modovi);
    }

    @Override public String getType(Uri uri) { return "image/jpeg"; }

    @Override
    public Cursor query(Uri uri, String[] p, String s, String[] sa, String so) {
        MatrixCursor c = new MatrixCursor(new String[]{"_display_name", "_size"});
        // The size is 0 while the file does not exist yet.
        c.addRow(new Object[]{IME, fajl(getContext()).length()});
        return c;
    }

    @Override public int delete(Uri uri, String s, String[] sa) { return 0; }
    @Override public Uri insert(Uri uri, ContentValues cv) { return null; }
    @Override public int update(Uri uri, ContentValues cv, String s, String[] sa) { return 0; }
}
