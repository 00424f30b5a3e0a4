/*
 * Shows a form for one printer's settings and saves it to the server. onCreate binds the views,
 * fills the form from a PrinterDevice passed in the launching intent, and starts three API
 * requests that load the printer type, paper size and brand lists. The dropdown listeners and the
 * Bluetooth device dialog write the user's choices straight into the shared printerDevice field.
 * On save, addOrUpdatePrinter validates the form, then addOrUpdate copies the text fields into
 * printerDevice and posts it, closing the screen when the server answers 1.
 */
package com.teltevo.talleralphalite.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.callback.printer.OnDialogBluetoothDevice;
import com.teltevo.talleralphalite.config.Config;
import com.teltevo.talleralphalite.dialog.DialogBluetoothDevice;
import com.teltevo.talleralphalite.model.printer.PrinterBrand;
import com.teltevo.talleralphalite.model.printer.PrinterDevice;
import com.teltevo.talleralphalite.model.printer.PrinterSize;
import com.teltevo.talleralphalite.model.printer.PrinterType;
import com.teltevo.talleralphalite.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the search button and as the callback for the Bluetooth device
 * picker, so both routes end up updating the same printerDevice.
 */
public class AddPrinterActivity extends AppCompatActivity implements View.OnClickListener, OnDialogBluetoothDevice {
    private TextInputEditText txt_name, txt_name_printer, txt_bluetooth_address, txt_ip_address;
    private BetterSpinner sp_paper_size, sp_printer_type, sp_brand;
    /**
     * Each list backs one dropdown, and the click listeners look items up by position, so list
     * order must stay the same as the order the adapter shows.
     */
    private ArrayList<PrinterType> itemsPrinterType;
    private ArrayList<PrinterSize> itemsPrinterSize;
    private ArrayList<PrinterBrand> itemsPrinterBrand;
    private ArrayAdapter<PrinterType> adapterPrinterType;
    private ArrayAdapter<PrinterSize> adapterPrinterSize;
    private ArrayAdapter<PrinterBrand> adapterPrinterBrand;
    private CardView cv_bluetooth, cv_ethernet;
    private AppCompatButton btn_search;
    private SwitchCompat sp_logo;

    private ProgressDialog pd_dialog;


    /**
     * Record being edited. It comes from the "item" extra, is changed in place by the listeners
     * and onDialogBluetoothDevice, and is sent to the API as a whole.
     */
    private PrinterDevice printerDevice;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_printer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txt_name = findViewById(R.id.txt_name);
        sp_paper_size = findViewById(R.id.sp_paper_size);
        sp_printer_type = findViewById(R.id.sp_printer_type);
        cv_bluetooth = findViewById(R.id.cv_bluetooth);
        btn_search = findViewById(R.id.btn_search);
        sp_brand = findViewById(R.id.sp_brand);
        txt_name_printer = findViewById(R.id.txt_name_printer);
        txt_bluetooth_address = findViewById(R.id.txt_bluetooth_address);
        cv_ethernet = findViewById(R.id.cv_ethernet);
        txt_ip_address = findViewById(R.id.txt_ip_address);
        sp_logo = findViewById(R.id.sp_logo);
        btn_search.setOnClickListener(this);
        // Both connection cards start hidden and are shown only by the extras branch below or by
        // picking a printer type.
        cv_bluetooth.setVisibility(View.GONE);
        cv_ethernet.setVisibility(View.GONE);
        itemsPrinterType = new ArrayList<>();
        itemsPrinterSize = new ArrayList<>();
        itemsPrinterBrand = new ArrayList<>();

