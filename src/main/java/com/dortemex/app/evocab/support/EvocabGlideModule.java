package com.dortemex.app.evocab.support;

import com.bumptech.glide.a.a_2;

/**
 * Has no body of its own; all behaviour comes from the a_2 base class.
 */
public class EvocabGlideModule extends a_2 {
}
