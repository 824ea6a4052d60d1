/*
 * Wraps a ListView whose adapter binds each SListViewItem into a layout chosen by its ViewType
 * through the typeToLayout map, with an empty-list layer laid over it. init swaps the rows and
 * keeps or rebuilds the adapter; registered font items are resized on every bind from
 * SConfigsBase's font size; taps on empty list space or on the empty layer go to one blank-click
 * listener.
 */
package com.velsadex.slib.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SConfigsBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView of SListViewItem rows (layout per ViewType) with an empty-list picture and phrase.
 */
public class SListView extends FrameLayout {
    private static final String TAG = "SListView";
    private static final boolean DEBUG = false;
    private static void log(String msg) { if (DEBUG) Log.i(TAG, msg); }

    private ListView mListView;
    private LinearLayout mLayEmpty;
    private ImageView mIvEmpty;
    private TextView mTvEmpty;
    private List<SListViewItem> mItems = new ArrayList<>();
    private SparseIntArray mTypeToLayout = new SparseIntArray();
    private Adapter mAdapter;
    private SparseArray<int[]> mFontItems = new SparseArray<>();
    private OnClickListener mOnBlankClickListener;
    private boolean mDownOnBlank;

    public SListView(Context context) {
        this(context, null);
    }

    public SListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        mListView.setId(R.id.slib_lv_list);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // INVALID_POSITION means the point is not on any row, such as below the last one.
                boolean blank = mListView.pointToPosition((int) e.getX(), (int) e.getY()) == AdapterView.INVALID_POSITION;
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mDownOnBlank = blank;
                } else if (e.getActionMasked() == MotionEvent.ACTION_UP && blank && mDownOnBlank) {
                    onBlankClick();
                }
                // Returning false leaves scrolling and row clicks to the ListView.
                return false;
            }
        });

        mLayEmpty = new LinearLayout(context);
        mLayEmpty.setId(R.id.slib_lv_empty);
        mLayEmpty.setOrientation(LinearLayout.VERTICAL);
        mLayEmpty.setGravity(Gravity.CENTER);
        mIvEmpty = new ImageView(context);
        mIvEmpty.setId(R.id.slib_lv_empty_img);
        mLayEmpty.addView(mIvEmpty, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTvEmpty = new TextView(context);
        mTvEmpty.setId(R.id.slib_lv_empty_text);
        mTvEmpty.setGravity(Gravity.CENTER);
        mLayEmpty.addView(mTvEmpty, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mLayEmpty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBlankClick();
            }
        });
        mLayEmpty.setVisibility(GONE);
        // Added after the list, the empty layer is drawn over it and takes its taps while shown.
        addView(mLayEmpty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the rows; keeps the adapter (and scroll position) while the type map is the same.
     */
    public void init(List<SListViewItem> items, SparseIntArray typeToLayout) {
        mItems = items;
        // ListView reads getViewTypeCount when an adapter is set, so a changed type map needs a
        // new adapter; the same map only needs a refresh, which keeps the scroll position.
        if (mAdapter == null || !sameMap(typeToLayout)) {
            mTypeToLayout = typeToLayout;
            mAdapter = new Adapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Font settings are loaded before the rows bind, since getView reads
        // SConfigsBase.getFontSize.
        if (mFontItems.size() > 0) SConfigsBase.load(getContext());
        updateEmptyUi();
    }

    /**
     * imgRes 0 and an empty text hide the empty UI.
     */
    public void setEmptyUi(int imgRes, String text, int unused1, int unused2) {
        // The last two arguments are not read.
        mIvEmpty.setImageResource(imgRes);
        mIvEmpty.setVisibility(imgRes == 0 ? GONE : VISIBLE);
        mTvEmpty.setText(text);
        mTvEmpty.setVisibility(text.isEmpty() ? GONE : VISIBLE);
        updateEmptyUi();
    }

    /**
     * On each bind the row's TextView viewId gets the sp size for the configured font size.
     */
    public void addResizableFontItem(int viewId, int small, int normal, int large) {
        mFontItems.put(viewId, new int[]{small, normal, large});
    }

    public void setOnBlankClickListener(OnClickListener l) {
        mOnBlankClickListener = l;
    }

    private void onBlankClick() {
        log("blank click");
        if (mOnBlankClickListener != null) mOnBlankClickListener.onClick(this);
    }

    private void updateEmptyUi() {
        // The layer shows only for an empty list with a visible image or text; e.g. once
        // setEmptyUi has hidden both, it stays hidden even with no rows.
        boolean show = mItems.isEmpty()
                && (mIvEmpty.getVisibility() == VISIBLE || mTvEmpty.getVisibility() == VISIBLE);
        mLayEmpty.setVisibility(show ? VISIBLE : GONE);
    }

    private boolean sameMap(SparseIntArray m) {
        if (m.size() != mTypeToLayout.size()) return false;
        for (int i = 0; i < m.size(); i++) {
            // SparseIntArray keeps its keys sorted, so comparing pairs index by index compares the
            // whole maps.
            if (m.keyAt(i) != mTypeToLayout.keyAt(i) || m.valueAt(i) != mTypeToLayout.valueAt(i)) return false;
        }
        return true;
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs at least one view type, even before any map is set.
            return Math.max(1, mTypeToLayout.size());
        }

        @Override
        public int getItemViewType(int position) {
            // The type is the key's index in the sorted map, so types run from 0 to size minus 1;
            // e.g. with keys 3 and 7, ViewType 7 gives type 1.
            return mTypeToLayout.indexOfKey(mItems.get(position).ViewType);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SListViewItem item = mItems.get(position);
            View v = convertView;
            // A recycled view comes from a row of the same type and so already has this type's
            // layout.
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(mTypeToLayout.get(item.ViewType), parent, false);
            }
            for (int i = 0; i < mFontItems.size(); i++) {
                View tv = v.findViewById(mFontItems.keyAt(i));
                if (tv instanceof TextView) {
                    // getFontSize picks one of small, normal and large from the registered triple.
                    int size = mFontItems.valueAt(i)[SConfigsBase.getFontSize()];
                    ((TextView) tv).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                }
            }
            // position is set before setupView so the item can use it while binding.
            item.position = position;
            item.setupView(v);
            return v;
        }
    }
}
