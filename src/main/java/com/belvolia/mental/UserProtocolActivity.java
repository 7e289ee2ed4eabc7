/*
 * Shows the user agreement screen from activity_protocol, with a fixed title and the fh image on
 * the left of the top bar.
 */
package com.belvolia.mental;

import android.os.Bundle;

public class UserProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        getTopBarHelper().setTitle("用户协议");
        getTopBarHelper().setLeftImage(R.drawable.fh);
    }
}
