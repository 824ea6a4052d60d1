/*
 * Empty module marked @GlideModule so Glide's annotation processor generates the app's Glide API.
 */
package com.velsadex.qdiary;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class _AppGlideModule extends AppGlideModule {
}
