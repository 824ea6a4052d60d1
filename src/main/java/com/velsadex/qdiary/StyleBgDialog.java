package com.velsadex.qdiary;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing the style backgrounds; a tap reports the chosen one and closes it.
 */
public class StyleBgDialog {
    private static final String TAG = "StyleBgDialog";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    public interface EventHandler {
        void onValueChanged(int bg);
    }

    public static void showDialog(Activity host, int currentBg, final EventHandler handler) {
        final Dialog dialog = new Dialog(host);
        StyleBgItem.EventHandler itemHandler = new StyleBgItem.EventHandler() {
            @Override
            public void onClick(StyleBgItem item) {
                log("bg " + item.bg);
                if (handler != null) handler.onValueChanged(item.bg);
                dialog.dismiss();
            }
        };
        List<SListViewItem> items = new ArrayList<>();
        for (int bg = 0; bg < StyleBg.size(); bg++) {
            StyleBgItem item = new StyleBgItem();
            item.bg = bg;
            item.selected = (bg == currentBg);
            item.setEventHandler(itemHandler);
            items.add(item);
        }
        SListView listView = new SListView(host);
        listView.init(items, StyleBgItem.getLayoutResMap());
        dialog.setContentView(listView);
        dialog.show();
    }
}
