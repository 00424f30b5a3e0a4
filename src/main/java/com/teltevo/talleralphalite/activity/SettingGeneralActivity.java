/*
 * Edits general settings: a tax value, the selected order and review PDF templates, and a
 * read-only version label. Two template grids are filled by separate requests: type 1 fills
 * `listRepair` and type 2 fills `listReview`. Tapping a template uploads the shared
 * `GlobalContext` setting with that template's id in the matching slot, then marks the chosen
 * template in both lists on success. The save menu item uploads the tax and the setting only when
 * a change flag is set, and otherwise just closes the screen. A single progress dialog is shown by
 * `showSave`, which refuses to stack a second one, and is hidden by every success or failure
 * handler.
 */
package com.teltevo.talleralphalite.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.adapter.AdapterTemplate;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.callback.OnAdapterOrderTemplate;
import com.teltevo.talleralphalite.config.Config;
import com.teltevo.talleralphalite.model.setting.OrdenTemplatePDF;
import com.teltevo.talleralphalite.utility.PatternFormatUtility;
import com.teltevo.talleralphalite.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingGeneralActivity extends AppCompatActivity implements OnAdapterOrderTemplate{

    private RecyclerView rv_orden_template;
    private RecyclerView rv_review_template;
    private EditText txt_tax;
    private TextView tv_version_name;
    private ProgressDialog pd_loading;

    /**
     * Templates of type 1, which `updateSetting` writes into the order template id slot.
     */
    private ArrayList<OrdenTemplatePDF> listRepair;
    /**
     * Templates of type 2, which `updateSetting` writes into the review template id slot.
     */
    private ArrayList<OrdenTemplatePDF> listReview;

    private AdapterTemplate adapterRepair;
    private AdapterTemplate adapterReview;
    private GridLayoutManager gridLayoutManagerRepair;
    private GridLayoutManager gridLayoutManagerReview;

    /**
     * The save menu item uploads only when one of these two flags is true. The tax field's watcher
     * sets `isChangeTax`.
     */
    private boolean isChangeTax;
    private boolean isChangeExchageRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_general);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_tax = findViewById(R.id.txt_tax);
        tv_version_name = findViewById(R.id.tv_version_name);
        rv_orden_template = findViewById(R.id.rv_orden_template);
        rv_review_template = findViewById(R.id.rv_review_template);

        listRepair = new ArrayList<OrdenTemplatePDF>();
        listReview = new ArrayList<OrdenTemplatePDF>();

        adapterRepair = new AdapterTemplate(listRepair, this);
        adapterReview = new AdapterTemplate(listReview, this);

        gridLayoutManagerRepair = new GridLayoutManager(this, 2);
        gridLayoutManagerReview = new GridLayoutManager(this, 2);

        rv_orden_template.setLayoutManager(gridLayoutManagerRepair);
        rv_review_template.setLayoutManager(gridLayoutManagerReview);

        rv_orden_template.setAdapter(adapterRepair);
        rv_review_template.setAdapter(adapterReview);

        // The field is filled before the watcher is attached, so loading the stored tax does not
        // count as a user change.
        txt_tax.setText(PatternFormatUtility.NUMBER_FORMAT(Utility.GET_TAX_FLOAT()));

        txt_tax.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s , int start , int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s , int start , int before , int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isChangeTax = true;
            }
        });

        tv_version_name.setText(Utility.GET_VERSION_NAME(SettingGeneralActivity.this));
        // Both flags start false after setup, so an untouched screen just closes on save.
        isChangeExchageRate = isChangeTax = false;

        getOrdenTemplatePDF(1);
        getOrdenTemplatePDF(2);
    }


    @Override
    public void onClickAdapterOrderTemplate(OrdenTemplatePDF item) {
        showSave();
        // For example, tapping a type-1 template with id 7 sends (7, current review id). Tapping a
        // type-2 template with id 4 sends (current order id, 4). Any other type resends both
        // current ids unchanged.
        updateSetting((item.getOrden_template_type() == 1 ? item.getId(): GlobalContext.getInstance().getSetting().getOrder_template_id()),
                (item.getOrden_template_type() == 2 ? item.getId(): GlobalContext.getInstance().getSetting().getReview_template_id()));

    }

    private void updateSetting(final int orderTemplateID, final int reviewTemplateId){
        // The shared setting object is changed before the request, so the object sent to the
        // server already carries the new ids.
        GlobalContext.getInstance().getSetting().setOrder_template_id(orderTemplateID);
        GlobalContext.getInstance().getSetting().setReview_template_id(reviewTemplateId);
        ApiAdapter.getApi().updateSetting(Config.getToken(), Config.getCompanyId(), GlobalContext.getInstance().getSetting()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if(response.isSuccessful()){
                    // A successful HTTP response still counts as a failure unless the body is 1.
                    // Any other value hides the dialog and is logged.
                    if(response.body() == 1)
                        onUpdateSettingSuccess(orderTemplateID, reviewTemplateId);
                     else{
                        onUpdateSettingFail();
                         Utility.SERVER_ERROR(call, response, getClass().getName(), "updateSetting");
                    }
                }
                else{
                    onUpdateSettingFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "updateSetting");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onUpdateSettingFail();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "updateSetting");
            }
        });
    }

    /**
     * In each list, sets `is_select` to 1 on the item whose id matches and to 0 on every other
     * item, then redraws both grids. For example, with order id 7, only the repair template with
     * id 7 ends up selected.
     */
    public void onUpdateSettingSuccess(int orderTemplateId, int reviewTemplateId){

        if(listRepair != null){
            for (OrdenTemplatePDF item: listRepair){
                if(item.getId() == orderTemplateId)
                    item.setIs_select(1);
                else
                    item.setIs_select(0);
            }
        }

        if(listReview != null){
            for (OrdenTemplatePDF item: listReview){
                if(item.getId() == reviewTemplateId)
                    item.setIs_select(1);
                else
                    item.setIs_select(0);
            }
        }

        // Uses the application-wide context from `GlobalContext` for the toast.
        Toast.makeText(GlobalContext.getInstance(), R.string.success_save, Toast.LENGTH_LONG).show();
        adapterRepair.notifyDataSetChanged();
        adapterReview.notifyDataSetChanged();
        hiddenSave();
    }

    public void onUpdateSettingFail(){
        hiddenSave();
    }

    private void updateTax(){
        // Parses the field text into a float and stores it through `Utility`, then uploads the
        // company object held in `GlobalContext`.
        Utility.SET_TAX_FLOAT(Utility.GET_FLOAT_NUMBER(txt_tax.getText().toString()));
        ApiAdapter.getApi().updateCompany(Config.getToken(), GlobalContext.getInstance().getCompany()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if(response.isSuccessful()){
                    // A body other than 1 is treated as a failure but, unlike an HTTP error, is
                    // not logged.
                    if(response.body() == 1)
                        onUpdateTaxSuccess();
                    else
                        onUpdateTaxFail();
                }
                else{
                    onUpdateTaxFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "updateTax");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onUpdateTaxFail();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "updateTax");
            }
        });
    }


    public void onUpdateTaxSuccess(){
        hiddenSave();
        Toast.makeText(GlobalContext.getInstance(), R.string.success_save, Toast.LENGTH_LONG).show();
    }


    public void onUpdateTaxFail(){
        hiddenSave();
    }


   /* Progress Dialog */
    private void showSave(){
        // Returns early if a dialog is already showing, so the menu save and a template tap never
        // open two dialogs at once.
        if (pd_loading != null && pd_loading.isShowing()){
            return;
        }
        pd_loading = new ProgressDialog(SettingGeneralActivity.this);
        pd_loading.setTitle(R.string.title_saving_changes);
        pd_loading.setMessage(getResources().getString(R.string.message_saving_changes));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    private void hiddenSave(){
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.item_save:
                // With no tracked change, save behaves like back and closes the screen without any
                // request.
                if(isChangeTax ||isChangeExchageRate) {
                    showSave();
                    updateTax();
                    // Resends the order template id from `Utility.GET_ORDEN_TEMPLATE_ID()`
                    // together with the review id currently held in the shared setting.
                    updateSetting(Utility.GET_ORDEN_TEMPLATE_ID(), GlobalContext.getInstance().getSetting().getReview_template_id());
                }
                else
                    finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates `menu_save`, which supplies the `item_save` action handled above.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Runs without a progress dialog. A type of 1 or 2 replaces the matching list. Any other type
     * is requested, but its result is dropped.
     */
    private void getOrdenTemplatePDF(final int type){
        ApiAdapter.getApi().getOrdenTemplatePDF(Config.getToken(), Config.getCompanyId(), type).enqueue(new Callback<ArrayList<OrdenTemplatePDF>>() {
            @Override
            public void onResponse(Call<ArrayList<OrdenTemplatePDF>> call, Response<ArrayList<OrdenTemplatePDF>> response) {
                if(response.isSuccessful()){
                    switch (type){
                        case 1:
                            listRepair.clear();
                            listRepair.addAll(response.body());
                            adapterRepair.notifyDataSetChanged();
                            break;
                        case 2:
                            listReview.clear();
                            listReview.addAll(response.body());
                            adapterReview.notifyDataSetChanged();
                            break;
                    }

                }
                else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getOrdenTemplatePDF");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<OrdenTemplatePDF>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getOrdenTemplatePDF");
            }
        });
    }
}
