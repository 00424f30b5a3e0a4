/*
 * Lists the clients of the configured company and returns the tapped one to the caller. onCreate
 * builds a two-line ArrayAdapter over the items list, wires the empty view and the click listener,
 * and calls getClients. getClients shows a blocking progress dialog and enqueues
 * getClientByCompany with the token and company id from Config. A successful reply replaces the
 * contents of items and refreshes the adapter; a failure keeps the old items and shows a message.
 * onItemClick reads from the same items list the adapter displays, so a row position maps straight
 * to a Client.
 */
package com.teltevo.talleralphalite.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.config.Config;
import com.teltevo.talleralphalite.model.client.Client;
import com.teltevo.talleralphalite.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The company's clients; a tap returns the chosen Client as "item". */
public class ClientActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView lv_clients;
    private TextView tv_empty;
    private ProgressDialog pd_loading;
    /**
     * The adapter holds this list by reference, so getClients changes it in place and calls
     * notifyDataSetChanged instead of assigning a new list.
     */
    private final ArrayList<Client> items = new ArrayList<>();
    private ArrayAdapter<Client> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lv_clients = findViewById(R.id.lv_clients);
        tv_empty = findViewById(R.id.tv_empty);
        // text1 is passed as the field id so the base class binds each item to it. getView then
        // overwrites that text with the name and fills text2 with the email.
        adapter = new ArrayAdapter<Client>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Client client = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(client.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(client.getEmail());
                return view;
            }
        };
        lv_clients.setAdapter(adapter);
        // tv_empty is shown whenever the adapter has no rows, including while the first request is
        // still running.
        lv_clients.setEmptyView(tv_empty);
        lv_clients.setOnItemClickListener(this);
        getClients();
    }

    private void getClients() {
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(R.string.title_loading_data);
        pd_loading.setMessage(getString(R.string.message_loading_data));
        pd_loading.setCancelable(false);
        pd_loading.show();
        ApiAdapter.getApi().getClientByCompany(Config.getToken(), Config.getCompanyId()).enqueue(new Callback<ArrayList<Client>>() {
            @Override
            public void onResponse(Call<ArrayList<Client>> call, Response<ArrayList<Client>> response) {
                hiddenDialog();
                if (response.isSuccessful()) {
                    // Clearing before adding means a repeated load never duplicates rows. A
                    // successful reply with a null body leaves the list empty.
                    items.clear();
                    if (response.body() != null) items.addAll(response.body());
                    adapter.notifyDataSetChanged();
                } else {
                    Utility.SHOW_MESSAGE_OK(lv_clients, R.string.something_wrong_try_again);
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getClients");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Client>> call, Throwable t) {
                hiddenDialog();
                Utility.SHOW_MESSAGE_OK(lv_clients, R.string.something_wrong_try_again);
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getClients");
            }
        });
    }

    private void hiddenDialog() {
        if (pd_loading != null && pd_loading.isShowing()) pd_loading.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // position indexes items directly because no header views are added to lv_clients here.
        bundle.putSerializable("item", items.get(position));
        data.putExtras(bundle);
        setResult(Activity.RESULT_OK, data);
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
