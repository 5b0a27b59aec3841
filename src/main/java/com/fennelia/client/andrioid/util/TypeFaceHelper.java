/*
 * Loads custom font files from the app's "fonts/" asset folder on demand and caches each in its
 * own static field. Every later request for the same file name returns the same Typeface object.
 * Callers pass one of the public file-name constants, which double as the lookup keys.
 */
package com.fennelia.client.andrioid.util;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFaceHelper {

    /**
     * Prefixed to each file name, so AVENIR_LIGHT loads the asset "fonts/Avenir-Light.ttf".
     */
    private static final String PATH = "fonts/";

    public static final String PROXIMANOVA_REGULAR = "ProximaNova-Regular.otf";
    private static Typeface proximanovaRegular;

    public static final String PROXIMANOVA_LIGHT = "ProximaNova-Light.otf";
    private static Typeface proximanovaLight;

    public static final String PROXIMANOVA_SEMIBOLD = "ProximaNova-Semibold.otf";
    private static Typeface proximanovaSemibold;

    public static final String PROXIMANOVA_REGULAR_ITALIC = "ProximaNova-RegularItalic.otf";
    private static Typeface proximanovaRegularItalic;

    public static final String PROXIMANOVA_BOLD = "ProximaNova-Bold.otf";
    private static Typeface proximanovaBold;

    public static final String AVENIR_REGULAR = "Avenir-Medium.ttf";
    private static Typeface avenirRegular;

    public static final String AVENIR_LIGHT = "Avenir-Light.ttf";
    private static Typeface avenirLight;

    public static final String HELVETICA_THIN = "HelveticaNeue-Thin.otf";
    private static Typeface helveticaThin;

    /**
     * Compares the requested name with each constant in turn using exact, case-sensitive equals.
     * The constant is on the left, so a null name matches nothing rather than throwing.
     */
    public static Typeface getTypeface(final Context context, final String typeface) {
        // Stays null for any name that is not one of the eight constants, and that null is
        // returned to the caller.
        Typeface typefaceToReturn = null;
        if (PROXIMANOVA_REGULAR.equals(typeface)) {
            // The font is created only on the first request for it; later calls reuse the cached
            // object, so the context matters only for that first load.
            if (proximanovaRegular == null)
                proximanovaRegular = Typeface.createFromAsset(context.getAssets(), PATH
                        + PROXIMANOVA_REGULAR);
            typefaceToReturn = proximanovaRegular;
        } else if (PROXIMANOVA_LIGHT.equals(typeface)) {
            if (proximanovaLight == null)
                proximanovaLight = Typeface.createFromAsset(context.getAssets(), PATH
                        + PROXIMANOVA_LIGHT);
            typefaceToReturn = proximanovaLight;
        } else if (PROXIMANOVA_SEMIBOLD.equals(typeface)) {
            if (proximanovaSemibold == null)
                proximanovaSemibold = Typeface.createFromAsset(context.getAssets(), PATH
                        + PROXIMANOVA_SEMIBOLD);
            typefaceToReturn = proximanovaSemibold;
        } else if (PROXIMANOVA_REGULAR_ITALIC.equals(typeface)) {
            if (proximanovaRegularItalic == null)
                proximanovaRegularItalic = Typeface.createFromAsset(context.getAssets(), PATH
                        + PROXIMANOVA_REGULAR_ITALIC);
            typefaceToReturn = proximanovaRegularItalic;
        } else if (PROXIMANOVA_BOLD.equals(typeface)) {
            if (proximanovaBold == null)
                proximanovaBold = Typeface.createFromAsset(context.getAssets(), PATH
                        + PROXIMANOVA_BOLD);
            typefaceToReturn = proximanovaBold;
        } else if (AVENIR_REGULAR.equals(typeface)) {
            if (avenirRegular == null)
                avenirRegular = Typeface.createFromAsset(context.getAssets(), PATH
                        + AVENIR_REGULAR);
            typefaceToReturn = avenirRegular;
        } else if (AVENIR_LIGHT.equals(typeface)) {
            if (avenirLight == null)
                avenirLight = Typeface.createFromAsset(context.getAssets(), PATH
                        + AVENIR_LIGHT);
            typefaceToReturn = avenirLight;
        }else if (HELVETICA_THIN.equals(typeface)) {
            if (helveticaThin == null)
                helveticaThin = Typeface.createFromAsset(context.getAssets(), PATH
                        + HELVETICA_THIN);
            typefaceToReturn = helveticaThin;
        }


        return typefaceToReturn;
    }

}
