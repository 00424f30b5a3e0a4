/*
 * Reports the result of an order state lookup: a status code, or failure.
 */
package com.teltevo.talleralphalite.callback.order;

public interface OnGetOrderState {
    void onGetOrderStateSuccess(int status);
    void onGetOrderStateFail();
}
