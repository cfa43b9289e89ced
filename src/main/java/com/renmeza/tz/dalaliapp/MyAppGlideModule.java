package com.renmeza.tz.dalaliapp;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor makes {@code GlideApp} (used by PhotoFullPopupWindow) from this module.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
