/*
 * Shows the about screen from its layout; the close button and the return-to-settings button both
 * just finish the activity, so either one returns to whatever screen opened it.
 */
package com.lanvara.poseidon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.lanvara.poseidon.R;

public class PCAboutActivity extends PCActivity implements View.OnClickListener {


    private ImageButton mAboutCloseBtn;
    private ImageButton mReturnSettingBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_about);
        setupViews();
    }

    private void setupViews() {
        mAboutCloseBtn = (ImageButton) findViewById(R.id.about_close_button);
        mAboutCloseBtn.setOnClickListener(this);

        mReturnSettingBtn = (ImageButton) findViewById(R.id.return_settings_button);
        mReturnSettingBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both branches call finish and pass no result back.
        if(v == mAboutCloseBtn){
            finish();
        }else if(v == mReturnSettingBtn){
            finish();
        }
    }
}
