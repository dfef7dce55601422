package com.zalvilor.highplayer.settings;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.zalvilor.highplayer.TestApp;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.videoplayer.you.media.R;

/** Opens a screen as the user does: the app from its launcher, then an entry of the drawer. */
public final class Drawer {
    public static final int FEEDBACK = 0;
    public static final int SETTINGS = 1;
    public static final int ABOUT = 2;

    private Drawer() {
    }

    public static <T extends Activity> T open(int entry) throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.menu_list);
        TestApp.holderAt(menu, entry).itemView.performClick();
        return TestApp.follow(main);
    }
}
