// Stand-in for the BetterSpinner library (com.weiwangcn.betterspinner:library), which no package
// registry reachable here serves (only its library-material variant is). Only the members the app
// calls: a text field that is picked from a drop-down list instead of typed.
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

public class BetterSpinner extends AutoCompleteTextView implements AdapterView.OnItemClickListener {

    public BetterSpinner(Context context) {
        super(context);
        init();
    }

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BetterSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The text comes only from the list: no keyboard, and a tap opens the list.
        setKeyListener(null);
        setFocusable(false);
        setClickable(true);
        setOnItemClickListener(this);
    }

    /**
     * A tap opens the whole list, or closes it when it is already open.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (isPopupShowing()) {
            dismissDropDown();
        } else {
            showDropDown();
        }
        return true;
    }

    /**
     * Filtering always uses an empty prefix, so the list keeps every entry whatever the text is.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering("", keyCode);
    }

    /**
     * Called for a chosen entry (the app's own listeners pass the click on here): the chosen text
     * is already set, so the list closes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismissDropDown();
    }
}
