/*
 * Shows the diary's list of records, filtered either by a target day held by the host activity or
 * by the text typed into the search bar. init wires the add button, the search bar and the
 * keyboard-closing listeners. Both update and every change to the search text rebuild the list
 * through updateList. updateList fetches items from DataController, gives each RecordItem a click
 * handler and chooses the empty-state and search-icon UI. Clicking a record opens ViewActivity for
 * its id, while the add button opens EditActivity for a new record on mTargetDepoch.
 */
package com.velsadex.qdiary;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public class PageToday extends STabFragmentBase {
    private static final String TAG = "PageToday";
    private static final boolean DEBUG = false;
    /**
     * Set in init; while it is null, updateList shows an empty list and attaches no item handlers.
     */
    private DataController mDc;
    /**
     * Re-read from the host on each updateList, with 0 meaning no day filter; addNewRecord also
     * uses it as the new record's day.
     */
    private int mTargetDepoch;
    private SearchBar mSearchBar;
    /**
     * Replaced wholesale by each updateList; setupEventHandler casts every element to RecordItem.
     */
    private List<SListViewItem> mItemList;
    /**
     * Holds the last record row the user opened.
     */
    private RecordItem mCurRecordItem;

    protected int getLayoutRes() {
        return R.layout.page_today;
    }

    protected void init() {
        log("init");

        // init requires the host to be a MainActivity; the cast fails otherwise.
        MainActivity host = (MainActivity) getHost();
        mDc = DataController.getInstance(host);

        View sib = findViewById(R.id.sib_today_add);
        sib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewRecord();
            }
        });

        mSearchBar = (SearchBar) findViewById(R.id.scb_today_search_bar);
        mSearchBar.setup(host, findViewById(R.id.lay_today_body));
        mSearchBar.setEventHandler(new SearchBar.EventHandler() {
            @Override
            public void onContentChanged(String content) {
                // Once the query is cleared, the host's day target is cleared too, so updateList
                // runs the text query instead of staying on the previously picked day.
                if (mSearchBar.isEmpty()) {
                    host.clrListTargetDepoch();
                }
                updateList();
            }

            @Override
            public void onDepochClick() {
                host.scrollToCalendar();
            }
        });

        View frame = findViewById(R.id.lay_today_frame);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchBar.closeSoftKeyboard();
            }
        });
        // Any scroll of the frame also closes the keyboard, as do taps on the frame and on the
        // not-found label.
        frame.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                mSearchBar.closeSoftKeyboard();
            }
        });
        findViewById(R.id.tv_today_not_found).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchBar.closeSoftKeyboard();
            }
        });
    }

    public void update() {
        log("update");
        // The search bar is refreshed first because updateList reads its content and emptiness.
        mSearchBar.update();
        updateList();
    }

    public void onPause() {
        super.onPause();
    }

    public void onRelease() {
        log("onRelease");
        mSearchBar.release();
        super.onRelease();
    }

    public void onActivityResult(int req, int ret, Intent data) {
        super.onActivityResult(req, ret, data);
    }

    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    public void onTopBtnClick() {
        if (mSearchBar.isShowing()) {
            mSearchBar.hide();
        } else {
            mSearchBar.show();
        }
    }

    /**
     * Chooses the data source, then configures the empty view, the not-found label and the host's
     * search icon, and finally rebinds the list.
     */
    private void updateList() {
        MainActivity host = (MainActivity) getHost();
        // Reset first so that, without a host, no day filter applies.
        mTargetDepoch = 0;
        if (host != null) {
            mTargetDepoch = host.getListTargetDepoch();
            // The storage permission state is pushed into Record before the rows are bound.
            Record.setHasStoragePermission(host.hasStoragePermission());
        }
        if (mDc == null) {
            mItemList = new ArrayList<>();
        } else {
            // A day target takes priority over the text query and is also shown in the search bar.
            if (mTargetDepoch > 0) {
                mSearchBar.setSearchDepoch(mTargetDepoch);
                mItemList = mDc.getRecords(mTargetDepoch);
            } else {
                mItemList = mDc.getRecords(mSearchBar.getContent());
            }
            setupEventHandler();
        }
        SListView lv = (SListView) findViewById(R.id.slv_today_list);
        // The icon and empty UI follow three cases. A non-empty query gives img_search_h. An empty
        // query with items gives img_search_d. An empty query with no items gives icon 0 plus the
        // empty illustration and phrase.
        int searchIcon = 0;
        if (!mSearchBar.isEmpty()) {
            searchIcon = R.drawable.img_search_h;
            lv.setEmptyUi(0, "", 0, 0);
        } else {
            if (mItemList.size() > 0) {
                searchIcon = R.drawable.img_search_d;
                lv.setEmptyUi(0, "", 0, 0);
            } else {
                lv.setEmptyUi(R.drawable.img_empty1, getString(R.string.empty_phrase), 0, 0);
            }
        }
        View v = findViewById(R.id.tv_today_not_found);
        // The not-found label appears only when a non-empty query returns nothing; with an empty
        // query the list's own empty UI shows instead.
        if (mItemList.size() <= 0 && !mSearchBar.isEmpty()) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.INVISIBLE);
        }
        if (host != null) host.updateSearchButton(searchIcon);
        lv.addResizableFontItem(R.id.item_tv_content, 12, 14, 15);
        // The layout map lets the list inflate each row by its RecordItem view type.
        lv.init(mItemList, RecordItem.getLayoutResMap());
        lv.setOnBlankClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an empty list with an empty search bar, a blank tap starts a new record;
                // otherwise it only closes the keyboard.
                if (mItemList.size() <= 0 && mSearchBar.isEmpty()) {
                    addNewRecord();
                } else {
                    mSearchBar.closeSoftKeyboard();
                }
            }
        });
    }

    private void setupEventHandler() {
        final MainActivity host = (MainActivity) getHost();
        // Rows without a record, such as month or empty rows, get a handler too, but their clicks
        // are ignored.
        for (SListViewItem item:mItemList) {
            ((RecordItem) item).setEventHandler(new RecordItem.EventHandler() {
                @Override
                public void onClick(RecordItem theItem) {
                    if (theItem.record != null) {
                        mCurRecordItem = theItem;
                        // The record id tells ViewActivity which entry to open.
                        ViewActivity.startActivityForResult(host, mCurRecordItem.record.id);
                    }
                }
            });
        }
    }

    /**
     * The text search is cleared first. A new record is started on the current target day, which
     * is 0 when none is set.
     */
    private void addNewRecord() {
        MainActivity host = (MainActivity) getHost();
        mSearchBar.clearTextSearch();
        EditActivity.startActivityForResult(host, EditActivity.ID_TO_CREATE_NEW, mTargetDepoch);
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
