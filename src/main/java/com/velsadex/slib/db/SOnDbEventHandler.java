package com.velsadex.slib.db;

/** Told when an SDbQuery database is first created or moves to a newer version. */
public interface SOnDbEventHandler {
    void onCreate(SDbQuery db);
    void onUpgrade(SDbQuery db, int oldVer, int newVer);
}
