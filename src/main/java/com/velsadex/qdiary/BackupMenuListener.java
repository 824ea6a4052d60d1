/*
 * Routes clicks from the backup/restore option menu to the given page. Group 0 calls backup and
 * any other group calls restore.
 */
package com.velsadex.qdiary;

import com.velsadex.slib.dialog.SOptionMenu;

class BackupMenuListener implements SOptionMenu.OnEventListener {
    PageMe page;
    BackupMenuListener(PageMe p) { page = p; }

    @Override
    public void onClick(int group, int button) {
        PageMe.log("button: " + group + ", " + button);
        if (group == 0) {
            page.backup();
        } else {
            page.restore();
        }
    }
}
