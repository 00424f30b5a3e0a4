/*
 * Shows the company's review packages in a two-column grid and keeps that list in step with the
 * server through load, add, rename and delete calls. The same `items` list backs the adapter. Each
 * call changes that list only after a successful response and then notifies the adapter about the
 * affected position. Add and rename both go through `DialogAddPackageService`, which reports back
 * through `onAddPackageService`. Option 0 means add and option 1 means rename the package at the
 * given index. Every request opens a non-cancelable progress dialog, and both the response path
 * and the failure path dismiss it.
 */
package com.teltevo.talleralphalite.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.adapter.setting.AdapterReviewPackage;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.callback.setting.OnAdapterReviewPackage;
import com.teltevo.talleralphalite.callback.setting.OnPackageService;
import com.teltevo.talleralphalite.config.Config;
import com.teltevo.talleralphalite.dialog.DialogAddPackageService;
import com.teltevo.talleralphalite.model.review.ReviewPackage;
import com.teltevo.talleralphalite.utility.ConnectivityUtility;
import com.teltevo.talleralphalite.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServicePackageActivity extends AppCompatActivity implements View.OnClickListener, OnPackageService , OnAdapterReviewPackage{

    /**
     * Replaced by a new dialog on every `showProgressDialog` call, so `dismissProgressDialog` only
     * ever closes the most recently shown one.
     */
    private ProgressDialog pd_loading;

    private FloatingActionButton fab;
    private RecyclerView rv_items;
    private AdapterReviewPackage adapter;
    /**
     * The adapter is built around this same list object, so changing it and then calling a
     * `notify*` method is how the grid updates.
     */
    private ArrayList<ReviewPackage> items;
    /**
     * Empty-state view. It is made visible when a load or a delete leaves the list with zero
     * entries, and hidden after a successful add.
     */
    private LinearLayout ly_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_package);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must exist before the adapter is constructed, because the adapter keeps this list
        // reference.
        items = new ArrayList<>();
        rv_items = findViewById(R.id.rv_items);
        fab = findViewById(R.id.fab);
        ly_container = findViewById(R.id.ly_container);

        adapter = new AdapterReviewPackage(items, this);
        rv_items.setAdapter(adapter);
        rv_items.setLayoutManager(new GridLayoutManager(this, 2));


        /* add event to buttons */
        fab.setOnClickListener(this);

        // Loads the packages once at creation, using the token and company id from `Config`.
        getReviewPackage();
    }


    private void getReviewPackage(){
        showProgressDialog(R.string.title_loading_data, R.string.message_loading_data);
        ApiAdapter.getApi().getReviewPackage(Config.getToken(), Config.getCompanyId()).enqueue(new Callback<ArrayList<ReviewPackage>>() {
            @Override
            public void onResponse(Call<ArrayList<ReviewPackage>> call, Response<ArrayList<ReviewPackage>> response) {
                if(response.isSuccessful()){
                    // Clearing and then adding everything replaces the whole list, which is why
                    // the full `notifyDataSetChanged` is used rather than per-item notifications.
                    items.clear();
                    items.addAll(response.body());
                    adapter.notifyDataSetChanged();
                    // The empty-state view is only ever switched on here. A non-empty result
                    // leaves its visibility as it was.
                    if(items.size() == 0)
                        ly_container.setVisibility(View.VISIBLE);
                }
                else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getReviewPackage");
                }
                // Runs after both branches, so the dialog closes on server errors as well.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<ArrayList<ReviewPackage>> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getReviewPackage");
            }
        });
    }


    private void addReviewPackage(final String name){
        showProgressDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        // Built locally from the name plus the company and user ids. Only the id is copied from
        // the server's reply, and the rest of this local object is what gets shown.
        final ReviewPackage reviewPackage = new ReviewPackage(name, Config.getCompanyId(), Config.getUserId());
        ApiAdapter.getApi().addReviewPackage(Config.getToken(), reviewPackage).enqueue(new Callback<ReviewPackage>() {
            @Override
            public void onResponse(Call<ReviewPackage> call, Response<ReviewPackage> response) {
                if(response.isSuccessful()){
                      reviewPackage.setId(response.body().getId());
                      // Inserted at position 0, so the newest package appears first.
                      // `notifyItemInserted(0)` animates just that cell.
                      items.add(0, reviewPackage);
                      adapter.notifyItemInserted(0);
                      // After a successful insert the list holds at least one entry, so the
                      // empty-state view is hidden.
                      ly_container.setVisibility(View.GONE);
                }
                else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "addReviewPackage");
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<ReviewPackage> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "addReviewPackage");
            }
        });
    }

    /**
     * `index` is the adapter position captured when delete was tapped. The entry at that position
     * is removed once the server confirms the delete.
     */
    private void deleteReviewPackage(ReviewPackage rp, final int index){
        showProgressDialog(R.string.title_delete_file, R.string.message_delete_file);
        ApiAdapter.getApi().deleteReviewPackage(Config.getToken(), rp).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if(response.isSuccessful()){
                    // `remove(int)` removes by position, not by object.
                    items.remove(index);
                    adapter.notifyItemRemoved(index);
                    if(items.size() == 0){
                           ly_container.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "deleteReviewPackage");
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "deleteReviewPackage");
            }
        });
    }


    /**
     * Called from `onAddPackageService` with `rp = items.get(index)`. In that case the item's name
     * is already set before the request, and the success path writes the same name again before
     * refreshing that cell.
     */
    private void updateReviewPackage(final ReviewPackage reviewPackage, final int index){
        showProgressDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        ApiAdapter.getApi().updateReviewPackage(Config.getToken(), reviewPackage).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if(response.isSuccessful()){
                    items.get(index).setName(reviewPackage.getName());
                    adapter.notifyItemChanged(index);
                }
                else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "updateReviewPackage");
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "updateReviewPackage");
            }
        });
    }


   /* Progress Dialog */
    public void showProgressDialog(int titleTxt, int messageTxt){
        pd_loading = new ProgressDialog(ServicePackageActivity.this);
        pd_loading.setTitle(titleTxt);
        pd_loading.setMessage(getResources().getString(messageTxt));
        // Non-cancelable, so the user cannot dismiss it while a request is still pending.
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    public void dismissProgressDialog() {
        // The null check covers a dismiss that arrives before any dialog has ever been shown.
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Toolbar up arrow. The up button is enabled in `onCreate`, and pressing it closes
                // this screen.
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.fab:
                // option 0: add a new package
                dialogAddPackageService((byte) 0, 0, "");
                break;
        }
    }


    /**
     * `OPTION` 0 adds a package, and 1 renames the package at `index`, prefilling the dialog with
     * `name`. The dialog reports back through `onAddPackageService` because this activity is set
     * as its listener.
     */
    private void dialogAddPackageService(byte OPTION, int index, String name) {

        DialogAddPackageService newFragment = DialogAddPackageService.newInstance(OPTION, index, name);
        newFragment.setListener(this);
        newFragment.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onDestroy() {
        /* remove listener the connecityReceiver*/
        ConnectivityUtility.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The receiver is registered on every resume and unregistered in `onDestroy`.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
        super.onResume();
    }

    @Override
    public void onAddPackageService(String name, byte OPTION, int index) {
        // 0 = add package, 1 = update package
        switch (OPTION){
            case 0:
                addReviewPackage(name);
                break;
            case 1:
                  // For example, editing position 3 to the name "Basic" renames `items.get(3)` in
                  // place, then sends that same object with index 3.
                  ReviewPackage rp = items.get(index);
                  rp.setName(name);
                  updateReviewPackage(rp, index);
                  break;
        }
    }

    @Override
    public void onClickAdapterReviewPackage(int position) {
         Intent intent = new Intent(ServicePackageActivity.this, ServiceItemPackageActivity.class);
         Bundle bundle = new Bundle();
         // `ReviewPackage` must be `Serializable` for `putSerializable`. The package and `OPTION`
         // 0 are passed to `ServiceItemPackageActivity` under the keys "item" and "OPTION".
         bundle.putSerializable("item", items.get(position));
         bundle.putByte("OPTION", (byte) 0);
         intent.putExtras(bundle);
         startActivity(intent);
    }

    @Override
    public void onClickAdapterReviewPackageEdit(int position) {
        // Opens the dialog in rename mode (option 1), prefilled with the current name at that
        // position.
        dialogAddPackageService((byte) 1, position, items.get(position).getName());
    }

    @Override
    public void onClickAdapterReviewPackageDelete(int position) {
         // The position is passed along so the entry can be removed from the list after the server
         // confirms.
         deleteReviewPackage(items.get(position), position);
    }
}
