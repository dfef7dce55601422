/*
 * Base classes for screens. setContentView wraps every layout under a hidden Toolbar, installs
 * that Toolbar as the support action bar and fills annotated view fields through injectViews,
 * which BaseFragment also uses. The activity also records time on screen between onStart and
 * onStop. It keeps a pending permission and a PermissionSnackBarAction so a permission chain can
 * resume after a result or a return from settings.
 */
package com.zalvilor.highplayer.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvilor.highplayer.base.permission.PermissionSnackBarAction;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.mig.commonframework.common.annotation.InjectView;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Base of every screen: a Toolbar above the content serves as the support action bar, annotated
 * view fields are filled in setContentView, and back / Up go through onBackClick().
 */
public class BaseActivity extends AppCompatActivity {

    protected String TAG = getClass().getSimpleName();
    protected Context mContext;

    private Toolbar toolbar;
    private View rootView;
    /**
     * Set in onStart and read in onStop to compute stayTime.
     */
    private long startTime;
    private long stayTime;

    private String mPermissionRequest;
    private PermissionSnackBarAction mPermissionSnackBarAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout frame = new LinearLayout(this);
        frame.setOrientation(LinearLayout.VERTICAL);
        // The toolbar shows once a screen asks for its action bar.
        toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        toolbar.setVisibility(View.GONE);
        frame.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        // Height 0 with weight 1 gives the content all the height left below the toolbar, visible
        // or not.
        frame.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Inflating with attachToRoot false and then adding keeps rootView as the layout's own
        // root, not the FrameLayout.
        rootView = LayoutInflater.from(this).inflate(layoutResID, content, false);
        content.addView(rootView);
        super.setContentView(frame);
        // The toolbar becomes the action bar while still GONE; getMDActionBar or getMDToolbar
        // makes it visible.
        setSupportActionBar(toolbar);
        // Runs after inflation so findViewById can resolve ids; it stops at BaseActivity, so only
        // subclass fields are scanned.
        injectViews(this, getClass(), BaseActivity.class, rootView);
    }

    /**
     * Fills the fields annotated with @ViewInject / @InjectView, from the class up to (not
     * including) the given base class, with the views found under root.
     */
    public static void injectViews(Object target, Class<?> type, Class<?> stop, View root) {
        // If stop is not an ancestor of type, the walk goes up through Object and ends when
        // getSuperclass returns null.
        for (Class<?> c = type; c != null && c != stop; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int id = 0;
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    // value() takes precedence; id() is used only when value() is 0.
                    id = viewInject.value() != 0 ? viewInject.value() : viewInject.id();
                }
                InjectView injectView = field.getAnnotation(InjectView.class);
                // With both annotations on one field, @InjectView's id wins because it is read
                // last.
                if (injectView != null) {
                    id = injectView.id();
                }
                // Fields with neither annotation, or with an id of 0, are left untouched.
                if (id == 0) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // An id not found under root sets the field to null; a view of the wrong type
                    // makes Field.set throw IllegalArgumentException, which is not caught here.
                    field.set(target, root.findViewById(id));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Calling this shows the toolbar as a side effect; before setContentView there is no toolbar
     * to show.
     */
    public ActionBar getMDActionBar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
        return getSupportActionBar();
    }

    public Toolbar getMDToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
        return toolbar;
    }

    protected View getRootView() {
        return rootView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the settings screen: go on with the permission chain once it is granted.
        if (mPermissionRequest != null && mPermissionSnackBarAction != null
                && ContextCompat.checkSelfPermission(this, mPermissionRequest) == PackageManager.PERMISSION_GRANTED) {
            // Cleared before perform so a later resume does not run the same chain step again.
            mPermissionRequest = null;
            mPermissionSnackBarAction.perform();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Example: onStart at 10,000 ms and onStop at 25,500 ms of elapsed realtime give a
        // stayTime of 15,500.
        stayTime = SystemClock.elapsedRealtime() - startTime;
        onStopAction();
    }

    /**
     * Called from onStop, after the stay time is known.
     */
    protected void onStopAction() {
    }

    /**
     * Milliseconds between the last onStart and onStop.
     */
    protected long getStayTime() {
        return stayTime;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so whether the screen closes depends only on
        // onBackClick.
        onBackClick();
    }

    /**
     * Back and Up land here. The default closes the screen; an override returns false to keep it.
     */
    public boolean onBackClick() {
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The menu event is consumed whatever onBackClick returns.
            onBackClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setmPermissionRequest(String permission) {
        mPermissionRequest = permission;
    }

    public void setmPermissionSnackBarAction(PermissionSnackBarAction action) {
        mPermissionSnackBarAction = action;
    }

    public PermissionSnackBarAction getmPermissionSnackBarAction() {
        return mPermissionSnackBarAction;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionSnackBarAction != null) {
            // Every result is forwarded; the action is responsible for ignoring request codes that
            // are not its own.
            mPermissionSnackBarAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
