package com.valnorex.rakuten.fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh listener of a category list: it polls the parent prize list.
 */
public final class CategoryListCallback implements SwipeRefreshLayout.OnRefreshListener {

    public CategoryListCallback(Fragment_Game_CategoryList categoryList) {
        this.categoryList = categoryList;
    }

    public final Fragment_Game_CategoryList categoryList;

    @Override
    public final void onRefresh() {
        categoryList.pollParentGame();
    }
}
