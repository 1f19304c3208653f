package uz.asdgroup.spot.controllers.activities;

import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import uz.asdgroup.spot.controllers.fragments.ImageFragment;

/**
 * Shows an image in ImageFragment: a remote one from the url extra, or a picked local file from the
 * uri extra (a file path), handed on as a file: url.
 */
public class ImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(0);
        setHomeUpButton();

        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra("url");
            String uri = getIntent().getStringExtra("uri");
            if (uri != null) {
                url = Uri.fromFile(new File(uri)).toString();
            }
            replaceFragment(ImageFragment.newInstance(url), false);
        }
    }
}
