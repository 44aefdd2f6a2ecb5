package com.taltania.zcanitappenterprise.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Finishes immediately with RESULT_OK without showing any UI.
 */
public class RemoveImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No data Intent is attached, so the caller gets RESULT_OK with null data.
        setResult(RESULT_OK);

        finish();
    }
}
