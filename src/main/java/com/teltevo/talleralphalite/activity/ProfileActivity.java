/*
 * Shows the name and email of the user stored in GlobalContext, and opens DialogChangePassword
 * from its button. When no user is stored, both fields keep their layout text.
 */
package com.teltevo.talleralphalite.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.dialog.user.DialogChangePassword;
import com.teltevo.talleralphalite.model.company.User;

/** The signed-in user, with a button that opens DialogChangePassword. */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_name;
    private TextView tv_email;
    private Button btn_change_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_name = findViewById(R.id.tv_name);
        tv_email = findViewById(R.id.tv_email);
        btn_change_password = findViewById(R.id.btn_change_password);
        btn_change_password.setOnClickListener(this);
        // GlobalContext is read only in onCreate, so the shown values are not refreshed while the
        // screen stays open.
        User user = GlobalContext.getInstance().getCurrentUser();
        if (user != null) {
            tv_name.setText(user.getName());
            tv_email.setText(user.getEmail());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change_password) {
            DialogChangePassword.newInstance().show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Public wrapper around finish, so code outside this class that holds the activity can close
     * it.
     */
    public void finishActivity() {
        finish();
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
