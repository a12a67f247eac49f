/*
 * Stand-in for the consent dialog library's settings, which no registry serves: it holds the
 * values given to the setters, which the library names a, b, c, d and e.
 */
package com.michaelflisar.gdprdialog;

import android.content.Context;

import unnamed.GdprTheme;

public class GDPRSetup {

    public final Context context;
    public String url;
    public GdprTheme theme;
    public boolean a, b, c, d, e;

    public GDPRSetup(Context context) {
        this.context = context;
    }

    public void a(String url) {
        this.url = url;
    }

    public void a(boolean value) {
        a = value;
    }

    public void a(GdprTheme theme) {
        this.theme = theme;
    }

    public void b(boolean value) {
        b = value;
    }

    public void c(boolean value) {
        c = value;
    }

    public void d(boolean value) {
        d = value;
    }

    public void e(boolean value) {
        e = value;
    }
}
