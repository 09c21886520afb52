/*
 * Supplies the intro screen's slide strings from resources, resolving them through the application
 * context each time a list is asked for. The two page addresses are kept in mutable static fields.
 */
package ir.velsavan.iptv;

import android.content.Context;

import java.util.ArrayList;

import app.melvavio.main.R;

/**
 * What the intro screen shows before login: one title and one text for each slide, in slide order,
 * and the addresses of the terms and privacy pages its terms line links to.
 */
public final class IntroData {

    public static String termsUrl = "https://melvavio.example/terms";
    public static String privacyUrl = "https://melvavio.example/privacy";

    /**
     * Index i of TITLES and of TEXTS is slide i, so both arrays must keep the same length and
     * order.
     */
    private static final int[] TITLES = {R.string.introTitle1, R.string.introTitle2, R.string.introTitle3};
    private static final int[] TEXTS = {R.string.introText1, R.string.introText2, R.string.introText3};

    private IntroData() {
    }

    /** How many slides there are; both lists below have this length. */
    public static int getSlideCount() {
        return TITLES.length;
    }

    public static ArrayList<String> getTitles() {
        return load(TITLES);
    }

    public static ArrayList<String> getTexts() {
        return load(TEXTS);
    }

    /**
     * Builds a new list on every call, with one entry per id in order; it needs
     * ApplicationLoader.applicationContext to be set.
     */
    private static ArrayList<String> load(int[] ids) {
        Context context = ApplicationLoader.applicationContext;
        ArrayList<String> list = new ArrayList<>(ids.length);
        for (int id : ids) {
            list.add(context.getString(id));
        }
        return list;
    }
}
