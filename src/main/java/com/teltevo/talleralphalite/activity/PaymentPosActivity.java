/*
 * Collects payment for a repair order, a point-of-sale invoice, or one or all of a client's
 * credits, and returns the result to the calling activity. The caller's OPTION extra picks the
 * mode, and setControlsValues, setValuesPos or setValuesCredit fill total and the starting
 * amounts. Switches then choose counted or credit payment and which payment methods are used. An
 * on-screen keypad writes into whichever amount or reference field was chosen last, and each
 * amount keypress recomputes amount_payment and refund from the four method fields. The final
 * button validates these values, shows a progress dialog and sends one Retrofit request, and
 * invoice modes may first send the user to pick or update a client. On success the activity sets
 * RESULT_OK with the new invoice id or the credit data and finishes.
 */
package com.teltevo.talleralphalite.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.callback.order.OnGetOrderState;
import com.teltevo.talleralphalite.config.Config;
import com.teltevo.talleralphalite.model.client.Client;
import com.teltevo.talleralphalite.model.credit.Credit;
import com.teltevo.talleralphalite.model.currency.Currency;
import com.teltevo.talleralphalite.model.invoice.EconomicActivityCode;
import com.teltevo.talleralphalite.model.invoice.Invoice;
import com.teltevo.talleralphalite.model.order.RepairOrder;
import com.teltevo.talleralphalite.utility.PatternFormatUtility;
import com.teltevo.talleralphalite.utility.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for clicks, switch changes, the date picker and order-state results, so
 * each handler below dispatches on the view id.
 */
public class PaymentPosActivity extends AppCompatActivity implements View.OnClickListener, SwitchCompat.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener, OnGetOrderState {

    /**
     * sw_counted and sw_credit are kept opposite to each other, as are sw_electronic_bill and
     * sw_electronic_ticket. The four method switches (cash, card, transfer, check) can be
     * combined.
     */
    private SwitchCompat sw_counted, sw_credit, sw_cash, sw_card, sw_wire_transfer, sw_check, sw_electronic_bill, sw_electronic_ticket, sw_feedback;
    /**
     * The amount and reference fields get their text from the keypad through txt_amount_payment.
     * Once edited, an amount field holds the currency symbol followed by digits.
     */
    private TextView tv_payment_type, txt_amount_payment_total, tv_amount_refund, txt_amount_cash, txt_amount_card, txt_reference_number_card, txt_amount_transfer, txt_reference_number_transfer,
            txt_amount_check, txt_reference_number_check, tv_client_name, tv_cash_name, tv_client_email, tv_total_credit, tv_total;
    /**
     * A method's layout is shown while its switch is on. Card, transfer and check start hidden,
     * and lay_end_credit is shown only for credit payment.
     */
    private LinearLayout lay_end_credit, ly_card, ly_transfer, ly_check, ly_cash, ly_container_activity_code;
    private EditText txt_end_credit;
    /**
     * Starts as the current time. It is the date picker's starting value and is sent as the credit
     * end date.
     */
    private Date date;
    /**
     * total is the amount due and amount_payment is the sum of the four method amounts. refund is
     * amount_payment minus total, so it is negative while underpaid. subtotal and discount are set
     * only in order mode.
     */
    private Double total, amount_payment, refund, subtotal, discount, total_tax;
    /**
     * Keypad target: the amount or reference field that was tapped or switched on most recently.
     */
    private TextView txt_amount_payment;
    private Button btn_do_invoice;
    /**
     * Copied from the order in setControlsValues and written back unchanged in doInvoiceApi.
     */
    private byte get_all_product;
    private Invoice invoice;
    private Credit credit;
    private ProgressDialog pd_dialog;
    private RepairOrder order;
    /**
     * payment_type is 1 for counted payment and 2 for credit. option picks the mode: 9 invoices an
     * order, 10 a POS invoice, 11 pays one credit by id, and 12 pays using the credit's company,
     * client and currency instead of its id.
     */
    private int payment_type, option;
    private ArrayList<EconomicActivityCode> itemsEconomicActivityCode;
    private ArrayAdapter<EconomicActivityCode> adapterEconomicActivityCode;
    /**
     * Stays 0 until setActivityCode finds a principal code or the user picks one. It is sent with
     * both kinds of invoice.
     */
    private int economic_activity_code_id;
    private BetterSpinner sp_activity_code;
    private TextInputLayout til_activity_code;
    private ProgressWheel pw_loading_activity_code;
    private CardView cv_electronic_bill, cv_payment_type ;
    /**
     * True while the keypad target is a reference number. A reference is appended raw and does not
     * change the totals.
     */
    private Boolean isReferenceNumber;

