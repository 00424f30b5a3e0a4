/*
 * Shows the plan price and, when the pay button is tapped, charges it through BillingStandIn.pay
 * and writes the outcome into tv_result. The amount is kept only in PLAN_AMOUNT, which is used for
 * both the displayed text and the charge, so the two cannot differ.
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

import billing.BillingStandIn;

/** Buys the plan through the billing stand-in and says on screen whether it was paid. */
public class PayPalActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Passed as a double into the paypal_plan format string, so that string needs a floating-point
     * placeholder after the one for the app name.
     */
    private static final double PLAN_AMOUNT = 9.99;
    private TextView tv_plan;
    private Button btn_pay;
    private TextView tv_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_plan = findViewById(R.id.tv_plan);
        btn_pay = findViewById(R.id.btn_pay);
        tv_result = findViewById(R.id.tv_result);
        tv_plan.setText(String.format(getString(R.string.paypal_plan), getString(R.string.app_name), PLAN_AMOUNT));
        btn_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pay) {
            // The boolean returned by pay alone picks the message. Nothing is stored, so a second
            // tap calls pay again.
            boolean paid = BillingStandIn.pay(getString(R.string.app_name), PLAN_AMOUNT);
            tv_result.setText(paid ? R.string.payment_completed : R.string.payment_not_completed);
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
