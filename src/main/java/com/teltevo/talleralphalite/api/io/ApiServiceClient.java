/*
 * Declares the back-office API: users and passwords, company and settings, terms, printers, review
 * packages, clients, repair orders, invoicing, exoneration types and sales credits. Four calls
 * take no session token: account creation, the country list, login and the two email-based
 * password calls. Every other call sends a token as a query parameter, so callers need a logged-in
 * session first. Scalars go in the query string, domain objects in a serialized body, and
 * passwords in a form-encoded body. Each method returns an unexecuted Retrofit Call, and most
 * write operations answer with a bare Integer.
 */
package com.teltevo.talleralphalite.api.io;

import com.teltevo.talleralphalite.model.client.Client;
import com.teltevo.talleralphalite.model.company.Company;
import com.teltevo.talleralphalite.model.company.TermsConditions;
import com.teltevo.talleralphalite.model.company.User;
import com.teltevo.talleralphalite.model.country.Countries;
import com.teltevo.talleralphalite.model.credit.Credit;
import com.teltevo.talleralphalite.model.electronicBilling.DocumentType;
import com.teltevo.talleralphalite.model.invoice.EconomicActivityCode;
import com.teltevo.talleralphalite.model.invoice.Invoice;
import com.teltevo.talleralphalite.model.order.RepairOrder;
import com.teltevo.talleralphalite.model.printer.PrinterBrand;
import com.teltevo.talleralphalite.model.printer.PrinterDevice;
import com.teltevo.talleralphalite.model.printer.PrinterSize;
import com.teltevo.talleralphalite.model.printer.PrinterType;
import com.teltevo.talleralphalite.model.review.ReviewPackage;
import com.teltevo.talleralphalite.model.setting.OrdenTemplatePDF;
import com.teltevo.talleralphalite.model.setting.Setting;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;

public interface ApiServiceClient {


    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("user/add_user")
    Call<Integer> addUser(
            @retrofit2.http.Query("country") int country,
            @retrofit2.http.Query("name") String name,
            @retrofit2.http.Query("email") String email,
            @retrofit2.http.Field("password") String password
    );


    /**
     * Takes no token, so it can be called before any account exists.
     */
    @retrofit2.http.POST("country/get_country")
    Call<ArrayList<Countries>> getCountry();

    /**
     * Needs no token. The email goes in the query string, the password in the form body, and the
     * reply is parsed into a User.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("auth")
    Call<User> login(
            @retrofit2.http.Query("email") String email, @retrofit2.http.Field("password") String password
    );

    /**
     * Changing the password while logged in needs both the token and the user id.
     * updatePasswordByEmail instead identifies the account by email alone, without a token.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("user/update_user_password")
    Call<Integer> updateUserPassword(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("user_id") int user_id,
            @retrofit2.http.Field("password") String password
    );

    @retrofit2.http.POST("user/recover_password")
    Call<Integer> recoverPassword(
            @retrofit2.http.Query("email") String email
    );

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("user/update_password_by_email")
    Call<Integer> updatePasswordByEmail(
            @retrofit2.http.Query("email") String email,
            @retrofit2.http.Field("password") String password
    );

    /**
     * Fetches one Company by id. From here on, every call also sends the token.
     */
    @retrofit2.http.POST("company/get_company_by_id")
    Call<Company> getCompanyById(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("company_id") int company_id
    );

    /**
     * Unlike getCompanyById, no company_id query is sent; only the token and the serialized
     * Company go out.
     */
    @retrofit2.http.POST("company/update_company")
    Call<Integer> updateCompany(
            @retrofit2.http.Query("token") String token,
            @Body Company company
    );

    /**
     * Settings are read per company_id, and updateSetting writes them back with the whole Setting
     * as the body.
     */
    @retrofit2.http.POST("setting/get_setting")
    Call<Setting> getSetting(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("company_id") int company_id
    );

    @retrofit2.http.POST("setting/update_setting")
    Call<Integer> updateSetting(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("company_id") int company_id,
            @Body Setting setting
    );

    /**
     * type is sent as a third query value next to the company id, and the reply is a list of
     * templates.
     */
    @retrofit2.http.POST("setting/get_orden_template_pdf")
    Call<ArrayList<OrdenTemplatePDF>> getOrdenTemplatePDF(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("company_id") int company_id,
            @retrofit2.http.Query("type") int type
    );

