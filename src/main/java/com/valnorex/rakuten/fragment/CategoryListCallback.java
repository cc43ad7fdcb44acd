package com.valnorex.rakuten.fragment;

import b2.j_2;

/**
 * Holds the category list fragment it was created for, nothing else.
 */
public final class CategoryListCallback implements j_2 {

    public CategoryListCallback(Fragment_Game_CategoryList categoryList) {
        this.categoryList = categoryList;
    }

    public final Fragment_Game_CategoryList categoryList;
}
