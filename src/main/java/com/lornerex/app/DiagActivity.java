package com.lornerex.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Dijagnosticki ekran: zadnji pad, kraj dnevnika i stanje WebView-a.
 *
 * Radi u procesu ":dijag", pa ga hvatac padova otvara i kad glavni proces padne.
 */
public class DiagActivity extends Activity {

    /** Koliko zadnjih redova dnevnika se pokazuje. */
    static final int REDOVA = 200;

    TextView izvjestaj;
    TextView stanje;
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button obrisi = new Button(this);
        obrisi.setText("Obriši");
        obrisi.setOnClickListener(v -> {
            Trag.obrisi(this);
            prikazi();
        });
        stanje = new TextView(this);
        izvjestaj = new TextView(this);
        izvjestaj.setTextIsSelectable(true);

        // Once the blank page has loaded, the page is asked for its state.
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView w, String url) {
                w.evaluateJavascript(Trag.STANJE_JS,
                        v -> stanje.setText("WebView: " + Trag.jsVrijednost(v)));
            }
        });

        LinearLayout lista = new LinearLayout(this);
        lista.setOrientation(LinearLayout.VERTICAL);
        lista.addView(obrisi);
        lista.addView(stanje);
        lista.addView(izvjestaj);
        lista.addView(web);
        ScrollView skrol = new ScrollView(this);
        skrol.addView(lista);
        setContentView(skrol);

        prikazi();
        web.loadUrl("about:blank");
    }

    /** Pokazuje zapis pada i zadnje redove dnevnika onako kako su procitani. */
    void prikazi() {
        String pad = getIntent().getBooleanExtra("pad", false) ? "Aplikacija je pala.\n\n" : "";
        izvjestaj.setText(pad
                + "Zadnji pad:\n" + Trag.procitaj(this, Trag.FILE_PAD)
                + "\nDnevnik:\n" + Trag.zadnjiRedovi(Trag.procitaj(this, Trag.FILE_TRAG), REDOVA));
    }
}
