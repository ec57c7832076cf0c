/*
 * Debug screen that shows the text form of a freshly built StartupConfig in a single text view
 * titled "Value Lookups".
 */
package com.opentable.activities.qa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.utils.StartupConfig;

public class QAValueLookups extends QABaseActivity {
    
    private TextView cofigurationDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.qa_value_lookups);
        
        // Order matters: inflateView needs the content view set above, and initializeUi writes to
        // the field inflateView fills.
        inflateView();
        initializeUi();
        
    }
    
    private void inflateView() {
        cofigurationDetails = (TextView) findViewById(R.id.cofigurationDetails);
    }
    private void initializeUi() {
        setTitle("Value Lookups");
        StartupConfig startupConfig = new StartupConfig();
        // The shown text is whatever StartupConfig.toString returns for a new instance.
        cofigurationDetails.setText(startupConfig.toString());
    }
    
    public static Intent start(Context context) {
        return new Intent(context, QAValueLookups.class);
    }
    
}
