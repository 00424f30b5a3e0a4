/*
 * Shows a fixed help text, formatted with the app name, in a screen whose up button closes it.
 */
package com.teltevo.talleralphalite.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.talleralphalite.R;

/** A help text about subscribing, the demo roles and the licence. */
public class HelpUserActivity extends AppCompatActivity {
    private TextView tv_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_user);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_help = findViewById(R.id.tv_help);
        // The app name fills the format placeholder in help_user_text, so the text matches the app
        // label.
        tv_help.setText(String.format(getString(R.string.help_user_text), getString(R.string.app_name)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
