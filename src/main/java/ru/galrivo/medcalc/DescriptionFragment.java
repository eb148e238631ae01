/*
 * Shows a static HTML description page in a WebView, picking the English or the default page from
 * the device language each time the fragment resumes. A description string is kept in the saved
 * instance state under "descript" across recreation.
 */
package ru.galrivo.medcalc;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Locale;

import ru.galrivo.BaseFragment;

public class DescriptionFragment extends BaseFragment {

    private String description = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            description = savedInstanceState.getString("descript");
        }
        return inflater.inflate(R.layout.fragment_description, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("descript", description);
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // The transparent background lets the fragment's own background show through the page.
            WebView webView = view.findViewById(R.id.txtDescription);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // Only the language code "en" selects res_en.html; every other language, such as "ru"
            // or "de", gets res.html.
            webView.loadUrl("en".equals(Locale.getDefault().getLanguage()) ? "file:///android_asset/res_en.html" : "file:///android_asset/res.html");
        }
    }
}
