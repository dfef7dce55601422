/*
 * Starts the app's startup sync: one asynchronous request to the init endpoint. Before the request
 * goes out, it works out a locale-based file name in the app's private files directory. When a
 * response arrives, the callback stores the start tab and splash list in preferences, replaces the
 * stored scan-directory list, and tells ScanGroupManager to reload it. The file name and context
 * are computed up front and captured as finals so the callback can use them later.
 */
package com.zalvilor.highplayer.base.biz;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.biz.api.InitApi;
import com.zalvilor.highplayer.base.biz.bean.InitResponseBean;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.localvideo.scan.ScanGroupManager;
import com.tcl.framework.log.NLog;
import com.tcl.framework.util.FileUtils;
import com.tcl.mig.commonframework.base.BaseApplication;
import com.tcl.mig.commonframework.net.RetrofitClient;
import com.tcl.mig.commonframework.util.LocaleUtils;

import java.io.File;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InitBiz extends ServerConfig {

    private final static String TAG = InitBiz.class.getSimpleName();

    public static InitBiz getInstance() {
        return new InitBiz();
    }

    /**
     * Only getInstance can build one, and it returns a fresh instance each time.
     */
    private InitBiz() {
    }


    public void requestInit() {

        final Context context = BaseApplication.getAppContext();

        // The name has the form language, optional "_country", then "_scanDirectorys.mgr". For
        // example, zh and CN give "zh_CN_scanDirectorys.mgr", en with no country gives
        // "en_scanDirectorys.mgr", and an empty language gives "_scanDirectorys.mgr".
        final StringBuilder scanDirectory = new StringBuilder();
        String language = LocaleUtils.getLanguage(context);
        if (!TextUtils.isEmpty(language)) {
            scanDirectory.append(language);
            String country = LocaleUtils.getCountry(context);
            if (!TextUtils.isEmpty(country)) {
                scanDirectory.append("_").append(country);
            }
        }
        scanDirectory.append("_scanDirectorys.mgr");

        // This resolves a path inside the app's private files directory. It needs to exist before
        // the request so the callback can delete the old list.
        final File streamPathFile = context.getFileStreamPath(scanDirectory.toString());

       RetrofitClient client = new RetrofitClient(HighPlayerApplication.getInstance(),getBaseUrl());
       client.setLogEnabled(true, HttpLoggingInterceptor.Level.BODY);
       InitApi initApi = client.getRetrofit().create(InitApi.class);
       Call<InitResponseBean> call = initApi.getAppInitData();

        // enqueue returns at once. On Android, Retrofit delivers these callbacks on the main
        // thread, so the preference and file writes below run there.
        call.enqueue(new Callback<InitResponseBean>() {
            @Override
            public void onResponse(Call<InitResponseBean> call, Response<InitResponseBean> response) {
                if(response==null){
                    return;
                }
                InitResponseBean body = response.body();
                try {
                    if(body==null){
                        return;
                    }else{
                        // checkResponse hands back the same object, so the code stays as the
                        // server sent it.
                        body = checkResponse(response.body());
                        if (body != null && body.data != null) {
                            PrefsHelper localVideo = new PrefsHelper("localvideo");
                            // The start tab goes into the "localvideo" preferences every time data
                            // is present, even when the lists below are empty.
                            localVideo.putInt("initTab", body.data.initTab);
                            // Splashes are stored as one JSON string under "splash". An empty or
                            // missing list leaves the previously stored value untouched.
                            if (body.data.splashs != null && !body.data.splashs.isEmpty()) {
                                Gson gson = new Gson();
                                String jsonSplashs = gson.toJson(body.data.splashs);
                                PrefsHelper splash = new PrefsHelper("splash");
                                splash.putString("splash", jsonSplashs);
                                NLog.d(TAG, jsonSplashs);
                            }
                            if (body.data.scanDirectorys != null && !body.data.scanDirectorys.isEmpty()) {
                                Gson gson = new Gson();
                                String jsonString = gson.toJson(body.data.scanDirectorys);

                                // The locale-named file is removed before the new one is written,
                                // so the old list is gone even if the write below fails.
                                streamPathFile.delete();
                                // When the server reports language "en", the list goes to
                                // "en_scanDirectorys.mgr" whatever the device locale is. For
                                // example, on a fr_FR device the fr_FR file is deleted and the en
                                // file is written.
                                String fileName = "en".equals(body.data.language) ? "en_scanDirectorys.mgr" : scanDirectory.toString();

                                try {
                                    FileUtils.writeSring(context.openFileOutput(
                                            fileName, context.MODE_PRIVATE), jsonString);
                                } catch (Exception e) {
                                    NLog.printStackTrace(e);
                                }
                                // The reload runs after the write attempt even if the write failed
                                // and was only logged.
                                ScanGroupManager.getInstance().reload();
                                NLog.d(TAG, jsonString);
                            }

                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<InitResponseBean> call, Throwable t) {
                // Failures are only logged, with no retry, so previously stored tab, splash and
                // scan-directory data stay in use.
                NLog.printStackTrace(t);
            }
        });
    }
}
