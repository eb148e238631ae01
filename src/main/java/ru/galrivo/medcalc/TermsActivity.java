/*
 * Shows terms text stored as an HTML string resource. The text is parsed and set in onStart, so it
 * is refreshed each time the screen becomes visible. The toolbar's up arrow finishes the activity,
 * and onPause sets the exit animation.
 */
package ru.galrivo.medcalc;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class TermsActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        Toolbar toolbar = findViewById(R.id.toolbarOtions);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TextView txtTerms = findViewById(R.id.txtTerms);
        // Html.fromHtml turns the resource's markup into styled text for the TextView.
        txtTerms.setText(Html.fromHtml(getString(R.string.terms_text)));
    }
}
