/*
 * Each page supplies only its title. Page, once attached, builds a LegalDocumentFragment through
 * newInstance with that title and copies its arguments onto itself, so the subclasses can be
 * created with no arguments and still end up with the arguments newInstance sets.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;

import com.velderen.NuCash.NL.R;

/**
 * The home menu's legal pages: each is LegalDocumentFragment opened with its screen title, as
 * LegalDocumentFragment.newInstance(title) opens it.
 */
public class LegalPages {

    abstract static class Page extends LegalDocumentFragment {
        abstract String screenTitle(Context context);

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Runs after super.onAttach, once a context is at hand for getString; it replaces any
            // arguments set before.
            setArguments(LegalDocumentFragment.newInstance(screenTitle(context)).getArguments());
        }
    }

    public static class Terms extends Page {
        String screenTitle(Context context) {
            return context.getString(R.string.TERMS_CONDITIONS_SCREEN_TITLE);
        }
    }

    public static class Privacy extends Page {
        String screenTitle(Context context) {
            return context.getString(R.string.PRIVACY_SCREEN_TITLE);
        }
    }

    public static class Disclaimer extends Page {
        String screenTitle(Context context) {
            return context.getString(R.string.DISCLAIMER_SCREEN_TITLE);
        }
    }

    public static class Impressum extends Page {
        String screenTitle(Context context) {
            // A fixed string, the same in every language.
            return "Impressum";
        }
    }
}
