/*
 * Shows a splash screen for about one second, then opens MainActivity and finishes. onCreate
 * starts ScanService and shows the splash picture already on disk, or a built-in default. It then
 * calls InitBiz and downloadSplash on a background thread. The download reads a JSON list saved
 * under the "splash" preference and fetches the first entry's picture when that URL differs from
 * the saved "splashPath", keeping only that file in the splash directory. The splashFile field is
 * shared by downloadSplash and writeBodyToFile, and it must be set before any write.
 */
package com.zalvilor.highplayer.settings.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.biz.bean.SplashsBean;
import com.zalvilor.highplayer.base.biz.InitBiz;
import com.zalvilor.highplayer.base.biz.SplashPicBiz;
import com.zalvilor.highplayer.base.exception.TaskException;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.localvideo.scan.ScanService;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * 开机动画界面
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    @ViewInject(id = R.id.splash_image)
    private ImageView splashImage;
    @ViewInject(id = R.id.splash_text)
    private TextView splashText;
    @ViewInject(id = R.id.default_linear)
    private LinearLayout defaultLayout;
    @ViewInject(id = R.id.splash_full_image)
    private ImageView fullImageView;

    private PrefsHelper prefs;
    /**
     * Created during construction on the main thread, so the runnable posted in onCreate runs on
     * the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Directory under the app's external files area; after each successful download it holds only
     * the new picture file.
     */
    private File splashDir;
    /**
     * Target of the current download: set by downloadSplash on the worker thread and written by
     * writeBodyToFile.
     */
    private File splashFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startService(new Intent(this, ScanService.class));

        splashDir = new File(mContext.getExternalFilesDir(null) + File.separator + "splashFile" + File.separator);

        // One preferences file holds both the JSON picture list under "splash" and, under
        // "splashPath", the URL of the picture on disk.
        prefs = new PrefsHelper("splash");

        // Network work stays off the main thread, and downloadSplash starts only after requestInit
        // returns on the same thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InitBiz.getInstance().requestInit();
                //开始下载开屏图片
                downloadSplash();

            }
        }).start();

        // Reads only what is already on disk, so it does not wait for the download thread above.
        showCachedOrDefault();

        // The jump to MainActivity happens after 1000 ms whether or not the download has finished;
        // onDestroy removes it if the activity is destroyed first.
        handler.postDelayed(new Runnable() {
            public void run() {
                MainActivity.reportStartEnabled = true;
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);

        MainActivity.currentPage = "1";
    }

    /**
     * Hides the full-screen image and shows the gradient, logo and app name; used while no picture
     * URL has been saved.
     */
    public void showDefaultSplash() {
        fullImageView.setVisibility(View.GONE);
        defaultLayout.setBackgroundResource(R.drawable.splash_bg_gradient);
        splashImage.setImageResource(R.drawable.app_splash_logo);
        splashText.setText(R.string.app_name);
    }

    /**
     * Runs on the worker thread. It does nothing when the saved list is empty, when the first
     * entry's picture is empty, or when that picture equals the saved splashPath, so a picture is
     * not fetched again while it stays the saved one.
     */
    private void downloadSplash() {
        String splash = prefs.getString("splash", "");
        if (!TextUtils.isEmpty(splash)) {
            Gson gson = new Gson();
            List<SplashsBean> splashsBeanList = gson.fromJson(splash, new TypeToken<List<SplashsBean>>(){
            }.getType());
            if (splashsBeanList != null && splashsBeanList.size() > 0 && !TextUtils.isEmpty(splashsBeanList.get(0).picture)) {
                String picture = splashsBeanList.get(0).picture;
                String splashUrl = prefs.getString("splashPath", "");
                if (!picture.equals(splashUrl)) {
                    // The name keeps its leading slash: for a picture ending in "/img/a.png",
                    // picName is "/a.png", which File(parent, child) still places inside
                    // splashDir.
                    String picName = picture.substring(picture.lastIndexOf("/"));
                    splashFile = new File(splashDir, picName);
                    NLog.e(TAG, "------mSplashFile-----------" + splashFile.getAbsolutePath());
                    try {
                        if (!splashFile.exists()) {
                            splashFile.createNewFile();
                        }
                        ResponseBody body = SplashPicBiz.getInstance().downloadPic(picture);
                        // A failed answer has no body (null), and nothing is written.
                        boolean success = body != null && writeBodyToFile(body);
                        // splashPath is written only after a complete write, so a failed download
                        // is tried again on the next launch.
                        if (success) {
                            prefs.putString("splashPath", picture);
                            //只保留一个开屏图片
                            File[] picFiles = splashDir.listFiles();
                            // Removing every other plain file leaves the new picture as the only
                            // one, which showCachedOrDefault relies on when it takes picFiles[0].
                            if (picFiles != null && picFiles.length > 0) {
                                for (int i = 0; i < picFiles.length; i++) {
                                    NLog.e(TAG, "--picFiles[i]-----" + picFiles[i].getAbsolutePath() + "--mSplashFile-----" + splashFile.getAbsolutePath());
                                    if (picFiles[i].isFile() && !picFiles[i].getAbsolutePath().equals(splashFile.getAbsolutePath())) {
                                        picFiles[i].delete();
                                    }
                                }
                            }
                        } else {
                            splashFile.delete(); // an empty or partial file is never shown
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On an exception only an empty file is removed; a file with some bytes
                        // written stays on disk.
                        if (splashFile.length() == 0) {
                            splashFile.delete();
                        }
                    } catch (TaskException e) {
                        e.printStackTrace();
                        if (splashFile.length() == 0) {
                            splashFile.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * With no saved URL, shows the default and creates the splash directory for later downloads.
     * Otherwise it shows the first file listed there; if the directory is empty or missing, the
     * view is left unchanged.
     */
    private void showCachedOrDefault(){
        String splash = prefs.getString("splashPath", "");
        if (TextUtils.isEmpty(splash)) {
            showDefaultSplash();
            if (!splashDir.exists()){
                splashDir.mkdirs();
            }
        } else {
            File[] picFiles = splashDir.listFiles();
            if (picFiles != null && picFiles.length > 0){
                fullImageView.setVisibility(View.VISIBLE);
                fullImageView.setImageURI(Uri.fromFile(picFiles[0]));
            }
        }
    }

    /**
     * Copies the body stream into splashFile in 4096-byte chunks. Returns true only when the copy,
     * the flush and both closes succeed, so a failing close also makes the caller delete the file.
     */
    private boolean writeBodyToFile(ResponseBody body) {
        InputStream is = null;
        FileOutputStream fos = null;
        boolean success = false;
        try {
            byte[] buffer = new byte[4096];
            is = body.byteStream();
            fos = new FileOutputStream(splashFile);
            while (true) {
                int read = is.read(buffer);
                if (read == -1) break;
                fos.write(buffer, 0, read);
            }
            fos.flush();
            success = true;
        } catch (IOException e) {
            NLog.printStackTrace(e);
            success = false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                NLog.printStackTrace(e);
                success = false;
            }
        }
        return success;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, including the delayed jump to MainActivity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onBackClick() {
        return true;
    }
}
