package com.zalvilor.highplayer.settings.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.zalvilor.highplayer.TestApp;
import com.zalvilor.highplayer.base.biz.ServerConfig;
import com.zalvilor.highplayer.settings.Drawer;
import com.zalvilor.highplayer.settings.feedback.view.ClosableImageView;
import com.zalvilor.videoplayer.you.media.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubs.server.StandInServer;

/** Issue 8 job 2: the feedback form, its pictures, and what the stand-in's answer makes of a submit. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    /**
     * Screen opened in setUp; the recreate test swaps in its rebuilt instance so the helpers act
     * on it.
     */
    private FeedbackActivity feedback;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer(tmp.getRoot(), new TestApp.Data(0).json());
        feedback = Drawer.open(Drawer.FEEDBACK);
    }

    @After
    public void tearDown() {
        TestApp.stopServer(server);
    }

    @Test
    public void sendsTheFormWithThePicturesZipped() throws Exception {
        // With no type chosen, submit only shows a toast.
        feedback.findViewById(R.id.feedback_submit_bt).performClick();
        assertEquals("Please choose a problem type", toastText());

        chooseType(1);
        assertEquals("Playback is not smooth", text(R.id.feedback_question_tv));
        ((EditText) feedback.findViewById(R.id.feedback_add_question_et)).setText("It stutters");
        ((EditText) feedback.findViewById(R.id.feedback_email_et)).setText("me@gmail.com");

        // a picture, previewed and deleted there, then another one
        GridLayout pictures = feedback.findViewById(R.id.feedback_select_picture_linear);
        pickPicture("first.png");
        ((ClosableImageView) pictures.getChildAt(0)).getImageView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_item_preview_image).performClick();
        Intent preview = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals("1/1", preview.getStringExtra("previewTitle"));
        ShowImageActivity shown = Robolectric.buildActivity(ShowImageActivity.class, preview).setup().get();
        shadowOf(shown).clickMenuItem(R.id.preview_image_toolbar_delete);
        // The preview's delete result is handed back to the form, which removes the picture and
        // leaves one child in the grid.
        shadowOf(feedback).receiveResult(preview, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        assertEquals(1, pictures.getChildCount());
        pickPicture("second.png");
        assertEquals(2, pictures.getChildCount());

        submitAndWait();

        Map<String, StandInServer.Part> form = server.getFeedbacks().get(0);
        // Choosing row 1 is sent as the API version times ten plus 2.
        assertEquals(String.valueOf(ServerConfig.getApiVersion() * 10 + 2), form.get("fbItems").text());
        assertEquals("It stutters", form.get("content").text());
        assertEquals("me@gmail.com", form.get("contact").text());
        // Only the second picture is zipped, numbered 0 and named .jpg although it was picked as a
        // PNG.
        assertEquals(List.of("picture/picture0.jpg"), zipEntries(form.get("zip").bytes));
        assertEquals("Thanks! Your feedback was sent", toastText());
        // A success toast is shown and the screen finishes.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void serverErrorCodeKeepsTheForm() throws Exception {
        chooseType(0);
        ((EditText) feedback.findViewById(R.id.feedback_email_et)).setText("me@gmail.com");

        // no description: the stand-in answers with an error code
        submitAndWait();

        assertTrue(server.getFeedbacks().isEmpty());
        assertEquals("Sending failed, please try again", toastText());
        assertFalse(feedback.isFinishing());
        assertEquals("Video cannot play", text(R.id.feedback_question_tv));
    }

    @Test
    public void typeDialogShownWhileRecreatedStillChooses() throws Exception {
        // Builds its own controller, since the screen from setUp has none to recreate.
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        controller.get().findViewById(R.id.feedback_question_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        feedback = controller.recreate().get();
        chooseType(1); // the tap finds the rebuilt dialog showing; its row is chosen
        assertEquals("Playback is not smooth", text(R.id.feedback_question_tv));
    }

    /**
     * The dialog's list has no row views until it is measured and laid out, so it gets exactly
     * 1080 px of width and up to 1920 px of height first. The 100 ms idle lets the tap run before
     * checking that the dialog closed.
     */
    private void chooseType(int row) {
        feedback.findViewById(R.id.feedback_question_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog types = ShadowDialog.getLatestDialog();
        RecyclerView rows = types.findViewById(R.id.recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        rows.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(types.isShowing());
    }

    /** What the system picker hands back: a PNG file. */
    private void pickPicture(String name) throws Exception {
        feedback.findViewById(R.id.feedback_add_picture_iv).performClick();
        // The add button must start ACTION_OPEN_DOCUMENT for a result; that intent is needed to
        // route the answer back.
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The file goes in app storage and is returned as a file Uri with RESULT_OK.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC"));
        }
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /**
     * Waits up to 1000 rounds of 10 ms, about 10 s, for the loading frame to hide. Each round
     * idles the main looper so results posted by the upload can run, and the final assert fails if
     * the frame is still visible.
     */
    private void submitAndWait() throws InterruptedException {
        feedback.findViewById(R.id.feedback_submit_bt).performClick();
        View loading = feedback.findViewById(R.id.feedback_load_frame);
        for (int i = 0; i < 1000 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
    }

    private String text(int id) {
        return ((TextView) feedback.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest toast is read, by the first TextView in its view.
     */
    private static String toastText() {
        return firstText(ShadowToast.getLatestToast().getView());
    }

    /**
     * Depth-first: returns a TextView's own text, otherwise the first non-null result among
     * children, and null when no TextView is found.
     */
    private static String firstText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = firstText(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /**
     * Entry names in stream order, with directories left out.
     */
    private static List<String> zipEntries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (!e.isDirectory()) {
                    names.add(e.getName());
                }
            }
        }
        return names;
    }
}
