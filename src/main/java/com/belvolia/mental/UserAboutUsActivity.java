/*
 * Shows the about screen: loads activity_about_us, puts a fixed title and the fh image on the top
 * bar, and shows the versionName after a "v", just "v" when the version is unknown.
 */
package com.belvolia.mental;

import android.os.Bundle;
import android.widget.TextView;

import com.xy.lib.app.AppInfoUtils;

public class UserAboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        getTopBarHelper().setTitle("关于我们");
        getTopBarHelper().setLeftImage(R.drawable.fh);

        ((TextView) findViewById(R.id.versionTv)).setText("v" + AppInfoUtils.getAppVersionName());
    }
}
