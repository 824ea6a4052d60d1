/*
 * A list row showing one background style preview, which reports taps to an EventHandler and draws
 * a highlight when selected. The list base class inflates the layout registered for
 * ITEM_TYPE_NORMAL and calls setupView, which binds the image and reapplies the stored selection.
 * The bg and selected fields are the row's data and survive rebinding.
 */
package com.velsadex.qdiary;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.widget.listview.SListViewItem;

public class StyleBgItem extends SListViewItem {
    private static final String TAG = "StyleBgItem";
    private static final boolean DEBUG = true;

    private static final int ITEM_TYPE_NORMAL = 1;

    private EventHandler mEventHandler;

    private View mItemLayout;

    /**
     * Style index passed to StyleBg.showImage, where 0 or less shows no image.
     */
    int bg;
    boolean selected = false;

    public interface EventHandler {
        void onClick(StyleBgItem item);
    }

    /**
     * Maps the single view type to its row layout for the list to inflate.
     */
    static SparseIntArray getLayoutResMap() {
        SparseIntArray ar = new SparseIntArray();
        ar.put(ITEM_TYPE_NORMAL, R.layout.item_style_bg);
        return ar;
    }

    public StyleBgItem() {
        super();
        ViewType = ITEM_TYPE_NORMAL;
    }

    @Override
    protected void setupView(View view) {
        if (view == null) return;

        mItemLayout = view.findViewById(R.id.item_lay_item);
        mItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventHandler != null) {
                    mEventHandler.onClick(StyleBgItem.this);
                }
            }
        });

        ImageView ivImage = view.findViewById(R.id.item_iv_image);
        if (bg > 0) {
            StyleBg.showImage(ivImage, bg);
        } else {
            ivImage.setImageResource(0);
        }
        // Reapplies the stored flag so a freshly bound view shows the current selection.
        setSelected(selected);
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    /**
     * Must be called only after setupView, because it writes to mItemLayout, which is found there.
     */
    void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            mItemLayout.setBackgroundResource(R.drawable.xml_style_bg_sel_bg);
        } else {
            mItemLayout.setBackgroundResource(0);
        }
    }

    private static void log(String msg) {
        Log.i(TAG, msg);
    }
}
