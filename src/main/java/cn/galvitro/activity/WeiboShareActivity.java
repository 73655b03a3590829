/*
 * Shows no screen of its own. onCreate reads two string extras and puts them in a plain-text
 * ACTION_SEND intent, with the link as text and the file path as subject. It then opens the system
 * chooser and finishes at once. Either extra may be missing, and its null is passed on into the
 * send intent as it is.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.galvitro.R;

/**
 * Weibo panorama share, opened from the extra entry of the one-key share dialog: it hands the THETA
 * link of the uploaded sphere ("putThetaUrl") and the uploaded file ("Image") to the phone's share
 * chooser, then closes.
 */
public class WeiboShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uploadedFilePath = getIntent().getStringExtra("Image");
        String putThetaUrl = getIntent().getStringExtra("putThetaUrl");
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, putThetaUrl)
                .putExtra(Intent.EXTRA_SUBJECT, uploadedFilePath);
        startActivity(Intent.createChooser(send, getString(R.string.weibo_panorama_share)));
        finish();
    }
}
