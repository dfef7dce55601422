/*
 * Shows one image full screen, loaded through ImageLoader from the URI in the launching intent's
 * data, with the intent's "previewTitle" extra as the toolbar title. Its delete menu item finishes
 * with RESULT_OK, which is the only signal the caller gets back.
 */
package com.zalvilor.highplayer.settings.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.imageloader.ImageLoader;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

public class ShowImageActivity extends BaseActivity {

    @ViewInject(R.id.image_show)
    private ImageView imageView;
    private Uri imageUri;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        getMDActionBar().setDisplayHomeAsUpEnabled(true);;
        getMDActionBar().setHomeButtonEnabled(true);
        loadImage();
        // The title field is filled inside loadImage, so this call has to come after it.
        getMDActionBar().setTitle(title);
    }

    public void loadImage() {
        imageUri = getIntent().getData();
        title = getIntent().getStringExtra("previewTitle");

        ImageLoader.getInstance().display(ShowImageActivity.this, imageView, imageUri.toString(), null);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview_image_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button finishes without setting a result, so the caller sees the default
            // RESULT_CANCELED.
            case android.R.id.home:
                finish();
                break;

            case R.id.preview_image_toolbar_delete:
                // The returned intent carries no extras; only the result code separates this exit
                // from the up button.
                setResult(Activity.RESULT_OK, new Intent(ShowImageActivity.this,
                        FeedbackActivity.class));
                finish();
                break;
            default:
                break;
        }
        return true;
    }

}
