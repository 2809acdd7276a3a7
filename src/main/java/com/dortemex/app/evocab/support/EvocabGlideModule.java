package com.dortemex.app.evocab.support;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Has no body of its own; all behaviour comes from the AppGlideModule base class.
 */
public class EvocabGlideModule extends AppGlideModule {
}
