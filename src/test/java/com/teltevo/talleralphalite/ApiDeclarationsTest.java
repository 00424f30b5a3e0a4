/*
 * Builds Retrofit against a MockWebServer and checks that each declared call sends the HTTP
 * method, path, query and body it should. The dispatcher answers by path so each response converts
 * to the declared return type. hit() runs one call and records the request, and the test compares
 * the method-plus-path string, reading the body from last where a body matters.
 */
package com.teltevo.talleralphalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.teltevo.talleralphalite.api.io.*;
import com.teltevo.talleralphalite.model.Purchase;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.*;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The API declarations no screen calls, and the password forms: each is built by Retrofit and reaches what it declares. */
public class ApiDeclarationsTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * The request hit() took most recently, kept so the test can read its body afterwards.
     */
    private RecordedRequest last;

    private String hit(Call<?> call) throws Exception {
        // execute() runs synchronously and must return a 2xx; takeRequest then waits up to five
        // seconds for the recorded request and gives null on timeout.
        assertTrue(call.execute().isSuccessful());
        last = server.takeRequest(5, TimeUnit.SECONDS);
        return last.getMethod() + " " + last.getPath();
    }

    @Test
    public void declaredCallsReachTheirPathsWithTheirValues() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Paths containing "/add_" get "1" for Integer results, get_country gets an empty
                // list, and everything else an empty object.
                return new MockResponse().setBody(path.contains("/add_") ? "1" : path.contains("get_country") ? "[]" : "{}");
            }
        });
        server.start();
        // The trailing slash on /v1/ makes the relative paths resolve under it.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(server.url("/v1/"))
                .addConverterFactory(GsonConverterFactory.create()).build();

        ApiDesignSoft design = retrofit.create(ApiDesignSoft.class);
        // Spaces are sent as %20 and the query keeps the parameter order.
        assertEquals("POST /v1/company/get_company?keyword=taller%20sur&country_id=52&page=2&items_per_page=20",
                hit(design.getCompany("taller sur", 52, 2, 20)));
        String purchase = "{\"android_id\":\"a1\",\"product_id\":\"lite\",\"is_paid\":1}";
        assertEquals("POST /v1/register/add_register", hit(design.addPurchaseRegistration(new Gson().fromJson(purchase, Purchase.class))));
        // Gson writes the Purchase back as the same JSON text, so field order and values survive
        // the round trip.
        assertEquals(purchase, last.getBody().readUtf8());
        assertEquals("POST /v1/register/get_register_by_android_id?android_id=a1", hit(design.getRegisterByAndroidId("a1")));
        assertEquals("POST /v1/version/get_version?version_name=1.2&slug=lite&operative_system_id=1",
                hit(design.getVersionControl("1.2", "lite", 1)));
        assertEquals("POST /v1/version/search_control_version?slug=lite&os=1", hit(design.getControlVersion("lite", 1)));

        assertEquals("GET /v1/api/latest.json?app_id=k&symbols=CRC%2CUSD",
                hit(retrofit.create(ApiOpenExchangeRates.class).getExchangeRate("k", "CRC,USD")));
        assertEquals("POST /v1/company/all", hit(retrofit.create(ApiRes.class).getCompany()));

        ApiServicePublic pub = retrofit.create(ApiServicePublic.class);
        assertEquals("POST /v1/help/getDashStatus?company_id=3", hit(pub.getDashStatus(3)));
        // A full URL passed to downloadFile replaces the base URL, so the path is /files/o.pdf
        // without /v1/.
        assertEquals("GET /files/o.pdf", hit(pub.downloadFile(server.url("/files/o.pdf").toString())));

        ApiServiceClient client = retrofit.create(ApiServiceClient.class);
        // '@' is encoded as %40, and the password does not appear in the query.
        assertEquals("POST /v1/user/add_user?country=506&name=Ana&email=a%40b.cr",
                hit(client.addUser(506, "Ana", "a@b.cr", "pw")));
        // The password travels only in the form-encoded body.
        assertEquals("password=pw", last.getBody().readUtf8());
        assertEquals("POST /v1/auth?email=a%40b.cr", hit(client.login("a@b.cr", "pw")));
        assertEquals("password=pw", last.getBody().readUtf8());
        assertEquals("POST /v1/country/get_country", hit(client.getCountry()));
        server.shutdown();
    }
}
