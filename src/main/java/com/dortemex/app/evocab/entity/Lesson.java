/*
 * Not a database entity: a plain page holder that WordRepository.loadLessons fills.
 */
package com.dortemex.app.evocab.entity;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * One page of a word list. A new Lesson asks for the first page; passing a returned Lesson back
 * asks for the page after it.
 */
@Data
public class Lesson {

    /**
     * Index of this page, -1 before the first page is loaded.
     */
    private int page = -1;
    /**
     * True when at least one more row follows this page.
     */
    private boolean hasMore;
    private List<CategoryWord> content = new ArrayList<>();
}
