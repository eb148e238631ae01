/*
 * A settings screen whose spinner position is stored under "section_start" in the "mysettings"
 * preferences, which MainActivity reads on a fresh start to choose its section. onResume loads the
 * spinner from the preference, defaulting to 0, and onPause writes it back, so the choice is saved
 * whenever the screen leaves the foreground.
 */
package ru.galrivo.medcalc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class OptionsActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing here closes the screen on the toolbar's up arrow, and onPause then stores the
        // selection.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        Toolbar toolbar = findViewById(R.id.toolbarOtions);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences prefs = this.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Spinner spinner = findViewById(R.id.spnOptionsSections);
        editor.putInt("section_start", spinner.getSelectedItemPosition());
        // apply writes asynchronously, but the in-memory preferences already hold the new value
        // for MainActivity to read.
        editor.apply();
        // Sets the animation used as this screen goes away.
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = this.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        Spinner spinner = findViewById(R.id.spnOptionsSections);
        spinner.setSelection(prefs.getInt("section_start", 0));
    }

}
