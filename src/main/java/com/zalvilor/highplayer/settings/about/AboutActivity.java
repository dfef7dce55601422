/*
 * Runs the About screen: it shows the app version, four action rows and an underlined terms link,
 * and sends every tap on them through onClick. onClick reports a PageEvent to DataReporter, then
 * opens the matching social page, store rating, e-mail composer or PrivacyActivity. Page
 * visibility is reported in onStart, and the time spent on the page in onStopAction.
 * dispatchTouchEvent drops any touch that starts within 500 ms of the last accepted one, so rapid
 * taps cannot open the same target twice.
 */
package com.zalvilor.highplayer.settings.about;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageTimeEvent;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.base.utils.SocialIntents;
import com.zalvilor.highplayer.settings.privacy.PrivacyActivity;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = AboutActivity.class.getSimpleName();
    /**
     * Time in milliseconds of the last touch-down that was let through. Starting at 0 means the
     * first touch always comes far more than 500 ms later and passes.
     */
    private long lastClickTime = 0;

    @ViewInject(R.id.like_us_facebook_layout)
    RelativeLayout facebookLayout;
    @ViewInject(R.id.join_goole_plus_layout)
    RelativeLayout googlePlusLayout;
    @ViewInject(R.id.rate_us_layout)
    RelativeLayout rateUsLayout;
    @ViewInject(R.id.email_layout)
    RelativeLayout emailLayout;
    @ViewInject(R.id.about_terms_text)
    TextView termsText;
    @ViewInject(R.id.about_version)
    TextView versionText;

    /**
     * Starts the screen from the given activity with no extras or flags.
     */
    public static void start(Activity fromPage) {
        Intent intent = new Intent(fromPage, AboutActivity.class);
        fromPage.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setHomeButtonEnabled(true);
        // setupViews dereferences the injected views without null checks, so it has to run after
        // setContentView has built the layout.
        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs again each time the user comes back from one of the pages opened here, so
        // every return counts as a new page-show event.
        PageEvent pageEvent = new PageEvent("5001", "5006", "", "1");
        DataReporter.getReporter().report(pageEvent);
    }

    public void setupViews() {
        versionText.setText(ResourceUtils.getFormattedString(R.string.about_app_version, AppInfo.getVersionName()));
        setupItem(facebookLayout, R.drawable.about_facebook_icon, R.string.about_like_us_facebook);
        setupItem(googlePlusLayout , R.drawable.about_google_icon, R.string.about_join_goole_plus);
        setupItem(rateUsLayout, R.drawable.about_rate_icon, R.string.about_rate_us);
        setupItem(emailLayout, R.drawable.about_email_us_icon, R.string.about_email_us);
        // The terms text is the only clickable view not set up by setupItem, so it registers its
        // own click here.
        termsText.setOnClickListener(this);
        // Paint.setFlags replaces the whole flag set, so after this line only the underline flag
        // is set on this text's paint.
        termsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);      //下划线
    }

    /**
     * Fills one row of the shared row layout, using the drawable iconRes and the string textRes, and
     * sends its clicks to this activity.
     */
    private void setupItem(RelativeLayout layoutItem, int iconRes, int textRes) {
        ImageView aboutImage = layoutItem.findViewById(R.id.about_image_item);
        aboutImage.setImageDrawable(ResourceUtils.getDrawable(iconRes));
        TextView aboutText = layoutItem.findViewById(R.id.about_text_item);
        aboutText.setText(ResourceUtils.getString(textRes));
        View lineView = layoutItem.findViewById(R.id.line_view);
        // Each row's click goes to onClick, which tells rows apart by the row layout's id, not by
        // the inner views.
        layoutItem.setOnClickListener(this);

        // The cast assumes the divider's parent is a RelativeLayout. Aligning its left edge with
        // the label makes the divider start under the text rather than under the icon.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.about_text_item);
        lineView.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        // Every case reports before it launches, so the event is sent whatever the launch does.
        // The third PageEvent argument differs per target, from "1" to "5" in case order. The
        // fourth is "2" for each click, against "1" in the onStart event.
        switch (view.getId()) {

            case R.id.like_us_facebook_layout:
                PageEvent pageEvent1 = new PageEvent("5001", "5006", "1", "2");
                DataReporter.getReporter().report(pageEvent1);
                openFacebook();
                break;

            case R.id.join_goole_plus_layout:
                PageEvent pageEvent2 = new PageEvent("5001", "5006", "2", "2");
                DataReporter.getReporter().report(pageEvent2);
                openGooglePlus();
                break;

            case R.id.rate_us_layout:
                PageEvent pageEvent3 = new PageEvent("5001", "5006", "3", "2");
                DataReporter.getReporter().report(pageEvent3);
                rateApp();
                break;

            case R.id.email_layout:
                PageEvent pageEvent4 = new PageEvent("5001", "5006", "4", "2");
                DataReporter.getReporter().report(pageEvent4);
                sendEmail();
                break;

            case R.id.about_terms_text:
                PageEvent pageEvent5 = new PageEvent("5001", "5006", "5", "2");
                DataReporter.getReporter().report(pageEvent5);
                openPrivacy();
                break;
            default:
                break;
        }
    }

    private void openPrivacy() {

        Intent intent = new Intent();
        intent.setClass(AboutActivity.this, PrivacyActivity.class);
        startActivity(intent);
    }

    private void openFacebook() {
        SocialIntents.openFacebook(AboutActivity.this);
    }

    private void openGooglePlus() {
        SocialIntents.openGooglePlus(AboutActivity.this);
    }

    private void rateApp() {
        SocialIntents.openGooglePlayRate(AboutActivity.this);
    }

    private void sendEmail() {
        // The support address is fixed here rather than read from resources.
        SocialIntents.sendEmail(AboutActivity.this, "support@mail.example");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the touch-down is checked; when it is swallowed, no view in the window receives the
        // start of that gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when this touch comes 0 to 500 ms after the last accepted one, and then leaves
     * lastClickTime unchanged; otherwise it records the new time. Example: with a touch accepted
     * at 1000, one at 1300 (diff 300) is dropped, and one at 1600 (diff 600) passes and becomes
     * the new mark. A negative diff, from a clock set back, also passes and resets the mark.
     */
    private boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastClickTime;
        if (timeDiff >= 0 && timeDiff <= 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    @Override
    protected void onStopAction() {
        super.onStopAction();
        // Reports how long the page stayed shown, as the text form of BaseActivity's getStayTime
        // value.
        PageTimeEvent pageTimeEvent= new PageTimeEvent("5001", "5006", String.valueOf(getStayTime()));
        DataReporter.getReporter().report(pageTimeEvent);
    }

    /**
     * Both back handlers only delegate to the base class.
     */
    @Override
    public boolean onBackClick() {
        return super.onBackClick();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
