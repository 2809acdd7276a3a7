package com.dortemex.app.evocab.support;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Has no body of its own; all behaviour comes from the a_2 base class.
 */
public class EvocabGlideModule extends AppGlideModule {
}
