/*
 * Launches the app the way a launcher would and prints every text on its first screen. The class
 * of the launch activity is taken from the intent the manifest resolves, and the view tree is
 * walked depth-first from the decor view.
 */
package com.lornerex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Primjer, ne test: pokrece aplikaciju kao launcher i ispisuje tekst njenog ekrana. */
@RunWith(RobolectricTestRunner.class)
public class Primjer {

    @Test
    public void pokreni() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ispisi(Robolectric.buildActivity(Class.forName(start.getComponent().getClassName())
                .asSubclass(Activity.class), start).setup().get().getWindow().getDecorView());
    }

    static void ispisi(View v) {
        // Buttons are TextViews too, so their labels are printed as well.
        if (v instanceof TextView) System.out.println(((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ispisi(((ViewGroup) v).getChildAt(i));
        }
    }
}
