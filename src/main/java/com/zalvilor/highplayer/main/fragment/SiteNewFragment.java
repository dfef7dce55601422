/*
 * Builds a site screen: a search box above one list that shows saved bookmarks while the box is
 * unfocused and recent visit history while it is focused. Both lists are loaded on each resume
 * through the history and bookmark callbacks, and the fragment keeps its own copies so a focus
 * change can switch the shared adapter without reloading. Typed text is lowercased by an input
 * filter, and a text watcher strips punctuation from it. Enter, the search action or the cancel
 * button (while the box holds text) opens SiteActivity with the text. A global layout listener
 * measures the keyboard to lift the delete bar above it and to hide or show the main bar.
 */
package com.zalvilor.highplayer.main.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.highplayer.base.BaseFragment;
import com.zalvilor.highplayer.base.database.SiteHistoryDao;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.localvideo.view.RecyclerItemDecoration;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.site.SiteActivity;
import com.zalvilor.highplayer.site.adapter.SiteWebsiteAdapter;
import com.zalvilor.highplayer.site.callback.SiteCallbacks;
import com.zalvilor.highplayer.site.model.SiteHistoryModel;
import com.zalvilor.highplayer.site.model.SiteModel;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Adapter view type 0 lists bookmarks and view type 1 lists history. Focus changes on searchEdit,
 * the back key and resetSearchState move between the two, and the back key hook is held only while
 * the history view is up.
 */