    /**
     * Terms are requested by company and by type_conditions_id, so each company can hold several
     * kinds.
     */
    @retrofit2.http.POST("terms/get_terms_and_conditions")
    Call<TermsConditions> getTermsAndConditions(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("company_id") int company_id,
            @retrofit2.http.Query("type_conditions_id") int type_conditions_id
    );

    /**
     * A single endpoint serves both insert and update, taking only the token and the
     * TermsConditions body.
     */
    @retrofit2.http.POST("terms/add_or_update_terms_and_conditions")
    Call<Integer> addOrUpdateTermAndConditions(
            @retrofit2.http.Query("token") String token,
            @Body TermsConditions termsConditions
    );

    /**
     * The printer type, size and brand lists need only the token, not a company id.
     */
    @retrofit2.http.POST("printer/get_printer_type")
    Call<ArrayList<PrinterType>> getPrinterType(
            @retrofit2.http.Query("token") String token
    );

    @retrofit2.http.POST("printer/get_printer_size")
    Call<ArrayList<PrinterSize>> getPrinterSize(
            @retrofit2.http.Query("token") String token
    );

    @retrofit2.http.POST("printer/get_printer_brand")
    Call<ArrayList<PrinterBrand>> getPrinterBrand(
            @retrofit2.http.Query("token") String token
    );

    /**
     * One endpoint both inserts and updates a printer from the serialized PrinterDevice.
     */
    @retrofit2.http.POST("printer/add_or_update_printer")
    Call<Integer> addOrUpdatePrinter(
            @retrofit2.http.Query("token") String token,
            @Body PrinterDevice printerDevice
    );

    /**
     * Lists the review packages for one company.
     */
    @retrofit2.http.POST("review/get_review_package")
    Call<ArrayList<ReviewPackage>> getReviewPackage(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("company_id") int company_id
    );

    /**
     * Adding returns the created ReviewPackage, while delete and update answer with an Integer.
     */
    @retrofit2.http.POST("review/add_review_package")
    Call<ReviewPackage> addReviewPackage(
            @retrofit2.http.Query("token") String token,
            @Body ReviewPackage reviewPackage
    );

    /**
     * Deletion sends the whole package as the body, not just an id.
     */
    @retrofit2.http.POST("review/delete_review_package")
    Call<Integer> deleteReviewPackage(
            @retrofit2.http.Query("token") String token,
            @Body ReviewPackage reviewPackage
    );

    @retrofit2.http.POST("review/update_review_package")
    Call<Integer> updateReviewPackage(
            @retrofit2.http.Query("token") String token,
            @Body ReviewPackage reviewPackage
    );

    /**
     * Lists the clients of one company. updateClient sends a single serialized Client.
     */
    @retrofit2.http.POST("client/get_client_by_company")
    Call<ArrayList<Client>> getClientByCompany(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("company_id") int company_id
    );

    @retrofit2.http.POST("client/update_client")
    Call<Integer> updateClient(
            @retrofit2.http.Query("token") String token,
            @Body Client client
    );

    /**
     * The order state comes back as a bare Integer.
     */
    @retrofit2.http.POST("order/get_order_state")
    Call<Integer> getOrderState(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("order_id") int order_id
    );

    /**
     * Links a client and a vehicle to an order in one call, with all three ids sent as query
     * values.
     */
    @retrofit2.http.POST("order/add_client_to_order")
    Call<Integer> addClientToOrder(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("order_id") int order_id,
            @retrofit2.http.Query("vehicle_id") int vehicle_id,
            @retrofit2.http.Query("client_id") int client_id
    );

    /**
     * Invoices a whole RepairOrder sent as the body, scoped by company_id.
     */
    @retrofit2.http.POST("invoice/do_invoice")
    Call<Integer> doInvoice(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("company_id") int company_id,
            @Body RepairOrder order
    );

    /**
     * Point-of-sale invoicing has four payment channels: card, cash, transfer and check. Each
     * channel gets a payed_with_* int, a double amount and, except cash, a reference string, all
     * in the query string, while the Invoice itself is the body. cash_id ties the sale to a cash
     * drawer.
     */
    @retrofit2.http.POST("invoice/do_invoice_pos")
    Call<Integer> doInvoicePos(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("company_id") int company_id,
            @retrofit2.http.Query("payed_with_card") int payed_with_card,
            @retrofit2.http.Query("payed_with_cash") int payed_with_cash,
            @retrofit2.http.Query("payed_with_transfer") int payed_with_transfer,
            @retrofit2.http.Query("payed_with_check") int payed_with_check,
            @retrofit2.http.Query("amount_card") double amount_card,
            @retrofit2.http.Query("amount_cash") double amount_cash,
            @retrofit2.http.Query("amount_transfer") double amount_transfer,
            @retrofit2.http.Query("amount_check") double amount_check,
            @retrofit2.http.Query("cash_id") int cash_id,
            @retrofit2.http.Query("reference_card_number") String reference_card_number,
            @retrofit2.http.Query("reference_transfer_number") String reference_transfer_number,
            @retrofit2.http.Query("reference_check_number") String reference_check_number,
            @Body Invoice invoice
    );

