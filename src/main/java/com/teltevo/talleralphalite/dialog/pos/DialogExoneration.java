/*
 * Shows an invoice's exoneration details in a dialog and hands the edited values back through an
 * OnDialogExoneration listener. newInstance stores the invoice in the arguments, onCreate reads it
 * back, and onCreateDialog fills the fields from it. The configured country id decides which
 * fields are visible and which ones isValidate requires. For country 47 the document types are
 * also fetched from the API into the spinner. When OK passes validation, the type id, registry
 * number, company name, date, percentage and order text go to the listener and the dialog closes.
 */
package com.teltevo.talleralphalite.dialog.pos;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.callback.OnDialogExoneration;
import com.teltevo.talleralphalite.callback.schedule.OnDialogChooseDateTime;
import com.teltevo.talleralphalite.config.Config;
import com.teltevo.talleralphalite.dialog.DialogChooseDateTime;
import com.teltevo.talleralphalite.dialog.DialogHelper;
import com.teltevo.talleralphalite.model.electronicBilling.DocumentType;
import com.teltevo.talleralphalite.model.invoice.Invoice;
import com.teltevo.talleralphalite.utility.PatternFormatUtility;
import com.teltevo.talleralphalite.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;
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
 * Implements OnDialogChooseDateTime so the date picker opened from tv_date can return the chosen
 * date to this dialog.
 */
public class DialogExoneration extends DialogFragment implements View.OnClickListener, OnDialogChooseDateTime {

    private ImageButton ibtn_cancel, ibtn_ok, ibtn_help;
    private BetterSpinner sp_documente_type;
    private TextInputEditText tv_number_document, tv_company_name, tv_date, tv_percentage,tv_exonerated;
    private OnDialogExoneration listener;
    private ArrayList<DocumentType> itemsDocumentType;
    private ArrayAdapter<DocumentType> adapter;
    private ProgressWheel pw_loading;
    /**
     * Holds the date that OK sends to the listener; it is not parsed back from tv_date's text.
     */
    private Date date;
    private Invoice invoice;
    /**
     * Holds the document type id sent on OK. It starts as the invoice's value and is replaced by a
     * spinner pick or by the matching type returned by the API.
     */
    private int documentType;
    private LinearLayout ly_documente_type;
    private TextInputLayout tvl_number_document,tvl_exonerated;

