package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.cyralia.onepulse.R;

/**
 * Reads a group code for SectionsActivity: result code 0 with the code in the "Barcode" extra.
 * No camera scanner can be had here, so the code printed under the barcode is typed in.
 */
public class BarcodeCaptureActivity extends BaseActionBarActivity {

    /** autoFocus and useFlash set up the camera; typed entry needs neither. */
    public static Intent createIntent(Context context, boolean autoFocus, boolean useFlash) {
        return new Intent(context, BarcodeCaptureActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        setTitleForActionBar(getString(R.string.scan_code));
        final EditText codeEdit = (EditText) findViewById(R.id.barcode_edit);
        findViewById(R.id.barcode_use_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString().trim();
                if (!code.isEmpty()) {
                    setResult(0, new Intent().putExtra("Barcode", code));
                    finish();
                }
            }
        });
    }
}