    /**
     * Takes only ids and an electronic_bill_type, with no body. doInvoiceThreadOrder adds order_id
     * and an is_with_feedback int to the same shape.
     */
    @retrofit2.http.POST("invoice/do_invoice_thread_pos")
    Call<Integer> doInvoiceThreadPos(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("company_id") int company_id,
            @retrofit2.http.Query("invoice_id") int invoice_id,
            @retrofit2.http.Query("electronic_bill_type") int electronic_bill_type
    );

    @retrofit2.http.POST("invoice/do_invoice_thread_order")
    Call<Integer> doInvoiceThreadOrder(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("company_id") int company_id,
            @retrofit2.http.Query("order_id") int order_id,
            @retrofit2.http.Query("is_with_feedback") int is_with_feedback,
            @retrofit2.http.Query("invoice_id") int invoice_id,
            @retrofit2.http.Query("electronic_bill_type") int electronic_bill_type
    );

    /**
     * Economic activity codes are listed per company.
     */
    @retrofit2.http.POST("invoice/get_economic_activity_code")
    Call<ArrayList<EconomicActivityCode>> getEconomicActivityCode(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("company_id") int company_id
    );

    /**
     * Exoneration types are keyed by country_id rather than by company_id.
     */
    @retrofit2.http.POST("electronic_billing/get_exoneration_type")
    Call<ArrayList<DocumentType>> getExonerationType(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("country_id") int country_id
    );

    /**
     * Records a payment against one credit. Both the current and the new balance are sent
     * alongside the payment, so the caller supplies the balance figures. The channel flags,
     * amounts, references and cash_id follow the same layout as doInvoicePos.
     */
    @retrofit2.http.POST("credit/add_sales_credit")
    Call<Credit> addSalesCredit(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("credit_id") int credit_id,
            @retrofit2.http.Query("current_credit_balance") double current_credit_balance,
            @retrofit2.http.Query("new_credit_balance") double new_credit_balance,
            @retrofit2.http.Query("payment") double payment,
            @retrofit2.http.Query("description") String description,
            @retrofit2.http.Query("payed_with_card") int payed_with_card,
            @retrofit2.http.Query("payed_with_cash") int payed_with_cash,
            @retrofit2.http.Query("payed_with_transfer") int payed_with_transfer,
            @retrofit2.http.Query("payed_with_check") int payed_with_check,
            @retrofit2.http.Query("amount_card") double amount_card,
            @retrofit2.http.Query("amount_cash") double amount_cash,
            @retrofit2.http.Query("amount_transfer") double amount_transfer,
            @retrofit2.http.Query("amount_check") double amount_check,
            @retrofit2.http.Query("reference_card_number") String reference_card_number,
            @retrofit2.http.Query("reference_transfer_number") String reference_transfer_number,
            @retrofit2.http.Query("reference_check_number") String reference_check_number,
            @retrofit2.http.Query("cash_id") int cash_id
    );

    /**
     * Works at client level within a company and returns a list of Credit records rather than one.
     * It has no payed_with_* flags and adds a currency_id.
     */
    @retrofit2.http.POST("credit/add_sales_credit_all")
    Call<ArrayList<Credit>> addSalesCreditAll(
            @retrofit2.http.Query("token") String token,
            @retrofit2.http.Query("company_id") int company_id,
            @retrofit2.http.Query("client_id") int client_id,
            @retrofit2.http.Query("description") String description,
            @retrofit2.http.Query("amount_card") double amount_card,
            @retrofit2.http.Query("amount_cash") double amount_cash,
            @retrofit2.http.Query("amount_transfer") double amount_transfer,
            @retrofit2.http.Query("amount_check") double amount_check,
            @retrofit2.http.Query("reference_card_number") String reference_card_number,
            @retrofit2.http.Query("reference_transfer_number") String reference_transfer_number,
            @retrofit2.http.Query("reference_check_number") String reference_check_number,
            @retrofit2.http.Query("currency_id") int currency_id,
            @retrofit2.http.Query("cash_id") int cash_id
    );
}
