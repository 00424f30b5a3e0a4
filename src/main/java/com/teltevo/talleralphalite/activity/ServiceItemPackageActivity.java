/*
 * Shows the name of the ReviewPackage passed in the Intent as both the toolbar title and the
 * tv_name text. With no extras or no package, the screen keeps its layout defaults.
 */
package com.teltevo.talleralphalite.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.model.review.ReviewPackage;

/** Shows the ReviewPackage handed in as "item". */
public class ServiceItemPackageActivity extends AppCompatActivity {
    private TextView tv_name;
    private ReviewPackage reviewPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_item_package);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_name = findViewById(R.id.tv_name);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            reviewPackage = (ReviewPackage) extras.getSerializable("item");
        }
        // A missing package is tolerated here, unlike AddClientActivity, which closes itself; the
        // title and text are then left unchanged.
        if (reviewPackage != null) {
            getSupportActionBar().setTitle(reviewPackage.getName());
            tv_name.setText(reviewPackage.getName());
        }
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