    /**
     * Reads the mode and the object to pay from the extras, binds the views, wires every control
     * to this activity, then fills values for the chosen mode. An unknown option leaves total and
     * the amounts unfilled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        economic_activity_code_id=0;
        itemsEconomicActivityCode = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();

        if (bundle != null){
            // A missing OPTION defaults to 0, which matches no mode in the switch below.
            option = bundle.getInt("OPTION", 0);
            invoice = (Invoice)bundle.getSerializable("item");
            order = (RepairOrder) bundle.getSerializable("order");
            credit = (Credit) bundle.getSerializable("credit");
        }
        date = Calendar.getInstance().getTime();

        // A fresh start begins as counted payment.
        if (savedInstanceState == null)
            payment_type = 1;
        else
            payment_type = savedInstanceState.getInt("payment_type");
        isReferenceNumber = false;
        sw_counted = findViewById(R.id.sw_counted);
        sw_credit = findViewById(R.id.sw_credit);
        sw_cash = findViewById(R.id.sw_cash);
        sw_card = findViewById(R.id.sw_card);
        sw_wire_transfer = findViewById(R.id.sw_wire_transfer);
        sw_check = findViewById(R.id.sw_check);
        sw_electronic_bill = findViewById(R.id.sw_electronic_bill);
        sw_electronic_ticket = findViewById(R.id.sw_electronic_ticket);
        tv_payment_type = findViewById(R.id.tv_payment_type);
        txt_amount_payment_total = findViewById(R.id.txt_amount_payment_total);
        tv_amount_refund = findViewById(R.id.tv_amount_refund);
        txt_amount_cash = findViewById(R.id.txt_amount_cash);
        txt_amount_card = findViewById(R.id.txt_amount_card);
        txt_reference_number_card = findViewById(R.id.txt_reference_number_card);
        txt_amount_transfer = findViewById(R.id.txt_amount_transfer);
        txt_reference_number_transfer = findViewById(R.id.txt_reference_number_transfer);
        txt_amount_check = findViewById(R.id.txt_amount_check);
        txt_reference_number_check = findViewById(R.id.txt_reference_number_check);
        tv_total_credit = findViewById(R.id.tv_total_credit);
        tv_total = findViewById(R.id.tv_total);
        txt_end_credit = findViewById(R.id.txt_end_credit);
        lay_end_credit = findViewById(R.id.lay_end_credit);

        cv_electronic_bill = findViewById(R.id.cv_electronic_bill);
        cv_payment_type = findViewById(R.id.cv_payment_type);

        ly_card = findViewById(R.id.ly_card);
        ly_transfer = findViewById(R.id.ly_transfer);
        ly_check = findViewById(R.id.ly_check);
        ly_cash = findViewById(R.id.ly_cash);



        // The cash layout stays visible because cash is the default method.
        ly_card.setVisibility(View.GONE);
        ly_transfer.setVisibility(View.GONE);
        ly_check.setVisibility(View.GONE);

        tv_client_name = findViewById(R.id.tv_client_name);
        tv_client_email = findViewById(R.id.tv_client_email);
        tv_cash_name = findViewById(R.id.tv_cash_name);

        ly_container_activity_code = findViewById(R.id.ly_container_activity_code);
        til_activity_code = findViewById(R.id.til_activity_code);
        sp_activity_code = findViewById(R.id.sp_activity_code);
        pw_loading_activity_code = findViewById(R.id.pw_loading_activity_code);

        sw_feedback = findViewById(R.id.sw_feedback);
        sw_counted.setOnCheckedChangeListener(this);
        sw_credit.setOnCheckedChangeListener(this);

        sw_card.setOnCheckedChangeListener(this);
        sw_cash.setOnCheckedChangeListener(this);
        sw_wire_transfer.setOnCheckedChangeListener(this);
        sw_check.setOnCheckedChangeListener(this);

        sw_electronic_bill.setOnCheckedChangeListener(this);
        sw_electronic_ticket.setOnCheckedChangeListener(this);


        // If this changes the switch, it runs setPaymentMethodCash, which makes the cash field the
        // keypad target before any key is pressed.
        sw_cash.setChecked(true);
        sw_feedback.setOnClickListener(this);
        sw_feedback.setChecked(false);
        // Feedback is offered only for order invoices, where setControlsValues makes it visible.
        sw_feedback.setVisibility(View.GONE);

        // The mode setters check sw_counted or sw_credit, which fires setPaymentTypeCounted or
        // setPaymentTypeCredit. Those compute refund from amount_payment and total, so each setter
        // assigns both values before touching the switches.
        switch (option){
            case 9:
                setControlsValues();
                break;
            case 10:
                setValuesPos();
                break;
            case 11:
            case 12:
                setValuesCredit();
                break;
            default:
                break;
        }

        Button btn_0 = findViewById(R.id.btn_0);
        Button btn_1 = findViewById(R.id.btn_1);
        Button btn_2 = findViewById(R.id.btn_2);
        Button btn_3 = findViewById(R.id.btn_3);
        Button btn_4 = findViewById(R.id.btn_4);
        Button btn_5 = findViewById(R.id.btn_5);
        Button btn_6 = findViewById(R.id.btn_6);
        Button btn_7 = findViewById(R.id.btn_7);
        Button btn_8 = findViewById(R.id.btn_8);
        Button btn_9 = findViewById(R.id.btn_9);
        Button btn_00 = findViewById(R.id.btn_00);
        ImageButton ibtn_x = findViewById(R.id.ibtn_x);
        Button btn_c = findViewById(R.id.btn_c);
        Button btn_point = findViewById(R.id.btn_point);

        btn_0.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);
        btn_00.setOnClickListener(this);
        ibtn_x.setOnClickListener(this);
        btn_c.setOnClickListener(this);
        btn_point.setOnClickListener(this);
        txt_end_credit.setOnClickListener(this);

        txt_amount_cash.setOnClickListener(this);
        txt_amount_card.setOnClickListener(this);
        txt_reference_number_card.setOnClickListener(this);
        txt_amount_transfer.setOnClickListener(this);
        txt_reference_number_transfer.setOnClickListener(this);
        txt_amount_check.setOnClickListener(this);
        txt_reference_number_check.setOnClickListener(this);

        btn_do_invoice = findViewById(R.id.btn_do_invoice);
        btn_do_invoice.setOnClickListener(this);

        // One dialog is shared by the invoice and payment requests, and dismiss() closes it.
        pd_dialog = new ProgressDialog(this);

        if (GlobalContext.getInstance().getCashAdmin() != null)
          tv_cash_name.setText(GlobalContext.getInstance().getCashAdmin().getName());


        // The activity-code picker appears only when the configured country id is 47. The empty
        // list is bound first so the dropdown has an adapter while getEconomicActivityCode loads
        // the real codes into that same list.
        if(47==GlobalContext.getInstance().getSetting().getCountry_id()){
            ly_container_activity_code.setVisibility(View.VISIBLE);
            setActivityCode(itemsEconomicActivityCode);
            getEconomicActivityCode();
        } else {
            ly_container_activity_code.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation cancels: the caller gets RESULT_CANCELED with an empty intent and nothing
        // is sent.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Order mode (option 9). total is the sum of the two rounded order subtotals and the rounded
     * tax, and an exempt client pays no tax. For example, subtotals 50 and 30 with tax 10.4 give
     * 90.4, or 80 for an exempt client. The cash field and payment total start at total, so a
     * counted payment is already complete.
     */
    private void setControlsValues(){
        sw_feedback.setVisibility(View.VISIBLE);
        if (order != null) {

            Double percentage_discount = order.getDiscount()/100;
            Double subtotal_g =  order.getSub_total_g();
            Double subtotal_e =  order.getSub_total_e();

            Double total_tax = order.getTax();

            if(order.getClient() != null) {
                if (order.getClient().isExempt())
                    total_tax = 0d;
            }

            // Each part is rounded on its own before the sum.
            Double total_order = ( PatternFormatUtility.NUMBER_FORMAT_ROUND(subtotal_e) + PatternFormatUtility.NUMBER_FORMAT_ROUND(subtotal_g) + PatternFormatUtility.NUMBER_FORMAT_ROUND(total_tax));
            total = total_order;

            get_all_product = order.getGet_all_product();
            tv_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(total_order));
            txt_amount_payment_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(total_order));
            txt_amount_cash.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(total_order));
            // amount_payment starts equal to total, so refund comes out as 0 when sw_counted is
            // checked below.
            amount_payment = total;
            tv_client_name.setText(order.getBill_to());
            if(!Utility.IS_EMPTY_OR_NULL(order.getClient().getEmail())){
                tv_client_email.setText(order.getClient().getEmail());
                tv_client_email.setVisibility(View.VISIBLE);
            } else {
                tv_client_email.setText("");
                tv_client_email.setVisibility(View.GONE);
            }

            // Stores the tax that may have been zeroed, not the order's own tax; doInvoiceApi
            // sends it.
            this.total_tax = total_tax;
            this.subtotal = PatternFormatUtility.NUMBER_FORMAT_ROUND(order.getSub_total_g()) + PatternFormatUtility.NUMBER_FORMAT_ROUND(order.getSub_total_e());
            // discount is a percentage of the rounded subtotal: a 10 percent order discount on a
            // subtotal of 80 gives 8. It is sent with the order but is not subtracted from total
            // here.
            this.discount = PatternFormatUtility.NUMBER_FORMAT_ROUND(subtotal) * percentage_discount;
            sw_counted.setChecked(true);
            sw_credit.setChecked(false);
            // Electronic-billing controls are hidden when the setting turns it off, but the bill
            // switch still decides the document type sent.
            if(!GlobalContext.getInstance().getSetting().is_electronic_billing())
                cv_electronic_bill.setVisibility(View.GONE);

        }
    }

    /**
     * Credit payment modes (11 and 12). The amount due is the credit's current balance and nothing
     * is entered yet, so refund starts at the full balance. The invoice and payment-type cards are
     * hidden.
     */
    private void setValuesCredit(){

        // The credit's currency replaces the global currency, and nothing here restores it.
        GlobalContext.getInstance().setCurrency(new Currency(credit.getCurrency_id(), credit.getSymbol()));

        refund = credit.getCurrent_credit_balance();
        total = credit.getCurrent_credit_balance();
        amount_payment = 0d;

        tv_client_name.setText(credit.getClient_name());
        tv_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(credit.getCurrent_credit_balance()));
        tv_total_credit.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(credit.getTotal()) );
        tv_amount_refund.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(credit.getCurrent_credit_balance()));
        cv_electronic_bill.setVisibility(View.GONE);
        cv_payment_type.setVisibility(View.GONE);
        tv_total_credit.setVisibility(View.VISIBLE);

        // Relabels the refund figure as the new total. In this mode it shows the balance left: a
        // balance of 100 with 30 entered gives refund -70 and displays 70.
        tv_payment_type.setText(R.string.new_total_amount);

    }

    /**
     * POS mode (option 10). total is subtotal plus tax minus the exonerated amount, and tax is
     * zero for an exempt client. Subtotal 100, tax 13 and exoneration 5 give 108, and the same
     * invoice with an exempt client gives 95.
     */
    private void setValuesPos(){

        if (invoice != null) {

            Double total_tax = invoice.getTotal_tax();

            if (invoice.getClient() != null) {
                if (invoice.getClient().isExempt())
                    total_tax = 0d;
            }

            total = (invoice.getSubtotal()+total_tax)-invoice.getTotal_exonerate();
            tv_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(total));
            txt_amount_payment_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(total));
            txt_amount_cash.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(total));
            amount_payment = total;
            tv_client_name.setText(invoice.getClient().getName());
            if(!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getEmail())){
                tv_client_email.setText(invoice.getClient().getEmail());
                tv_client_email.setVisibility(View.VISIBLE);
            } else {
                tv_client_email.setText("");
                tv_client_email.setVisibility(View.GONE);
            }

            if(!GlobalContext.getInstance().getSetting().is_electronic_billing())
                cv_electronic_bill.setVisibility(View.GONE);

            this.total_tax = total_tax;

            // The invoice's payment type picks the switch: 1 counted, 2 credit. Any other value
            // falls back to counted, so one of the two ends up on.
            sw_counted.setChecked(invoice.getPayment_type_id() == 1);
            sw_credit.setChecked(invoice.getPayment_type_id() == 2);

            if((invoice.getPayment_type_id() != 1) && (invoice.getPayment_type_id() != 2))
                sw_counted.setChecked(true);
        }
    }

    /**
     * Keypad keys edit the current target through inputText. Tapping an amount or reference field
     * makes it the target and sets isReferenceNumber to match. The final button goes to doInvoice
     * in the invoice modes and to doPay in the credit modes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_0:
                inputText("0");
                break;
            case R.id.btn_00:
                inputText("00");
                break;
            case R.id.btn_1:
                inputText("1");
                break;
            case R.id.btn_2:
                inputText("2");
                break;
            case R.id.btn_3:
                inputText("3");
                break;
            case R.id.btn_4:
                inputText("4");
                break;
            case R.id.btn_5:
                inputText("5");
                break;
            case R.id.btn_6:
                inputText("6");
                break;
            case R.id.btn_7:
                inputText("7");
                break;
            case R.id.btn_8:
                inputText("8");
                break;
            case R.id.btn_9:
                inputText("9");
                break;
            case R.id.ibtn_x:
                deleteInput();
                break;
            // Clear empties the target. Then inputText("") puts back only the currency symbol for
            // an amount field and recomputes the totals; a reference field stays empty.
            case R.id.btn_c:
                txt_amount_payment.setText("");
                inputText("");
                break;
            case R.id.btn_point:
                inputText(".");
                break;
            case R.id.btn_do_invoice:
                switch (option){
                    case 9:
                    case 10:
                        doInvoice();
                        break;
                    case 11:
                    case 12:
                        doPay();
                        break;
                }
                break;
            case R.id.txt_end_credit:
                showDateDialog();
                break;
            case R.id.txt_amount_cash:
                isReferenceNumber = false;
                setTxt_amount_payment(txt_amount_cash);
                break;
            case R.id.txt_amount_card:
                isReferenceNumber = false;
                setTxt_amount_payment(txt_amount_card);
                break;
            case R.id.txt_reference_number_card:
                isReferenceNumber = true;
                setTxt_amount_payment(txt_reference_number_card);
                break;
            case R.id.txt_amount_transfer:
                isReferenceNumber = false;
                setTxt_amount_payment(txt_amount_transfer);
                break;
            case R.id.txt_reference_number_transfer:
                isReferenceNumber = true;
                setTxt_amount_payment(txt_reference_number_transfer);
                break;
            case R.id.txt_amount_check:
                isReferenceNumber = false;
                setTxt_amount_payment(txt_amount_check);
                break;
            case R.id.txt_reference_number_check:
                isReferenceNumber = true;
                setTxt_amount_payment(txt_reference_number_check);
                break;
        }
    }

    /**
     * Appends a keypad string to the target. A second decimal point is ignored: with S12.5 in the
     * field, pressing the point key changes nothing. Amount text is rebuilt by getNumberString and
     * the totals are recomputed; reference text is appended as is.
     */
    private void inputText(String str){
        if (txt_amount_payment.getText().toString().replace(Config.getSymbol(), "").contains(".") && str.replace(Config.getSymbol(), "").contains("."))
            return;
        if (isReferenceNumber) {
            txt_amount_payment.setText(getReferenceNumber(txt_amount_payment.getText().toString(), str));
        } else {
            txt_amount_payment.setText(getNumberString(txt_amount_payment.getText().toString(), str));
            getAmountPaymentTotal();
        }
    }

    /**
     * Sums the four method amounts into amount_payment and sets refund to amount_payment minus
     * total; the label shows the absolute value. Unchecking a method clears its field first. With
     * total 100, cash 60 and card 50 give 110 and refund 10; cash 60 alone gives refund -40, shown
     * as 40.
     */
    private void getAmountPaymentTotal(){
        Double amount_payment_cash = Utility.GET_DOUBLE_NUMBER(txt_amount_cash.getText().toString());
        Double amount_payment_card = Utility.GET_DOUBLE_NUMBER(txt_amount_card.getText().toString());
        Double amount_payment_transfer = Utility.GET_DOUBLE_NUMBER(txt_amount_transfer.getText().toString());
        Double amount_payment_check = Utility.GET_DOUBLE_NUMBER(txt_amount_check.getText().toString());

        amount_payment = amount_payment_cash + amount_payment_card + amount_payment_transfer + amount_payment_check;

        txt_amount_payment_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(amount_payment));
        refund = (amount_payment - total);
        tv_amount_refund.setText(PatternFormatUtility.CURRENCY_FORMAT_POS( refund < 0 ?  refund * -1 :  refund));
    }

    private void deleteInput(){
        // Drops the last character, then inputText("") normalises the text again. On an amount
        // with a one-character symbol, removing the last digit leaves only the symbol, and the
        // check below clears it; a reference number has no symbol and keeps what is left.
        if (txt_amount_payment.getText().toString().length() > 0) {
            txt_amount_payment.setText(txt_amount_payment.getText().toString().substring(0, txt_amount_payment.getText().toString().length() - 1));
        }

        inputText("");

        if (!isReferenceNumber && txt_amount_payment.getText().toString().length() == 1)
            txt_amount_payment.setText("");
    }

    /**
     * Validates before any request. Counted payment needs at least one method and an
     * amount_payment of at least total. Credit needs an end date and less than total paid: with
     * total 100, a credit sale with 40 entered passes and one with 100 is refused. Order invoices
     * then check the order state on the server, while POS invoices go straight to validateSale.
     */
    private void doInvoice() {
        if(sw_counted.isChecked()){
            if(!sw_card.isChecked()&&!sw_cash.isChecked()&&!sw_wire_transfer.isChecked()&&!sw_check.isChecked()){
                Snackbar.make(sw_cash, R.string.payment_method_required, Snackbar.LENGTH_SHORT).show();
                return;
            }
        }

        if(payment_type == 1){
            if(amount_payment < total){
                Snackbar.make(sw_counted, R.string.payment_amount_must_be_high_than_total, Snackbar.LENGTH_SHORT).show();
                return;
            }
        }else{
            if(payment_type == 2){

                if (Utility.IS_EMPTY_OR_NULL(txt_end_credit.getText().toString())){
                    Snackbar.make(txt_end_credit, R.string.end_credit_date_required, Snackbar.LENGTH_SHORT).show();
                    return;
                }

                if (total <= amount_payment){
                    Snackbar.make(txt_amount_payment, R.string.amount_payment_cant_be_high_than_amount_paid, Snackbar.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // The dialog cannot be cancelled, so it stays until a response path calls dismiss().
        this.pd_dialog.setTitle(R.string.generating_invoice_title);
        this.pd_dialog.setMessage(getResources().getString(R.string.generating_invoice_message));
        this.pd_dialog.setCancelable(false);
        this.pd_dialog.show();

        switch (option){
            case 9:
                getOrderState();
                break;
            case 10:
                validateSale();
                break;
        }
    }

    /**
     * Credit payment needs at least one method and a recomputed amount_payment above 0.001, so a
     * payment with every amount empty is refused.
     */
    private void doPay() {

        if(!sw_card.isChecked()&&!sw_cash.isChecked()&&!sw_wire_transfer.isChecked()&&!sw_check.isChecked()){
            Snackbar.make(sw_cash, R.string.payment_method_required, Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Recomputed here so the check below and the request use the current field values.
        getAmountPaymentTotal();

        if (amount_payment <= 0.001){
            Snackbar.make(sw_cash, R.string.amount_payment_required, Snackbar.LENGTH_SHORT).show();
            return;
        }

        this.pd_dialog.setTitle(R.string.generating_payment_title);
        this.pd_dialog.setMessage(getResources().getString(R.string.generating_payment_message));
        this.pd_dialog.setCancelable(false);
        this.pd_dialog.show();

        switch (option){
            case 11:
                addSalesCredit();
                break;
            case 12:
                addSalesCreditAll();
                break;
        }
    }

    /**
     * Pays one credit. It sends the credit id, its current balance, the remaining amount, the
     * amount paid, one flag per method (1 on, 0 off), the amounts and references per method, and
     * the cash id. The returned credit goes back through onAddSalesCredit; on errors the activity
     * is logged and stays open.
     */
    private void addSalesCredit(){

        // refund is amount_payment minus the balance, so it is negative while the balance is not
        // covered. Its absolute value is sent: a balance of 100 with 30 paid sends 70.
        refund = refund < 0 ? refund * -1 : refund;

        ApiAdapter.getApi().addSalesCredit(Config.getToken(), this.credit.getId(), this.credit.getCurrent_credit_balance(), refund, this.amount_payment
                , "",  sw_card.isChecked() ? 1 : 0, sw_cash.isChecked() ? 1 : 0, sw_wire_transfer.isChecked() ? 1 : 0,sw_check.isChecked() ? 1 : 0
                , Utility.GET_DOUBLE_NUMBER(txt_amount_card.getText().toString()), Utility.GET_DOUBLE_NUMBER(txt_amount_cash.getText().toString())
                , Utility.GET_DOUBLE_NUMBER(txt_amount_transfer.getText().toString())
                , Utility.GET_DOUBLE_NUMBER(txt_amount_check.getText().toString())
                , txt_reference_number_card.getText().toString(), txt_reference_number_transfer.getText().toString()
                , txt_reference_number_check.getText().toString(), GlobalContext.getInstance().getCashAdmin().getId()).enqueue(new Callback<Credit>() {
            @Override
            public void onResponse(Call<Credit> call, Response<Credit> response) {
                if(response.isSuccessful()){
                    onAddSalesCredit(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "addSalesCredit");
                }

                dismiss();
            }

            @Override
            public void onFailure(Call<Credit> call, Throwable t) {
                dismiss();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "addSalesCredit");
            }
        });
    }

    /**
     * Hands the updated credit back under the "credit" key with RESULT_OK and closes.
     */
    private void onAddSalesCredit(Credit item){
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("credit", item);
        data.putExtras(bundle);
        setResult(Activity.RESULT_OK, data);
        finish();
        return;
    }

    /**
     * Pays against the client's credits as a whole. It identifies them by company id, client id
     * and currency instead of a credit id, and sends the per-method amounts and references but no
     * method flags. The returned list goes to the caller under "item_list".
     */
    private void addSalesCreditAll(){
        ApiAdapter.getApi().addSalesCreditAll(Config.getToken(), this.credit.getCompany_id(), this.credit.getClient_id(), ""
                , Utility.GET_DOUBLE_NUMBER(txt_amount_card.getText().toString()), Utility.GET_DOUBLE_NUMBER(txt_amount_cash.getText().toString())
                , Utility.GET_DOUBLE_NUMBER(txt_amount_transfer.getText().toString())
                , Utility.GET_DOUBLE_NUMBER(txt_amount_check.getText().toString())
                , txt_reference_number_card.getText().toString(), txt_reference_number_transfer.getText().toString(), txt_reference_number_check.getText().toString()
                , this.credit.getCurrency_id(), GlobalContext.getInstance().getCashAdmin().getId())
                .enqueue(new Callback<ArrayList<Credit>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Credit>> call, Response<ArrayList<Credit>> response) {
                        if (response.isSuccessful()) {
                            onAddSalesCreditAllSuccess(response.body());
                        }else {
                            Utility.SERVER_ERROR(call, response, getClass().getName(), "addSalesCreditAll");
                        }

                        dismiss();
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Credit>> call, Throwable t) {
                        dismiss();
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "addSalesCreditAll");
                    }
                });
    }

    private void onAddSalesCreditAllSuccess(ArrayList<Credit> items){
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item_list", items);
        data.putExtras(bundle);
        setResult(Activity.RESULT_OK, data);
        finish();
        return;
    }

    /**
     * Asks the server for the order's state before invoicing. Results go to this activity's
     * OnGetOrderState methods, and both error paths end in onGetOrderStateFail.
     */
    private void getOrderState(){
        ApiAdapter.getApi().getOrderState(Config.getToken(), order.getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()){
                    onGetOrderStateSuccess(response.body());
                }else{
                    onGetOrderStateFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getOrderState");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onGetOrderStateFail();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getOrderState");
            }
        });
    }

    /**
     * Routes switch changes. setChecked fires this listener only when the state actually changes,
     * which ends the back-and-forth between the paired switches below.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.sw_counted:
                setPaymentTypeCounted(isChecked);
                break;
            case R.id.sw_credit:
                setPaymentTypeCredit(isChecked);
                break;
            case R.id.sw_card:
                setPaymentMethodCard(isChecked);
                break;
            case R.id.sw_cash:
                setPaymentMethodCash(isChecked);
                break;
            case R.id.sw_wire_transfer:
                setPaymentMethodTransfer(isChecked);
                break;
            case R.id.sw_check:
                setPaymentMethodCheck(isChecked);
                break;
            case R.id.sw_electronic_bill:
                setElectronicBill(isChecked);
                break;
            case R.id.sw_electronic_ticket:
                setElectronicTikect(isChecked);
                break;
        }
    }

    /**
     * Keeps the bill and ticket switches opposite: turning one off turns the other on, so after
     * either changes exactly one is checked.
     */
    private void setElectronicBill(boolean isChecked){
        if(isChecked)
            sw_electronic_ticket.setChecked(false);
        else
            sw_electronic_ticket.setChecked(true);

    }

    /**
     * Mirror of setElectronicBill for the ticket switch.
     */
    private void setElectronicTikect(boolean isChecked){
        if(isChecked)
            sw_electronic_bill.setChecked(false);
        else
            sw_electronic_bill.setChecked(true);

    }

    /**
     * Selecting credit shows the end-date row, turns counted off and recomputes refund, whose
     * absolute value now reads as the new total owed. Unchecking credit selects counted instead,
     * so one payment type stays selected.
     */
    private void setPaymentTypeCredit(boolean isChecked){
        if (isChecked) {
            tv_payment_type.setText(R.string.new_total_amount);
            sw_credit.setChecked(true);
            lay_end_credit.setVisibility(View.VISIBLE);
            sw_counted.setChecked(false);
            payment_type = 2;
            refund = (amount_payment - total);
            tv_amount_refund.setText(PatternFormatUtility.CURRENCY_FORMAT_POS( refund < 0 ?  refund * -1 :  refund));
        }else {
            setPaymentTypeCounted(true);
        }
    }

    /**
     * Counted hides the end-date row, labels the figure as the refund and recomputes it.
     * Unchecking counted selects credit.
     */
    private void setPaymentTypeCounted(boolean isChecked){
        if (isChecked) {
            tv_payment_type.setText(R.string.amount_refund);
            sw_counted.setChecked(true);
            lay_end_credit.setVisibility(View.GONE);
            sw_credit.setChecked(false);
            payment_type = 1;
            refund = (amount_payment - total);
            tv_amount_refund.setText(PatternFormatUtility.CURRENCY_FORMAT_POS( refund < 0 ?  refund * -1 :  refund));
        }else {
            setPaymentTypeCredit(true);
        }
    }

    /**
     * Turning a method on shows its layout and makes its amount field the keypad target. Turning
     * it off clears its amount and reference, recomputes the totals and hides the layout. The
     * transfer and check setters follow the same steps.
     */
    private void setPaymentMethodCard(boolean isChecked){
        if(isChecked){
            setTxt_amount_payment(txt_amount_card);
            ly_card.setVisibility(View.VISIBLE);
        } else{
            txt_amount_card.setText("");
            txt_reference_number_card.setText("");
            getAmountPaymentTotal();
            ly_card.setVisibility(View.GONE);
        }
    }

    /**
     * Cash has no reference field, so only the amount is cleared.
     */
    private void setPaymentMethodCash(boolean isChecked){
        if(isChecked){
            setTxt_amount_payment(txt_amount_cash);
            ly_cash.setVisibility(View.VISIBLE);
        } else{
            txt_amount_cash.setText("");
            getAmountPaymentTotal();
            ly_cash.setVisibility(View.GONE);
        }
    }

    private void setPaymentMethodCheck(boolean isChecked){
        if(isChecked){
            setTxt_amount_payment(txt_amount_check);
            ly_check.setVisibility(View.VISIBLE);
        } else{
            txt_amount_check.setText("");
            txt_reference_number_check.setText("");
            getAmountPaymentTotal();
            ly_check.setVisibility(View.GONE);
        }
    }

    private void setPaymentMethodTransfer(boolean isChecked){
        if(isChecked){
            setTxt_amount_payment(txt_amount_transfer);
            ly_transfer.setVisibility(View.VISIBLE);
        } else{
            txt_amount_transfer.setText("");
            txt_reference_number_transfer.setText("");
            getAmountPaymentTotal();
            ly_transfer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the picker on the stored date, which is today until a date is set.
     */
    private void showDateDialog() {
        DatePickerDialog mDatePicker = new DatePickerDialog(this, this, PatternFormatUtility.GET_DATE_FORMAT_YEAR_INT(date), PatternFormatUtility.GET_DATE_FORMAT_MOUTH_INT(date), PatternFormatUtility.GET_DATE_FORMAT_DAY_INT(date));
        mDatePicker.show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months start at 0, so one is added before the date is built.
        date =  PatternFormatUtility.GET_DATE_FORMAT_LA(year, month+1, day);
        txt_end_credit.setText(PatternFormatUtility.GET_DATE_FORMAT(date));
    }

    /**
     * Ends an invoice attempt. Id 0 means failure: an indefinite snackbar stays until OK is
     * pressed, which closes the activity with no result set. Any other id starts the matching
     * follow-up request, whose outcome is only logged. The id is then returned under "invoice_id"
     * with RESULT_OK and the activity finishes without waiting for that request.
     */
    public void onInvoice(int invoice_id, int is_with_feedback){

        if(invoice_id == 0){
            Snackbar.make(btn_do_invoice, R.string.something_wrong_try_again, Snackbar.LENGTH_INDEFINITE).setAction(R.string.dialog_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            }).show();
            dismiss();
            return;
        }

        switch (option){
            case 9:
                doInvoiceThreadOrder(invoice_id, is_with_feedback);
                break;
            case 10:
                doInvoiceThreadPos(invoice_id);
                break;
        }

        dismiss();
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("invoice_id", invoice_id);
        data.putExtras(bundle);
        setResult(Activity.RESULT_OK, data);
        finish();
        return;
    }

    /**
     * Follow-up request for a POS invoice with the new id. The document type is 1 when the bill
     * switch is on and 4 otherwise, matching the other requests. Errors are only logged.
     */
    private void doInvoiceThreadPos(int invoice_id) {

        ApiAdapter.getApi().doInvoiceThreadPos(Config.getToken(),Config.getCompanyId(), invoice_id
                , sw_electronic_bill.isChecked() ? 1 : 4).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "doInvoiceThreadPos");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "doInvoiceThreadPos");
            }
        });
    }

    /**
     * Same follow-up for an order invoice. It also sends the order id and the feedback flag passed
     * to onInvoice.
     */
    private void doInvoiceThreadOrder(int invoice_id , int is_with_feedback) {
        ApiAdapter.getApi().doInvoiceThreadOrder(Config.getToken(),Config.getCompanyId(), order.getId()
                , is_with_feedback, invoice_id, sw_electronic_bill.isChecked() ? 1 : 4).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "doInvoiceThreadOrder");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "doInvoiceThreadOrder");
            }
        });
    }

    /**
     * Rebuilds amount text: trims it, strips the symbol and every comma, then prefixes the symbol
     * and appends the new key. With symbol S, S1,20 plus 5 becomes S1205, and an empty field plus
     * an empty key becomes just S.
     */
    public String getNumberString(String oldString, String newString) {
        oldString =oldString.trim().replace(Config.getSymbol(), "").replace(",","");
        return Config.getSymbol() + oldString + newString;
    }

    /**
     * Reference numbers are plain concatenation with no symbol or comma handling.
     */
    public String getReferenceNumber(String oldString, String newString) {
        return oldString + newString;
    }

    /**
     * Only changes which field the keypad writes to; callers set isReferenceNumber to match.
     */
    private void setTxt_amount_payment(TextView txt_amount_payment) {
        this.txt_amount_payment = txt_amount_payment;
    }

    /**
     * State 2 stops invoicing: a toast reports the order as finished and the activity closes with
     * no result set. Any other state goes on to validateSale with the progress dialog still
     * showing.
     */
    @Override
    public void onGetOrderStateSuccess(int status) {
        if (status == 2) {
            Toast.makeText(GlobalContext.getInstance(), R.string.finished_order, Toast.LENGTH_LONG).show();
            dismiss();
            finish();
        } else {
            validateSale();
        }
    }

    /**
     * Last checks before the invoice request. A failing check dismisses the dialog and asks the
     * user to pick or update a client, and invoicing stops there. Electronic billing counts only
     * when the switch is on and the setting allows it. In order: a credit sale with client id 0
     * needs a client, an electronic bill with no client needs one, and an electronic bill for a
     * client not set for electronic invoices needs an update.
     */
    private void validateSale(){
        switch (option) {
            case 10:
                if(payment_type == 2 && invoice.getClient().getId() == 0) {
                    dismiss();
                    boolean is_electronic_bill = sw_electronic_bill.isChecked() && GlobalContext.getInstance().getSetting().is_electronic_billing();
                    showChooseClient(is_electronic_bill);
                    return;
                }

                boolean is_electronic_bill = sw_electronic_bill.isChecked() && GlobalContext.getInstance().getSetting().is_electronic_billing();
                if( is_electronic_bill && invoice.getClient().getId() == 0 && GlobalContext.getInstance().getSetting().is_electronic_billing()) {
                    dismiss();
                    showChooseClient(is_electronic_bill);
                    return;
                }

                is_electronic_bill =  sw_electronic_bill.isChecked() && GlobalContext.getInstance().getSetting().is_electronic_billing();
                if(is_electronic_bill && !invoice.getClient().isElectronicInvoice() && GlobalContext.getInstance().getSetting().is_electronic_billing()) {
                    dismiss();
                    showUpdateClient(is_electronic_bill);
                    return;
                }

                doInvoicePosApi();
                break;
            case 9:
                if( payment_type == 2 && order.getClient().getId() == 0 ) {
                    dismiss();
                    is_electronic_bill = sw_electronic_bill.isChecked() && GlobalContext.getInstance().getSetting().is_electronic_billing();
                    showChooseClient(is_electronic_bill);
                    return;
                }

                is_electronic_bill =  sw_electronic_bill.isChecked() && GlobalContext.getInstance().getSetting().is_electronic_billing();
                if( is_electronic_bill && order.getClient().getId() == 0 && GlobalContext.getInstance().getSetting().is_electronic_billing()) {
                    dismiss();
                    showChooseClient(is_electronic_bill);
                    return;
                }

                is_electronic_bill =  sw_electronic_bill.isChecked() && GlobalContext.getInstance().getSetting().is_electronic_billing();
                if(is_electronic_bill  && !order.getClient().isElectronicInvoice() && GlobalContext.getInstance().getSetting().is_electronic_billing()) {
                    dismiss();
                    showUpdateClient(is_electronic_bill);
                    return;
                }

                // The feedback switch becomes the is_with_feedback flag that is carried through to
                // onInvoice.
                if ( sw_feedback.isChecked() ){
                    doInvoiceApi(1);
                } else {
                    doInvoiceApi(0);
                }
                break;
        }
    }

    /**
     * Closes the progress dialog only if it exists and is showing, so repeated calls do nothing.
     */
    private void dismiss(){
        if (pd_dialog != null)
            if (pd_dialog.isShowing())
                pd_dialog.dismiss();
    }

    /**
     * Copies every payment figure and choice into the order object, then posts it. A successful
     * response body is the invoice id, passed to onInvoice with the feedback flag. Any error goes
     * to onInvoice(0, 0), the failure path, plus a short snackbar and a log entry.
     */
    private void doInvoiceApi(int is_with_feedback){
        this.order.setDiscount(discount);
        this.order.setTotal(total);
        this.order.setGet_all_product(get_all_product);

        this.order.setCurrency_id(GlobalContext.getInstance().getCurrency().getCurrency_id());
        this.order.setCurrency_base_id(GlobalContext.getInstance().getCurrencyDefault().getCurrency_id());
        this.order.setPayment_type(payment_type);
        this.order.setPayment(amount_payment);
        this.order.setSub_total(subtotal);
        this.order.setTotal_tax(total_tax);
        this.order.setPayed_with_card(sw_card.isChecked() ? 1 : 0);
        this.order.setPayed_with_cash(sw_cash.isChecked() ? 1 : 0);
        this.order.setPayed_with_check(sw_check.isChecked() ? 1 : 0);
        this.order.setPayed_with_transfer(sw_wire_transfer.isChecked() ? 1 : 0);
        this.order.setAmount_card(Utility.GET_DOUBLE_NUMBER(txt_amount_card.getText().toString()));
        this.order.setAmount_cash(Utility.GET_DOUBLE_NUMBER(txt_amount_cash.getText().toString()));
        this.order.setAmount_check(Utility.GET_DOUBLE_NUMBER(txt_amount_check.getText().toString()));
        this.order.setAmount_transfer(Utility.GET_DOUBLE_NUMBER(txt_amount_transfer.getText().toString()));
        this.order.setCash_id(GlobalContext.getInstance().getCashAdmin().getId());
        this.order.setSend_feedback(sw_feedback.isChecked() ? 1 : 0);
        // The end date is sent for counted sales too; it is the start time unless a date was
        // picked.
        this.order.setEnd_date_payment_credit(PatternFormatUtility.GET_DATE_FORMAT_MYSQL(date));

        this.order.setReference_card_number(txt_reference_number_card.getText().toString());
        this.order.setReference_transfer_number(txt_reference_number_transfer.getText().toString());
        this.order.setReference_check_number(txt_reference_number_check.getText().toString());

        this.order.setElectronic_bill_type(sw_electronic_bill.isChecked() ? 1 : 4);
        this.order.setEconomic_activity_code_id(economic_activity_code_id);

        ApiAdapter.getApi().doInvoice(Config.getToken(), Config.getCompanyId(), this.order).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    onInvoice(response.body(), is_with_feedback);
                } else {
                    onInvoice(0, 0);
                    Snackbar.make(btn_do_invoice, R.string.something_wrong_try_again, Snackbar.LENGTH_SHORT).show();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onGetOrderStateSuccess");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onInvoice(0, 0);
                Snackbar.make(btn_do_invoice, R.string.something_wrong_try_again, Snackbar.LENGTH_SHORT).show();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onGetOrderStateSuccess");
            }
        });
    }

    /**
     * Fills the invoice with payment type, credit end date, amounts, document type and currencies.
     * It then posts the invoice with the method flags, amounts, references and cash id as separate
     * parameters. amount_change gets refund as last computed, so it is negative for an underpaid
     * credit sale.
     */
    private void doInvoicePosApi(){
        invoice.setPayment_type_id(payment_type);
        invoice.setEnd_date_payment_credit(date);
        invoice.setPayment(amount_payment);
        invoice.setTotal(total);
        invoice.setElectronic_billing_document_type(sw_electronic_bill.isChecked() ? 1 : 4);
        invoice.setAmount_change(refund);
        invoice.setCurrency_id(GlobalContext.getInstance().getCurrency().getCurrency_id());
        invoice.setCurrency_exchange(GlobalContext.getInstance().getCurrency().getExchange_rate());
        invoice.setCurrency_base_id(GlobalContext.getInstance().getCurrencyDefault().getCurrency_id());

        // For an exempt client, the exempt flag sent is replaced by the invoice's
        // apply_exoneration value.
        if(invoice.getClient() != null) {
            if (invoice.getClient().isExempt())
                invoice.getClient().setIs_exempt(invoice.getApply_exoneration());
        }
        invoice.setEconomic_activity_code_id(economic_activity_code_id);

        ApiAdapter.getApi().doInvoicePos(Config.getToken(), Config.getCompanyId()
                , sw_card.isChecked() ? 1 : 0, sw_cash.isChecked() ? 1 : 0, sw_wire_transfer.isChecked() ? 1 : 0, sw_check.isChecked() ? 1 : 0
                , Utility.GET_DOUBLE_NUMBER(txt_amount_card.getText().toString()), Utility.GET_DOUBLE_NUMBER(txt_amount_cash.getText().toString())
                , Utility.GET_DOUBLE_NUMBER(txt_amount_transfer.getText().toString()), Utility.GET_DOUBLE_NUMBER(txt_amount_check.getText().toString())
                , GlobalContext.getInstance().getCashAdmin().getId()
                , txt_reference_number_card.getText().toString(), txt_reference_number_transfer.getText().toString(), txt_reference_number_check.getText().toString(), invoice).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    // POS invoices have no feedback option, so 0 is passed.
                    onInvoice(response.body(), 0);
                } else {
                    onInvoice(0, 0);
                    Snackbar.make(btn_do_invoice, R.string.something_wrong_try_again, Snackbar.LENGTH_SHORT).show();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onGetOrderStateSuccess");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onInvoice(0, 0);
                Snackbar.make(btn_do_invoice, R.string.something_wrong_try_again, Snackbar.LENGTH_SHORT).show();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onGetOrderStateSuccess");
            }
        });
    }

    /**
     * Closes the dialog and shows a toast, leaving the screen open so the invoice button can be
     * pressed again.
     */
    @Override
    public void onGetOrderStateFail() {
        dismiss();
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks whether to pick a client. Yes opens the client list; no closes the dialog and leaves
     * the sale unsent.
     */
    private void showChooseClient(final boolean is_electronic_bill){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.required_client);
        builder.setMessage(R.string.select_client_to_continue)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        chooseClient(is_electronic_bill);
                    }
                })
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // Not cancelable, so the user must answer yes or no.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Same prompt, but for updating the current client's data.
     */
    private void showUpdateClient(final boolean is_electronic_bill){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.required_update_client);
        builder.setMessage(R.string.update_client_to_continue)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        updateClient(is_electronic_bill);
                    }
                })
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Opens the client list for a result under request code 50 and tells it whether an electronic
     * bill is needed.
     */
    private void chooseClient(boolean is_electronic_bill){
        Intent intent = new Intent(this,ClientActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("is_for_result", true);
        bundle.putSerializable("is_electronic_bill", is_electronic_bill);
        intent.putExtras(bundle);
        startActivityForResult(intent,50);
        overridePendingTransition(R.anim.slide_in_top, R.anim.do_nothing);
    }

    /**
     * Opens the client editor under request code 61, with action_type 2 and the current client of
     * the order or the invoice.
     */
    private void updateClient(boolean is_electronic_bill){
        Intent intent = new Intent(this,AddClientActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 2);
        bundle.putSerializable("is_electronic_bill", is_electronic_bill);
        switch (option) {
            case 9:
                bundle.putSerializable("item", this.order.getClient());
                break;
            case 10:
                bundle.putSerializable("item", this.invoice.getClient());
                break;
        }
        intent.putExtras(bundle);
        startActivityForResult(intent,61);
        overridePendingTransition(R.anim.slide_in_top, R.anim.do_nothing);
    }

    /**
     * Applies a client returned by the list (code 50, key "item") or by the editor (code 61, key
     * "client"). Order mode stores it on the order and on the global current order, and only a
     * picked client is also linked to the order on the server. POS mode puts it on the invoice and
     * refreshes the name and email. Invoicing does not resume here; pressing the invoice button
     * again reruns the checks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result changes nothing.
        if(Activity.RESULT_OK == resultCode) {
            switch (option){
                case 9:
                    if (requestCode == 50) {
                        Bundle bundle = data.getExtras();
                        Client item = (Client) bundle.getSerializable("item");
                        order.setClient(item);
                        GlobalContext.getInstance().getCurrent_order().setClient(item);
                        addClientToOrder();
                    }

                    if (requestCode == 61) {
                        Bundle bundle = data.getExtras();
                        Client client = (Client) bundle.getSerializable("client");
                        order.setClient(client);
                        GlobalContext.getInstance().getCurrent_order().setClient(client);
                    }
                    break;
                case 10:
                    if (requestCode == 50) {
                        Bundle bundle = data.getExtras();
                        Client item = (Client)bundle.getSerializable("item");
                        addClientToInvoice(item);
                    }
                    if (requestCode == 61) {
                        Bundle bundle = data.getExtras();
                        Client client = (Client) bundle.getSerializable("client");
                        addClientToInvoice(client);
                    }
                    break;
            }
        }
    }

    /**
     * Sets the client and the bill-to name, then shows the email row only when the client has an
     * email.
     */
    private void addClientToInvoice(Client client){
        invoice.setClient(client);
        invoice.setBill_to(client.getName());
        tv_client_name.setText(invoice.getClient().getName());
        if(!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getEmail())){
            tv_client_email.setText(invoice.getClient().getEmail());
            tv_client_email.setVisibility(View.VISIBLE);
        } else {
            tv_client_email.setText("");
            tv_client_email.setVisibility(View.GONE);
        }
    }

    /**
     * Links the chosen client to the order and its vehicle on the server. A body of 1 keeps the
     * client and shows it. A body of 0 or any other value resets the order to an empty Client with
     * a failure toast. HTTP and network errors are only logged, and the client stays set locally.
     */
    private void addClientToOrder() {
        ApiAdapter.getApi().addClientToOrder(Config.getToken(), order.getId(), order.getVehicle().getVehicle_id(), order.getClient().getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    if (response.body() == 1)
                        onUpdateOrderClientSuccess(true);
                    else if (response.body() == 0)
                        onUpdateOrderClientSuccess(false);
                    else
                        onUpdateOrderClientFail();
                } else
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onClickAdapterClient");
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onClickAdapterClient");
            }
        });
    }

    /**
     * false leads to the same reset and toast as onUpdateOrderClientFail.
     */
    public void onUpdateOrderClientSuccess(boolean is_vehicle_correct) {
        if (is_vehicle_correct) {
            tv_client_name.setText(order.getClient().getName());
            if (!Utility.IS_EMPTY_OR_NULL(order.getClient().getEmail())) {
                tv_client_email.setText(order.getClient().getEmail());
                tv_client_email.setVisibility(View.VISIBLE);
            } else {
                tv_client_email.setText("");
                tv_client_email.setVisibility(View.GONE);
            }
        } else {
            setClient(new Client());
            message(getString(R.string.select_client_fail));
        }
    }

    public void onUpdateOrderClientFail() {
        setClient(new Client());
        message(getString(R.string.select_client_fail));
    }

    /**
     * Keeps this order and the global current order on the same client.
     */
    private void setClient(Client client) {
        order.setClient(client);
        GlobalContext.getInstance().getCurrent_order().setClient(client);
    }

    private void message(String m) {
        Toast.makeText(this, m, Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the company's activity codes into the list already bound to the dropdown, then rebinds
     * it through setActivityCode. The loading wheel is hidden whether the request succeeds or
     * fails.
     */
    private void getEconomicActivityCode(){
        ApiAdapter.getApi().getEconomicActivityCode(Config.getToken(), Config.getCompanyId()).enqueue(new Callback<ArrayList<EconomicActivityCode>>() {
            @Override
            public void onResponse(Call<ArrayList<EconomicActivityCode>> call, Response<ArrayList<EconomicActivityCode>> response) {
                if (response.isSuccessful()) {
                    itemsEconomicActivityCode.clear();
                    itemsEconomicActivityCode.addAll(response.body());
                    setActivityCode(itemsEconomicActivityCode);
                }else{
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getEconomicActivityCode");
                }
                pw_loading_activity_code.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<EconomicActivityCode>> call, Throwable t) {
                pw_loading_activity_code.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getEconomicActivityCode");
            }
        });
    }

    /**
     * Preselects the first code marked principal and stores its id; if none is marked, the id
     * keeps its previous value. It then binds a new adapter over the given list and updates the id
     * on each pick by reading that same list by position.
     */
    public void setActivityCode(final ArrayList<EconomicActivityCode> entity){
        for(EconomicActivityCode activity: entity){
            if(activity.is_principal()){
                sp_activity_code.setText(activity.toString());
                economic_activity_code_id = activity.getId();
                break;
            }
        }
        adapterEconomicActivityCode = new ArrayAdapter<EconomicActivityCode>(this, android.R.layout.simple_dropdown_item_1line, entity);
        sp_activity_code.setAdapter(adapterEconomicActivityCode);
        sp_activity_code.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EconomicActivityCode item = entity.get(position);
                economic_activity_code_id = item.getId();
            }
        });
    }
}