        // Adapters are bound to the empty lists here, and the success handlers later fill the
        // lists and rebind.
        adapterPrinterType = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, itemsPrinterType);
        sp_printer_type.setAdapter(adapterPrinterType);

        adapterPrinterSize = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, itemsPrinterSize);
        sp_paper_size.setAdapter(adapterPrinterSize);

        adapterPrinterBrand = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, itemsPrinterBrand);
        sp_brand.setAdapter(adapterPrinterBrand);


        sp_printer_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type id 1 shows the Bluetooth card and id 2 the Ethernet card; any other id
                // leaves both cards as they were.
                switch (itemsPrinterType.get(position).getId()) {
                    case 1:
                        cv_bluetooth.setVisibility(View.VISIBLE);
                        cv_ethernet.setVisibility(View.GONE);
                        break;
                    case 2:
                        cv_bluetooth.setVisibility(View.GONE);
                        cv_ethernet.setVisibility(View.VISIBLE);
                        break;
                }
                // Clearing the Bluetooth data and every connection field on each type change keeps
                // details from a former type out of the save, since addOrUpdate copies all these
                // text fields back into printerDevice.
                printerDevice.setBluetooth_printer_address("");
                printerDevice.setBluetooth_printer_name("");
                printerDevice.setBluetooth_printer_brand(0);


                txt_bluetooth_address.setText("");
                txt_name_printer.setText("");
                sp_brand.setText("");
                txt_ip_address.setText("");

                // The chosen type id is kept on printerDevice, and addOrUpdatePrinter reads it to
                // pick which fields are required.
                printerDevice.setPrinter_type_id(itemsPrinterType.get(position).getId());
            }
        });
        sp_paper_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the id is stored; the dropdown's own text shows the chosen name.
                printerDevice.setPrinter_size_id(itemsPrinterSize.get(position).getId());
            }
        });
        sp_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Brands 1, 2 and 3 hide the logo switch and also uncheck it, because addOrUpdate
                // reads isChecked even when the switch is hidden, so a hidden switch always saves
                // as 0.
                printerDevice.setBluetooth_printer_brand(itemsPrinterBrand.get(position).getId());

                if (printerDevice.getBluetooth_printer_brand() == 1
                        || printerDevice.getBluetooth_printer_brand() == 2
                        || printerDevice.getBluetooth_printer_brand() == 3) {
                    sp_logo.setVisibility(View.GONE);
                    sp_logo.setChecked(false);
                } else {
                    sp_logo.setVisibility(View.VISIBLE);
                }
            }
        });

        // Prefills the form with setText using stored names rather than positions, because the
        // dropdown lists are still empty at this point and only arrive through the requests
        // started below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            printerDevice = (PrinterDevice) extras.getSerializable("item");
            index = extras.getInt("index");
            txt_name.setText(printerDevice.getName());

            sp_paper_size.setText(printerDevice.getPrinter_size());
            sp_printer_type.setText(printerDevice.getPrinter_type());
            // For type 1 the Bluetooth fields are filled, and the same brand rule as the brand
            // listener decides whether the logo switch shows.
            if (printerDevice.getPrinter_type_id() == 1) {
                sp_brand.setText(printerDevice.getPrinter_brand());
                txt_name_printer.setText(printerDevice.getBluetooth_printer_name());
                txt_bluetooth_address.setText(printerDevice.getBluetooth_printer_address());
                sp_logo.setChecked(printerDevice.getBluetooth_printer_logo() == 1);
                cv_bluetooth.setVisibility(View.VISIBLE);
                if (printerDevice.getBluetooth_printer_brand() == 1
                        || printerDevice.getBluetooth_printer_brand() == 2
                        || printerDevice.getBluetooth_printer_brand() == 3) {
                    sp_logo.setVisibility(View.GONE);
                    sp_logo.setChecked(false);
                } else {
                    sp_logo.setVisibility(View.VISIBLE);
                }
            }
            // For type 2 only the IP field is filled and the Ethernet card is shown.
            if (printerDevice.getPrinter_type_id() == 2) {
                txt_ip_address.setText(printerDevice.getEthernet_printer_ip());
                cv_ethernet.setVisibility(View.VISIBLE);
            }
        }

        // The three requests run asynchronously and may finish in any order; each one fills only
        // its own list and adapter.
        getPrinterType();
        getPrinterSize();
        getPrinterBrand();
    }

    /**
     * Loads the brand list with the stored token. On an unsuccessful response or a failure the
     * error goes to Utility.SERVER_ERROR and the brand list stays empty.
     */
    private void getPrinterBrand() {
        ApiAdapter.getApi().getPrinterBrand(Config.getToken()).enqueue(new Callback<ArrayList<PrinterBrand>>() {
            @Override
            public void onResponse(Call<ArrayList<PrinterBrand>> call, Response<ArrayList<PrinterBrand>> response) {
                if (response.isSuccessful()) {
                    getPrinterBrandSuccess(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getPrinterBrand");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<PrinterBrand>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getPrinterBrand");
            }
        });
    }

    /**
     * Appends the server list and binds a new adapter over the same backing list, so positions
     * given to the brand listener match itemsPrinterBrand.
     */
    private void getPrinterBrandSuccess(ArrayList<PrinterBrand> body) {
        itemsPrinterBrand.addAll(body);
        adapterPrinterBrand = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, itemsPrinterBrand);
        sp_brand.setAdapter(adapterPrinterBrand);
        adapterPrinterBrand.notifyDataSetChanged();
    }

    /**
     * Same request pattern as getPrinterBrand, for paper sizes.
     */
    private void getPrinterSize() {
        ApiAdapter.getApi().getPrinterSize(Config.getToken()).enqueue(new Callback<ArrayList<PrinterSize>>() {
            @Override
            public void onResponse(Call<ArrayList<PrinterSize>> call, Response<ArrayList<PrinterSize>> response) {
                if (response.isSuccessful()) {
                    getPrinterSizeSuccess(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getPrinterSize");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<PrinterSize>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getPrinterSize");
            }
        });
    }

    /**
     * Same append-and-rebind step as getPrinterBrandSuccess, for sizes.
     */
    private void getPrinterSizeSuccess(ArrayList<PrinterSize> body) {
        itemsPrinterSize.addAll(body);
        adapterPrinterSize = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, itemsPrinterSize);
        sp_paper_size.setAdapter(adapterPrinterSize);
        adapterPrinterSize.notifyDataSetChanged();
    }

    /**
     * Same request pattern as getPrinterBrand, for printer types.
     */
    private void getPrinterType() {
        ApiAdapter.getApi().getPrinterType(Config.getToken()).enqueue(new Callback<ArrayList<PrinterType>>() {
            @Override
            public void onResponse(Call<ArrayList<PrinterType>> call, Response<ArrayList<PrinterType>> response) {
                if (response.isSuccessful()) {
                    getPrinterTypeSuccess(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getPrinterType");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<PrinterType>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getPrinterType");
            }
        });
    }

    /**
     * Same append-and-rebind step as getPrinterBrandSuccess, for types.
     */
    private void getPrinterTypeSuccess(ArrayList<PrinterType> body) {
        itemsPrinterType.addAll(body);
        adapterPrinterType = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, itemsPrinterType);
        sp_printer_type.setAdapter(adapterPrinterType);
        adapterPrinterType.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home closes the screen at once without saving; the save item starts validation and then
        // falls through to the superclass handler.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.item_save:
                addOrUpdatePrinter();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            findBluetoth();
        }
    }


    /**
     * items holds the snapshot of paired devices shown in the picker, and onDialogBluetoothDevice
     * resolves the chosen position against this same list.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private ArrayList<BluetoothDevice> items;

    /**
     * Needs a Bluetooth adapter that is switched on. With no adapter it shows a message and stops;
     * with the adapter off it asks the user to turn it on and leaves the retry to
     * onActivityResult.
     */
    private void findBluetoth() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Utility.SHOW_MESSAGE_OK(btn_search, R.string.no_bluetooth_adapter_available);
                return;
            }
            if (!mBluetoothAdapter.isEnabled()) {
                // Ask the user to turn Bluetooth on; the search resumes in onActivityResult
                Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBTIntent, 62);
                return;
            }
            // Only devices already bonded to the phone are listed; no scan for new devices is
            // started.
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            items = new ArrayList<>(pairedDevices);
            DialogBluetoothDevice dialogBluetoothDevice = DialogBluetoothDevice.newInstance(items);
            dialogBluetoothDevice.show(getSupportFragmentManager(), "");
            // The listener is attached right after show, and the picker reports the chosen row
            // back through onDialogBluetoothDevice.
            dialogBluetoothDevice.setListener(this);
        } catch (Exception ex) {
            // Any exception during the search is only printed, so the user sees no picker and no
            // message.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search is retried only when the result is RESULT_OK for request code 62; a cancelled
        // request leaves the form as it was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 62:
                        findBluetoth();
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    @Override
    public void onDialogBluetoothDevice(int position) {
        // The name and address come from the bonded device at the chosen position. They go into
        // printerDevice and the read-only display fields, so the later copy in addOrUpdate writes
        // back the same values.
        printerDevice.setBluetooth_printer_address(items.get(position).getAddress());
        printerDevice.setBluetooth_printer_name(items.get(position).getName());
        txt_bluetooth_address.setText(printerDevice.getBluetooth_printer_address());
        txt_name_printer.setText(printerDevice.getBluetooth_printer_name());
    }

    /**
     * Clears old errors first, then runs every check without stopping early, so all missing fields
     * are marked in one pass before the save is blocked.
     */
    private void addOrUpdatePrinter() {
        txt_name.setError(null);
        txt_name_printer.setError(null);
        txt_bluetooth_address.setError(null);
        txt_ip_address.setError(null);
        sp_paper_size.setError(null);
        sp_printer_type.setError(null);
        sp_brand.setError(null);

        boolean mCancel = false;

        if (Utility.IS_EMPTY_OR_NULL(txt_name.getText().toString())) {
            txt_name.setError(getResources().getString(R.string.required_field));
            mCancel = true;
        }

        if (Utility.IS_EMPTY_OR_NULL(printerDevice.getPrinter_size_id())) {
            sp_paper_size.setError(getResources().getString(R.string.required_field));
            mCancel = true;
        }

        if (Utility.IS_EMPTY_OR_NULL(printerDevice.getPrinter_type_id())) {
            sp_printer_type.setError(getResources().getString(R.string.required_field));
            mCancel = true;
        }

        // Required fields depend on the type: type 1 needs brand text, printer name and Bluetooth
        // address, and type 2 needs the IP. Brand is checked by the dropdown's text, not by the
        // stored brand id.
        switch (printerDevice.getPrinter_type_id()) {
            case 1:
                if (Utility.IS_EMPTY_OR_NULL(sp_brand.getText().toString())) {
                    sp_brand.setError(getResources().getString(R.string.required_field));
                    mCancel = true;
                }
                if (Utility.IS_EMPTY_OR_NULL(txt_name_printer.getText().toString())) {
                    txt_name_printer.setError(getResources().getString(R.string.required_field));
                    mCancel = true;
                }
                if (Utility.IS_EMPTY_OR_NULL(txt_bluetooth_address.getText().toString())) {
                    txt_bluetooth_address.setError(getResources().getString(R.string.required_field));
                    mCancel = true;
                }
                break;
            case 2:
                if (Utility.IS_EMPTY_OR_NULL(txt_ip_address.getText().toString())) {
                    txt_ip_address.setError(getResources().getString(R.string.required_field));
                    mCancel = true;
                }
                break;
        }

        // Any failed check stops here, so no request is sent and the form keeps its error marks.
        if (mCancel)
            return;

        addOrUpdate();
    }

    /**
     * Skips the progress dialog when the window has no focus, which leaves pd_dialog null or
     * holding an earlier dialog; dismissDialog handles both cases.
     */
    private void showDialog() {
        if (!this.hasWindowFocus()) return;
        pd_dialog = new ProgressDialog(this);
        pd_dialog.setTitle(R.string.title_saving_changes);
        pd_dialog.setMessage(getResources().getString(R.string.message_saving_changes));
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }

    /**
     * Safe to call when no dialog was created or when it is already closed.
     */
    private void dismissDialog() {
        if (pd_dialog != null && pd_dialog.isShowing())
            pd_dialog.dismiss();

    }

    private void addOrUpdate() {
        // Copies every text field whatever the type, so fields emptied by a type change are saved
        // as empty strings.
        printerDevice.setName(txt_name.getText().toString());
        printerDevice.setBluetooth_printer_name(txt_name_printer.getText().toString());
        printerDevice.setBluetooth_printer_address(txt_bluetooth_address.getText().toString());
        printerDevice.setEthernet_printer_ip(txt_ip_address.getText().toString());
        // The logo switch is stored as 1 when checked and 0 otherwise.
        printerDevice.setBluetooth_printer_logo(sp_logo.isChecked() ? 1 : 0);

        showDialog();
        ApiAdapter.getApi().addOrUpdatePrinter(Config.getToken(), printerDevice).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    // A successful HTTP response still counts as a save only when its body is 1;
                    // any other value shows a retry message and logs the response.
                    if (response.body() == 1) {
                        // When the edited printer is marked in use (in_use 1), the app-wide copy
                        // in GlobalContext is replaced before the screen closes.
                        if (printerDevice.getIn_use() == 1) {
                            GlobalContext.getInstance().setPrinterDevice(printerDevice);
                        }
                        finish();
                    } else {
                        Utility.SHOW_MESSAGE_OK(btn_search, R.string.something_wrong_try_again);
                        Utility.SERVER_ERROR(call, response, getLocalClassName(), "addOrUpdatePrinter");
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "addOrUpdatePrinter");
                }
                // The progress dialog is closed after every response branch, and on failure it is
                // closed before the error is logged.
                dismissDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                dismissDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "addOrUpdatePrinter");
            }
        });
    }
}