    /**
     * The invoice travels as a Serializable under the "item" key, which onCreate reads back.
     * onCreateDialog reads the invoice straight away, so the dialog needs to be created through
     * this method.
     */
    public static DialogExoneration newInstance(Invoice invoice) {
        Bundle args = new Bundle();
        args.putSerializable("item", invoice);
        DialogExoneration fragment = new DialogExoneration();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            invoice = (Invoice) getArguments().getSerializable("item");
        }
        // With cancelable off, the back key and touches outside the dialog do not close it, so
        // only the buttons dismiss it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exoneration, null, false);
        builder.setView(v);
        // The width is 80% of the screen width, truncated to an int; a 1080 px wide screen gives
        // 864 px.
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        AlertDialog dialog = builder.create();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.show();
        // Only the width is forced; the height keeps the value read from the window attributes
        // before show().
        dialog.getWindow().setLayout(dialogWidth, lp.height);
        // The list starts empty. The adapter bound by documentType wraps it, and getExonerationType
        // fills it later.
        itemsDocumentType = new ArrayList<>();
        documentType = invoice.getDocument_type();
        ibtn_cancel = v.findViewById(R.id.ibtn_cancel);
        ibtn_ok = v.findViewById(R.id.ibtn_ok);
        sp_documente_type = v.findViewById(R.id.sp_documente_type);
        tv_number_document = v.findViewById(R.id.tv_number_document);
        tv_company_name = v.findViewById(R.id.tv_company_name);
        tv_date = v.findViewById(R.id.tv_date);
        tv_percentage = v.findViewById(R.id.tv_percentage);
        pw_loading = v.findViewById(R.id.pw_loading);
        ibtn_help = v.findViewById(R.id.ibtn_help);
        tvl_number_document = v.findViewById(R.id.tvl_number_document);
        ly_documente_type = v.findViewById(R.id.ly_documente_type);
        tvl_exonerated = v.findViewById(R.id.tvl_exonerated);
        tv_exonerated = v.findViewById(R.id.tv_exonerated);
        // The date passed back on OK is the invoice's stored date, or the current time when it has
        // none. The date picker changes it.
        date = Calendar.getInstance().getTime();
        if(invoice.getDate_exoneration() != null){
            date = invoice.getDate_exoneration();
            tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_12(invoice.getDate_exoneration()));
        }
        tv_number_document.setText(invoice.getExoneration_registry());
        tv_exonerated.setText(invoice.getExoneration_order());
        tv_company_name.setText(invoice.getCompany_name());
        // A stored percentage of 0 leaves the field empty, so isValidate makes the user enter a
        // value; 15.0 would show as "15.0".
        tv_percentage.setText(invoice.getPercentage() == 0 ? "" : String.valueOf(invoice.getPercentage()));

        documentType(itemsDocumentType);

        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        ibtn_help.setOnClickListener(this);
        // The watcher caps what the user types in the percentage field at 100.
        tv_percentage.addTextChangedListener(getWatcher());

        // fields shown depend on the configured country
        if(47 == GlobalContext.getInstance().getSetting().getCountry_id())
        {
            // The spinner starts empty and stays that way until this request completes.
            getExonerationType();
            tvl_exonerated.setVisibility(View.GONE);
        }

        else if(79 == GlobalContext.getInstance().getSetting().getCountry_id())
        {
            tvl_exonerated.setVisibility(View.VISIBLE);
            tvl_number_document.setHint(getResources().getString(R.string.no_exempt_registration));
            ly_documente_type.setVisibility(View.GONE);
            tv_company_name.setVisibility(View.GONE);
            tv_date.setVisibility(View.GONE);
            ibtn_help.setVisibility(View.GONE);
        }

        else
        {
            tvl_exonerated.setVisibility(View.VISIBLE);
            ly_documente_type.setVisibility(View.GONE);
            tv_company_name.setVisibility(View.GONE);
            tv_date.setVisibility(View.GONE);
            ibtn_help.setVisibility(View.GONE);
        }



        setCancelable(false);
        return dialog;
    }

    /**
     * After each edit, the text is parsed with GET_DOUBLE_NUMBER. Anything above 100 is replaced
     * with 100 formatted by NUMBER_FORMAT, and a message is shown. For example, typing "150"
     * becomes the formatted 100. Values of 100 or less are left unchanged.
     */
    private TextWatcher getWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Utility.GET_DOUBLE_NUMBER(tv_percentage.getText().toString().trim()) > 100) {
                    tv_percentage.setText(PatternFormatUtility.NUMBER_FORMAT(100));
                    Utility.SHOW_MESSAGE_OK(tv_percentage, R.string.invalid_percentage);
                }
            }
        };
    }

    /**
     * Builds a new ArrayAdapter over the given list. The click handler maps the clicked position
     * back to that same list to store the item's id, so the adapter and the handler need to share
     * one list instance.
     */
    private void documentType(final ArrayList<DocumentType> itemsDocumentType) {
        adapter = new ArrayAdapter<DocumentType>(getContext(), android.R.layout.simple_dropdown_item_1line, itemsDocumentType);
        sp_documente_type.setAdapter(adapter);
        sp_documente_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                documentType = itemsDocumentType.get(position).getId();
            }
        });
    }

    /**
     * Shows the progress wheel, then requests the types for the configured country using the
     * stored token. On success the shared list's contents are replaced, the invoice's current type
     * is preselected by id, and the adapter is rebound. An unsuccessful response or a failure is
     * passed to SERVER_ERROR. The wheel is hidden on every path.
     */
    private void getExonerationType() {
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().
                getExonerationType(
                        Config.getToken(),
                        GlobalContext.getInstance().getSetting().getCountry_id()
                )
                .enqueue(new Callback<ArrayList<DocumentType>>() {
                    @Override
                    public void onResponse(Call<ArrayList<DocumentType>> call, Response<ArrayList<DocumentType>> response) {
                        if (response.isSuccessful()) {
                            // The list is cleared and refilled in place rather than replaced,
                            // because the click handler reads from this same instance.
                            itemsDocumentType.clear();
                            itemsDocumentType.addAll(response.body());
                            for (DocumentType type : itemsDocumentType) {
                                // If no returned type matches, the spinner text stays empty and
                                // documentType keeps the invoice's value.
                                if (type.getId() == invoice.getDocument_type()) {
                                    sp_documente_type.setText(type.getName());
                                    documentType = type.getId();
                                    break;
                                }
                            }
                            // The adapter is rebuilt so the spinner shows the refreshed list, unless
                            // the dialog was closed before the answer came.
                            if (getContext() != null)
                                documentType(itemsDocumentType);
                        } else {
                            Utility.SERVER_ERROR(call, response, this.getClass().getName(), "getExonerationType");
                        }
                        pw_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<DocumentType>> call, Throwable t) {
                        Utility.SERVER_ERROR(call, t, this.getClass().getName(), "getExonerationType");
                        pw_loading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Should be called before OK is pressed; without a listener, OK still validates and closes the
     * dialog but the values go nowhere.
     */
    public void setListener(OnDialogExoneration listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_cancel:
                dismiss();
                break;
            case R.id.ibtn_ok:
                // When validation fails, the dialog stays open with the errors shown on the
                // fields.
                if (!isValidate()) return;
                if (listener != null) {
                    // The order of the arguments must match the listener's parameters. The
                    // percentage and order are passed as trimmed text, not as numbers.
                    listener.onDialogExoneration(
                            documentType,
                            tv_number_document.getText().toString().trim(),
                            tv_company_name.getText().toString().trim(),
                            date,
                            tv_percentage.getText().toString().trim(),
                            tv_exonerated.getText().toString().trim()
                    );
                }
                dismiss();
                onDestroy();
                break;
            case R.id.tv_date:
                DialogChooseDateTime dialogChooseDateTime = new DialogChooseDateTime();
                // The picker opens on the current date and reports back with id 0 through
                // onDialogChooseDateTime.
                dialogChooseDateTime = dialogChooseDateTime.newInstance(0, date, R.string.issue_date, this);
                dialogChooseDateTime.show(getFragmentManager(), "");
                break;
            case R.id.ibtn_help:
                // The help dialog goes through the child fragment manager, so it belongs to this
                // dialog.
                DialogHelper.newInstance(
                        R.string.document_number,
                        R.string.document_number_helper,
                        R.drawable.ic_help_white,
                        0)
                        .show(getChildFragmentManager(), "");
                break;
        }
    }

    /**
     * Checks every rule without stopping at the first failure, so all missing fields get an error
     * at once. Country 47 also requires a type, company name and date. Every country requires the
     * document number and the percentage.
     */
    private boolean isValidate() {
        boolean validate = true;
        if(47 == GlobalContext.getInstance().getSetting().getCountry_id()) {
            if (Utility.IS_EMPTY_OR_NULL(documentType)) {
                sp_documente_type.setError(getResources().getString(R.string.required_field));
                validate = false;
            }
            if (Utility.IS_EMPTY_OR_NULL(tv_company_name)) {
                tv_company_name.setError(getResources().getString(R.string.required_field));
                validate = false;
            }
            if (Utility.IS_EMPTY_OR_NULL(tv_date)) {
                tv_date.setError(getResources().getString(R.string.required_field));
                validate = false;
            }
        }
        if (Utility.IS_EMPTY_OR_NULL(tv_number_document)) {
            tv_number_document.setError(getResources().getString(R.string.required_field));
            validate = false;
        }
        if (Utility.IS_EMPTY_OR_NULL(tv_percentage)) {
            tv_percentage.setError(getResources().getString(R.string.required_field));
            validate = false;
        }
        return validate;
    }

    @Override
    public void onDialogChooseDateTime(int id, Date date) {
        this.date = date;
        tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_12(this.date));
    }
}