public class SiteNewFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener,
        MainActivity.BackKeyListener, SiteCallbacks.HistoryLoadCallback, SiteCallbacks.BookmarkLoadCallback {
    protected static final String TAG = SiteNewFragment.class.getSimpleName();
    @ViewInject(id = R.id.cancel)
    private TextView cancelButton;
    @ViewInject(id = R.id.upload_searchEdit)
    public EditText searchEdit;
    @ViewInject(id = R.id.site_recycler_view)
    private RecyclerView recyclerView;
    /**
     * One adapter serves both lists; setViewType picks which list it draws, so a list change must
     * be followed by notifyDataSetChanged.
     */
    private SiteWebsiteAdapter adapter;
    @ViewInject(id = R.id.site_below_content)
    private LinearLayout belowContent;
    @ViewInject(id = R.id.laySearchEdit)
    private RelativeLayout searchEditLayout;
    @ViewInject(id = R.id.site_root_relative_view)
    public RelativeLayout rootLayout;
    @ViewInject(id = R.id.site_edit_text_delete)
    private ImageView clearButton;
    @ViewInject(id = R.id.delete_frame)
    private FrameLayout deleteFrame;
    @ViewInject(id = R.id.delete_history)
    private LinearLayout deleteHistory;
    @ViewInject(id = R.id.site_text_type)
    private TextView typeText;
    @ViewInject(id = R.id.no_website_collect)
    private TextView emptyText;
    @ViewInject(id = R.id.frame_no_website_collect)
    private FrameLayout emptyFrame;
    @ViewInject(id = R.id.top_search_relative)
    private RelativeLayout topSearchLayout;

    /**
     * Stays null until onHistoryLoaded runs; every reader checks for null or empty before showing
     * the list.
     */
    private LinkedList<SiteHistoryModel> historyList;
    /**
     * Stays null until onBookmarksLoaded runs, so before that the bookmark view falls back to its
     * empty message.
     */
    private LinkedList<SiteModel> collectList;
    private MainActivity mainActivity;
    private MainFragment mainFragment;
    private KeyboardLayoutListener layoutListener;
    /**
     * Starts at 0, so a first layout with no keyboard (difference 0) leaves deleteFrame's layout
     * params untouched.
     */
    private int lastKeyboardHeight;
    private Dialog dialog;

    /**
     * Shared by both buttons of the clear-history dialog: the positive button wipes stored history
     * and the shown list, the negative one only closes the dialog.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    showNoHistory();
                    SiteHistoryDao.clearAll();
                    // The adapter's list is cleared only once a history load has set historyList;
                    // the stored rows are deleted either way.
                    if (null != historyList) {
                        adapter.historyList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };
    public static String pageId = "2001";
    /**
     * Handles a hardware Enter: only the ACTION_DOWN half is consumed, so the matching ACTION_UP
     * passes on to the default handling.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consumed = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                // The keyboard is hidden even when the box is empty and no search starts.
                hideKeyboard(v);
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    startSearch();
                }

                consumed = true;
            }
            return consumed;
        }
    };

    public static SiteNewFragment newInstance() {
        return new SiteNewFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_site_new;
    }

    /**
     * The keyboard listener must exist here, before onViewCreated hands it to the view tree
     * observer.
     */
    @Override
    protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(inflater, savedInstanceState);
        layoutListener = new KeyboardLayoutListener();
        setupList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.registerLayoutListener();
    }

    /**
     * Requires the host activity to be a MainActivity, because the cast below has no instanceof
     * check, unlike registerActivityCallbacks.
     */
    public void setupList() {

        adapter = new SiteWebsiteAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        cancelButton.setVisibility(View.GONE);
        setupListeners();
        mainActivity = (MainActivity) getActivity();
        mainFragment = mainActivity.getMainFragment();
        // Tapping a history row only fills the box; the text watcher then updates the button label
        // and the clear icon, and the user still has to confirm to open it.
        adapter.setHistoryClickListener(new SiteWebsiteAdapter.OnHistoryClickListener() {
            @Override
            public void onHistoryClick(SiteHistoryModel history) {
                searchEdit.setText(history.getUri());
            }
        });

    }

    public void setupListeners() {
        searchEdit.setOnFocusChangeListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        // Filters run before the text watchers, so SearchTextWatcher only ever sees lowercased
        // text.
        searchEdit.setFilters(new InputFilter[]{new LowerCaseFilter()});
        searchEdit.setOnKeyListener(keyListener);
        deleteHistory.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // For IME actions the event can be null, hence the check before reading its key
                // code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(searchEdit.getText())) {
                        startSearch();
                    }

                    consumed = true;
                }
                return consumed;
            }
        });
    }


    public void showEmptyCollect() {
        deleteFrame.setVisibility(View.GONE);
        belowContent.setVisibility(View.GONE);
        emptyFrame.setVisibility(View.VISIBLE);
        emptyText.setText(ResourceUtils.getString(R.string.site_no_collect_record));
    }

    /**
     * The cancel button doubles as a visit button: with text in the box it searches, and with an
     * empty box it leaves history mode.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.cancel:
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    startSearch();
                } else {
                    resetSearchState();
                    PageEvent resourcesEvent = new PageEvent(MainActivity.getCurrentPage(), "2001", "3", "2");
                    DataReporter.getReporter().report(resourcesEvent);
                }
                break;
            case R.id.delete_history:
                // A new dialog is built on each tap; the listener's positive branch does the
                // clearing, and the dialog cannot be dismissed by touching outside it.
                dialog = new AlertDialog.Builder(mActivity).setMessage(ResourceUtils.getString(R.string.history_empty_tips))
                        .setPositiveButton(ResourceUtils.getString(R.string.history_empty_yes), dialogClickListener)
                        .setNegativeButton(ResourceUtils.getString(R.string.history_empty_cancel), dialogClickListener).create();
                dialog.setCanceledOnTouchOutside(false);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                PageEvent resourcesEvent = new PageEvent(MainActivity.getCurrentPage(), "2001", "4", "2");
                DataReporter.getReporter().report(resourcesEvent);
                break;
            case R.id.site_edit_text_delete:
                searchEdit.setText("");
                PageEvent resourcesEvent2 = new PageEvent(MainActivity.getCurrentPage(), "2001", "5", "2");
                DataReporter.getReporter().report(resourcesEvent2);
                break;
        }
    }


    /**
     * Losing focus switches to bookmarks (type 0) and releases the back key hook; gaining focus
     * switches to history (type 1), takes the back key hook and reports a page event.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            NLog.e(TAG, "------editView没有焦点，收藏 0----");
            deleteFrame.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            adapter.setViewType(0);
            if (collectList != null && !collectList.isEmpty()) {
                emptyFrame.setVisibility(View.GONE);
                belowContent.setVisibility(View.VISIBLE);
                typeText.setText(ResourceUtils.getString(R.string.site_text_web_site_collect));
                adapter.setBookmarkList(collectList);
                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
            } else {
                emptyFrame.setVisibility(View.VISIBLE);
                emptyText.setText(ResourceUtils.getString(R.string.site_text_no_collect));
                belowContent.setVisibility(View.GONE);
            }
            unregisterActivityCallbacks();
        } else {
            NLog.e(TAG, "------editView有焦点，历史 1----");
            // The hint is cleared while editing; onResume puts it back.
            searchEdit.setHint("");
            cancelButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                cancelButton.setText(ResourceUtils.getString(R.string.site_text_visit));
            }else {
                cancelButton.setText(ResourceUtils.getString(R.string.history_empty_cancel));
            }
            adapter.setViewType(1);
            if (historyList != null && !historyList.isEmpty()) {
                emptyFrame.setVisibility(View.GONE);
                deleteFrame.setVisibility(View.VISIBLE);
                typeText.setText(ResourceUtils.getString(R.string.site_text_recent_visit));
                belowContent.setVisibility(View.VISIBLE);
                adapter.setHistoryList(historyList);
                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
            } else {
                showNoHistory();
            }
            registerActivityCallbacks();
            PageEvent resourcesEvent = new PageEvent(MainActivity.getCurrentPage(), "2001", "1", "2");
            DataReporter.getReporter().report(resourcesEvent);
        }
    }

    private final class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The visit or cancel label only matters in history mode, where the cancel button is
            // visible.
            if (adapter.getViewType() == 1) {
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    cancelButton.setText(ResourceUtils.getString(R.string.site_text_visit));
                } else {
                    cancelButton.setText(ResourceUtils.getString(R.string.history_empty_cancel));
                }
            }
            // Setting the filtered text re-enters this watcher. The second pass finds nothing to
            // strip, so the equals check stops the recursion. The caret keeps its place among
            // the characters that stay.
            String searchWord = searchEdit.getText().toString();
            String filterSearchWord = filterSpecialChars(searchWord);
            if (!searchWord.equals(filterSearchWord)) {
                // Example: "ab(c" with the caret at 4 gives the prefix "ab(c", filtered to "abc",
                // so the caret moves to 3 in the new text "abc".
                int caret = filterSpecialChars(searchWord.substring(0, searchEdit.getSelectionEnd())).length();
                searchEdit.setText(filterSearchWord);
                searchEdit.setSelection(caret);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear icon appears only while there is text to clear.
            if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Leaves history mode by hand: making the top layout focusable gives focus somewhere to go,
     * and clearFocus then fires onFocusChange(false), which redraws the bookmark view and releases
     * the back key.
     */
    public void resetSearchState() {
        adapter.setViewType(0);
        adapter.notifyDataSetChanged();
        cancelButton.setVisibility(View.GONE);
        topSearchLayout.setFocusable(true);
        topSearchLayout.setFocusableInTouchMode(true);
        hideKeyboard(topSearchLayout);
        showCollectOrEmpty();
        searchEdit.clearFocus();
    }

    public void showNoHistory() {
        emptyFrame.setVisibility(View.VISIBLE);
        emptyText.setText(ResourceUtils.getString(R.string.site_text_no_history));
        belowContent.setVisibility(View.GONE);
        deleteFrame.setVisibility(View.GONE);
    }

    /**
     * Releases the back key hook so MainActivity does not call a paused fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterActivityCallbacks();
    }

    /**
     * Each resume reloads both lists; results arrive through onHistoryLoaded and
     * onBookmarksLoaded. Focus goes to the layout around the box, not the box itself, so the
     * screen opens in bookmark mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        SiteHistoryModel.loadAll(this);
        SiteModel.loadAll(this);
        searchEdit.setHint(ResourceUtils.getString(R.string.site_edit_view_hit_text));
        requestSearchFocus();
    }

    /**
     * The loaded history goes into the adapter whatever the current view type; it is drawn only
     * while the adapter is in type 1.
     */
    @Override
    public void onHistoryLoaded(LinkedList<SiteHistoryModel> list) {
        historyList = list;
        adapter.setHistoryList(historyList);
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    /**
     * Also forces view type 0, so it always leaves the list in bookmark mode.
     */
    private void showCollectOrEmpty() {
        if (null != collectList && collectList.size() > 0) {
            belowContent.setVisibility(View.VISIBLE);
            emptyFrame.setVisibility(View.GONE);
            adapter.setBookmarkList(collectList);
            typeText.setText(ResourceUtils.getString(R.string.site_text_web_site_collect));
            adapter.setViewType(0);
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();

        } else {
            showEmptyCollect();
        }
    }

    @Override
    public void onBookmarksLoaded(LinkedList<SiteModel> modelList) {
        this.collectList = modelList;
        showCollectOrEmpty();
    }

    /**
     * Deletes every character in the bracket class: ASCII brackets, braces, quotes, backtick,
     * semicolon, comma, angle brackets and the pipe, plus the listed full-width punctuation.
     * Example: "a(b)c;d" becomes "abcd". The pattern is compiled again on every call.
     */
    public static String filterSpecialChars(String str) throws PatternSyntaxException {
        String regEx = "[`(){};',\\[\\]<>！￥……（）——|…{}【】‘；：”“’。，、？'\"]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input manager to hide the keyboard only when it reports being active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Passes the text as typed; the watcher and filter have already lowercased it and stripped
     * punctuation.
     */
    public void startSearch() {
        SiteActivity.start(mActivity, searchEdit.getText().toString(), true);
        SiteActivity.pageSource = "2001";
        PageEvent resourcesEvent = new PageEvent(MainActivity.getCurrentPage(), "2001", "2", "2");
        DataReporter.getReporter().report(resourcesEvent);
    }

    /**
     * Paired with the removal in onDestroyView, so each view instance holds the listener only
     * while it exists.
     */
    private void registerLayoutListener() {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Depends on mainFragment, which setupList fills from MainActivity.
     */
    private void hideMainBar() {
        mainFragment.mainBar.setVisibility(View.GONE);
    }

    private void showMainBar() {
        mainFragment.mainBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    /**
     * Returning null keeps the input unchanged; the first uppercase character found causes the
     * whole inserted range to be lowercased. Example: typing "AbC" inserts "abc". Spans on the
     * source are copied onto the new text so styling is kept.
     */
    public class LowerCaseFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (Character.isUpperCase(source.charAt(i))) {
                    char[] v = new char[end - start];
                    TextUtils.getChars(source, start, end, v, 0);
                    String s = new String(v).toLowerCase();

                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(s);
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                        return sp;
                    } else {
                        return s;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Focuses the layout around the box rather than the box, which takes focus from searchEdit and
     * keeps the keyboard closed; both the plain and the touch-mode requests are made.
     */
    public void requestSearchFocus() {
        searchEditLayout.setFocusable(true);
        searchEditLayout.setFocusableInTouchMode(true);
        searchEditLayout.requestFocus();
        searchEditLayout.requestFocusFromTouch();
    }

    /**
     * The instanceof check makes this a no-op under any other host activity.
     */
    public void registerActivityCallbacks() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackKeyListener(this);
            ((MainActivity) getActivity()).setBackKeyEnabled(true);
        }
    }


    public void unregisterActivityCallbacks() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackKeyListener(null);
            ((MainActivity) getActivity()).setBackKeyEnabled(false);
        }
    }

    /**
     * Acts only in history mode; in bookmark mode the press is ignored here. Clearing the text
     * runs the watcher, and moving focus to the layout ends editing.
     */
    @Override
    public void onBackKeyPressed() {
        if (adapter.getViewType() == 1) {
            Toast.makeText(mActivity, ResourceUtils.getString(R.string.site_back_to_collect), Toast.LENGTH_SHORT).show();
            adapter.setViewType(0);
            adapter.notifyDataSetChanged();
            cancelButton.setVisibility(View.GONE);
            requestSearchFocus();
            searchEdit.setText("");
        }
    }


    /**
     * Runs on every layout pass of the root view; it rebuilds deleteFrame's params only when the
     * measured keyboard height changes, but sets the main bar's visibility each time.
     */
    private final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //r will be populated with the coordinates of the area of the view that is still visible.
            rootLayout.getWindowVisibleDisplayFrame(r);

            // The space below the visible frame is taken as the keyboard height. Example: root
            // height 1920 and visible bottom 1200 give heightDiff 720; with the keyboard closed
            // the difference falls to 0 or a small system bar.
            final int heightDiff = rootLayout.getRootView().getHeight() - r.bottom;
            if (lastKeyboardHeight != heightDiff) {
                // The bottom margin equals heightDiff, so the bar aligned to the parent bottom
                // rides on top of the keyboard, 720 px up in the example above.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionOffset(R.dimen.site_text_type_item_height));
                layoutParams.setMargins(ResourceUtils.getDimensionOffset(R.dimen.site_delete_linear_padding_bottom),
                        ResourceUtils.getDimensionOffset(R.dimen.site_text_empty_history),
                        ResourceUtils.getDimensionOffset(R.dimen.site_delete_linear_padding_bottom), heightDiff);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                deleteFrame.setLayoutParams(layoutParams);
                lastKeyboardHeight = heightDiff;
            }
            // A difference no larger than one menu item height counts as no keyboard, so the main
            // bar returns; anything taller hides it.
            if (heightDiff <= ResourceUtils.getDimensionOffset(R.dimen.menu_item_height)) {
                showMainBar();
            } else {
                hideMainBar();
            }
        }
    }
}
