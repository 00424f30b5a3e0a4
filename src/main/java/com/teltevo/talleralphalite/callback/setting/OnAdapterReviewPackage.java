/*
 * Row events from AdapterReviewPackage, each carrying the adapter position, to open, edit or
 * delete a package.
 */
package com.teltevo.talleralphalite.callback.setting;

public interface OnAdapterReviewPackage {
    void onClickAdapterReviewPackage(int position);
    void onClickAdapterReviewPackageEdit(int position);
    void onClickAdapterReviewPackageDelete(int position);
}
