// Stands in for the BetterSpinner library (com.weiwangcn.betterspinner:library), which no registry serves.
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/** A drop-down that takes no typing and shows its whole list when tapped. */
public class BetterSpinner extends AppCompatAutoCompleteTextView {

    public BetterSpinner(Context context) {
        this(context, null);
    }

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(null);
        setFocusable(false);
        setCursorVisible(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performFiltering("", 0);
                showDropDown();
            }
        });
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
