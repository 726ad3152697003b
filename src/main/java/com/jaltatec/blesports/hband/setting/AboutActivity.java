/*
 * Shows the app name and version, and turns three rows into outside actions. The help and
 * user-protocol rows open the in-app web view, passing a title and URL as extras; the feedback row
 * opens an email chooser. ButterKnife.bind in onCreate wires the views and click handlers, so
 * initAppVersion has to run after it or the text view is still null.
 */
package com.jaltatec.blesports.hband.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.about.WebviewActivity;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.SystemUtil;

public class AboutActivity extends Activity {

    @BindView(R.id.tv_app_version)
    TextView appVersionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashHandler.getInstance().init(this);
        setContentView(R.layout.hband_about);
        // This must follow setContentView, because binding looks up views in the inflated layout.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);

        initAppVersion();
    }

    private void initAppVersion() {
        // Joins the two SystemUtil lookups with one space, e.g. a name and "1.2.3" give "Name
        // 1.2.3".
        appVersionTv.setText(SystemUtil.getAppName(this) + " " + SystemUtil.getAppVersion(this));
    }

    @OnClick(R.id.item_help)
    public void onItemHelp() {
        Intent intent = new Intent(this, WebviewActivity.class);
        // WebviewActivity gets its page title and address from the "title" and "url" extras; the
        // protocol row sends privacy_url under the same keys.
        intent.putExtra("title", getString(R.string.help));
        intent.putExtra("url", getString(R.string.help_url));
        startActivity(intent);
    }

    @OnClick(R.id.item_protocol)
    public void onItemProtocol() {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("title", getString(R.string.user_protocol));
        intent.putExtra("url", getString(R.string.privacy_url));
        startActivity(intent);
    }

    @OnClick(R.id.item_feedback)
    public void onItemFeedback() {
        Uri emailUri = Uri.parse("mailto:feedback@support.example");
        String[] emails = new String[]{"cc@support.example"};
        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, and the subject formats
        // the app name and version into email_title.
        Intent intent = new Intent(Intent.ACTION_SENDTO, emailUri);
        intent.putExtra(Intent.EXTRA_CC, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_title,
                SystemUtil.getAppName(this), SystemUtil.getAppVersion(this)));
        startActivity(Intent.createChooser(intent, getString(R.string.libutils_email_chooser)));
    }

    @OnClick(R.id.btn_back)
    public void onBack() {
        finish();
    }
}
