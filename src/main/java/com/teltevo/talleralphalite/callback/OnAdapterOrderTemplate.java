/*
 * Receives the PDF template whose row was tapped in AdapterTemplate.
 */
package com.teltevo.talleralphalite.callback;

import com.teltevo.talleralphalite.model.setting.OrdenTemplatePDF;

public interface OnAdapterOrderTemplate {
    void onClickAdapterOrderTemplate(OrdenTemplatePDF item);
}
