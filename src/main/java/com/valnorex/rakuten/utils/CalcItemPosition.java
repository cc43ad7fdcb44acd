/*
 * Maps adapter positions of a game prize list to row types and items, based on the tab, whether a
 * grouping parent is selected, whether a banner exists and whether a search is active. calc caches
 * these inputs as flags, and getItemCount, getItemViewType and getItem all read the same flags, so
 * calc must run whenever the inputs change. On the top tab with no parent and no search, the rows
 * are an optional banner, a new-prize header, the new-prize items, a show-all footer, a special
 * header and the special items. Otherwise the plain list follows an optional banner or back-button
 * row.
 */
package com.valnorex.rakuten.utils;

import android.text.TextUtils;

import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList.GameCategoryDataStruct;

import java.util.ArrayList;

public class CalcItemPosition {

    private boolean isCategoryTypeTOP;
    private boolean isMatomeTop;
    private String matomeParentId;
    private boolean isExistBanner;
    private Fragment_Game.TabIndex currentTab;
    private int newPrizeNum;

    /**
     * Null-safe equality: two nulls count as equal, while one null counts as unequal.
     */
    public static boolean equalString(String a, String b) {
        if (a == null && b == null) {
            return true;
        }
        if (a != null && b != null) {
            return a.equals(b);
        }
        return false;
    }

    /**
     * Read from global data on every call rather than cached by calc, so a change in search state
     * takes effect without a new calc.
     */
    private boolean isSearching() {
        return !MyApplication.getInstance().getGlobalData().getSearchQueryTextList().isEmpty();
    }

    private boolean isShowBanner() {
        return isExistBanner && isMatomeTop;
    }

    private boolean isShowFooterMore() {
        return isCategoryTypeTOP && isMatomeTop && !isSearching();
    }

    private boolean isShowHeaderBackButton() {
        return !isMatomeTop && !isSearching();
    }

    private boolean isShowHeaderNewPrize() {
        return isCategoryTypeTOP & isMatomeTop && !isSearching();
    }

    private boolean isShowHeaderSpecial() {
        return isCategoryTypeTOP & isMatomeTop && !isSearching();
    }

    /**
     * Returns early when all four inputs match the stored ones; a null or empty parent id counts
     * as the top level.
     */
    public void calc(Fragment_Game.TabIndex tabIndex, String matomeParentId, boolean isExistBanner, int newPrizeNum) {
        if (currentTab == tabIndex &&
                equalString(matomeParentId, this.matomeParentId) &&
                this.isExistBanner == isExistBanner && this.newPrizeNum == newPrizeNum) {
            return;
        }

        currentTab = tabIndex;
        this.matomeParentId = matomeParentId;
        isCategoryTypeTOP = (tabIndex == Fragment_Game.TabIndex.TOP);
        isMatomeTop = TextUtils.isEmpty(matomeParentId);
        this.isExistBanner = isExistBanner;
        this.newPrizeNum = newPrizeNum;
    }

    /**
     * Example with a banner and newPrizeNum 3: positions 0 and 1 give null, 2 to 4 give
     * newPrizeList items 0 to 2, 5 and 6 give null, and 7 gives specialList item 0. Null marks
     * banner, header and footer rows, whose kind comes from getItemViewType.
     */
    public ServiceList getItem(int position, ArrayList<ServiceList> list, ArrayList<ServiceList> newPrizeList, ArrayList<ServiceList> specialList) {
        if (currentTab == Fragment_Game.TabIndex.TOP && isMatomeTop && !isSearching()) {
            position--;

            if (isShowBanner()) position--;
            if (position < 0) return null;
            position -= newPrizeNum;
            // newPrizeNum + position falls in 0..newPrizeNum-1 here, because position was just
            // reduced by newPrizeNum.
            if (position < 0) return newPrizeList.get(newPrizeNum + position);
            position -= 2;
            if (position < 0) return null;
            return specialList.get(position);

        } else if (isShowBanner() || isShowHeaderBackButton()) {
            if (position == 0) return null;
            return list.get(position - 1);
        } else {
            return list.get(position);
        }
    }

    /**
     * Only matches getItem and getItemViewType when newPrizeListSize equals the newPrizeNum given
     * to calc; the 2 counts the footer and special header rows.
     */
    public int getItemCount(int newPrizeListSize, int specialListSize, int listSize) {
        if (isCategoryTypeTOP && isMatomeTop && !isSearching()) {
            return 1 + (isExistBanner ? 1 : 0) + newPrizeListSize + 2 + specialListSize;
        } else if (isCategoryTypeTOP && !isSearching()) {
            return listSize + 1;
        } else if ((isCategoryTypeTOP && isSearching())) {
            return listSize + (isShowBanner() ? 1 : 0);
        } else if (isShowHeaderBackButton()) {
            return listSize + 1;
        } else {
            return listSize + (isShowBanner() ? 1 : 0);
        }
    }

    public int getItemViewType(int position) {

        if(isShowBanner() && position == 0){
            return GameCategoryDataStruct.VT_BANNER; // banner
        }

        if (isShowHeaderBackButton() && position == 0) {
            return GameCategoryDataStruct.VT_HEADER_BACKBUTTON; // header: back to main category
        }

        // Header, footer and special indexes build on each other, mirroring the offsets that
        // getItem subtracts.
        int headerNewPrizeIndex = 0;
        if (isShowBanner()) headerNewPrizeIndex++;
        if (isShowHeaderNewPrize() && position == headerNewPrizeIndex) {//Newの価格！
            return GameCategoryDataStruct.VT_HEADER_NEWPRIZE; // header: new prize
        }

        int footerTopIndex = headerNewPrizeIndex + 1 + newPrizeNum;
        if (isShowFooterMore() && position == footerTopIndex) {//が、、、/ここより下、すべての
            return GameCategoryDataStruct.VT_FOOTER_MOREBUTTON; // footer: show all
        }

        int headerSpecialIndex = footerTopIndex + 1;
        if (isShowHeaderSpecial() && position == headerSpecialIndex) {//特集
            return GameCategoryDataStruct.VT_HEADER_SPECIALPRIZE; // header: special
        }
        return GameCategoryDataStruct.VT_PRIZE; // normal item
    }
}
