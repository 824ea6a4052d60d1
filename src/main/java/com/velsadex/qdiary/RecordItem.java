/*
 * One row of the SListView, of one of three view types, each mapped to a layout by
 * getLayoutResMap. setupView fills the inflated row from record, monthDate and yearWeek, and skips
 * the optional views wherever a null check allows a layout to lack them. A click on the row's
 * bubble is passed to the EventHandler, which PageToday sets on each rebuild.
 */
package com.velsadex.qdiary;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.widget.listview.SListViewItem;

public class RecordItem extends SListViewItem {
    private static final String TAG = "RecordItem";
    private static final boolean DEBUG = true;
    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    static final int ITEM_TYPE_NORMAL = 1;
    static final int ITEM_TYPE_EMPTY = 2;
    static final int ITEM_TYPE_MONTH = 3;

    Record record;
    /**
     * Both label strings default to empty, so a row without them shows blank text rather than
     * failing.
     */
    String monthDate = "";
    String yearWeek = "";
    private EventHandler mEventHandler;

    /**
     * Any type other than EMPTY or MONTH is normalised to NORMAL; for example, 0 or 5 becomes 1.
     */
    public RecordItem(int type) {
        ViewType = type;
        if (ViewType != ITEM_TYPE_EMPTY && ViewType != ITEM_TYPE_MONTH) {
            ViewType = ITEM_TYPE_NORMAL;
        }
    }

    /**
     * Keys must match the ViewType values set in the constructor, so each row inflates its own
     * layout.
     */
    static SparseIntArray getLayoutResMap() {
        SparseIntArray res = new SparseIntArray();
        res.put(ITEM_TYPE_NORMAL, R.layout.item_record_unit);
        res.put(ITEM_TYPE_EMPTY, R.layout.item_record_empty);
        res.put(ITEM_TYPE_MONTH, R.layout.item_record_month);
        return res;
    }

    @Override
    protected void setupView(View v) {
        if (v == null) return;
        TextView tv;
        // This view and the week/year view aren't null-checked, so every layout in the map must
        // contain them. The date font is applied only to rows with a record.
        tv = v.findViewById(R.id.item_tv_date_month);
        if (record != null) {
            tv.setTypeface(Configs.getFont(v.getContext(), Configs.FONT_DATE_NUMBER));
        }
        tv.setText(monthDate);

        tv = v.findViewById(R.id.item_tv_week_year);
        tv.setText(yearWeek);

        TextView tvContent = v.findViewById(R.id.item_tv_content);
        if (tvContent != null && record != null) {
            tvContent.setText(record.content);
        }

        View view = v.findViewById(R.id.item_lay_bub);
        if (view != null) {
            // With no handler set, a bubble click does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEventHandler != null) {
                        mEventHandler.onClick(RecordItem.this);
                    }
                }
            });
        }

        view = v.findViewById(R.id.item_node_line_top);
        // The top line view is hidden on the first row (position 0) and shown on every other row;
        // it isn't null-checked either.
        if (position == 0) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        view = v.findViewById(R.id.item_iv_liked);
        if (view != null) {
            if (record != null && record.liked()) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
        ImageView imageView = v.findViewById(R.id.item_iv_image);
        if (imageView != null) {
            // Only the first image is shown in the row.
            if (record != null && record.images.size() > 0) {
                record.showImage(imageView, 0);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        tv = v.findViewById(R.id.item_tv_time);
        if (tv != null) {
            // The time text is set only for rows that have a record.
            if (record != null) {
                tv.setText(record.getTime());
            }
        }
        imageView = v.findViewById(R.id.item_iv_weather);
        if (imageView != null) {
            // A weather value of 0 hides the icon; mood below is handled the same way.
            if (record != null && record.weather > 0) {
                imageView.setVisibility(View.VISIBLE);
                Weather.showImage(imageView, record.weather);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        imageView = v.findViewById(R.id.item_iv_mood);
        if (imageView != null) {
            if (record != null && record.mood > 0) {
                imageView.setVisibility(View.VISIBLE);
                Mood.showImage(imageView, record.mood);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        view = v.findViewById(R.id.item_iv_position);
        tv = v.findViewById(R.id.item_tv_position);
        // Requires a non-null address on any record. An empty address hides the marker and clears
        // the text.
        if (record != null && !record.address.isEmpty()) {
            if (view != null) view.setVisibility(View.VISIBLE);
            if (tv != null) tv.setText(record.address);
        } else {
            if (view != null) view.setVisibility(View.INVISIBLE);
            if (tv != null) tv.setText("");
        }
    }

    void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public interface EventHandler {
        void onClick(RecordItem item);
    }
}
