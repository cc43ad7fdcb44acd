/*
 * Remembers a scroll offset for each tab and grouping parent id in a map, so a list can be
 * restored when the same tab and parent are shown again; keys with no stored offset read as 0.
 */
package com.valnorex.rakuten.utils;

import com.valnorex.rakuten.fragment.Fragment_Game;

import java.util.HashMap;

public class PrizeListScrollPosition {

    private HashMap<String, Integer> prizeListScrollPosHash = new HashMap<>();

    /**
     * A null parent id and an empty one produce the same key; the tab part comes from TabIndex's
     * toString.
     */
    private String makeKey(Fragment_Game.TabIndex cate, String matome) {
        String matomeStr = (matome == null) ? "" : matome;
        return cate.toString() + "-" + matomeStr;
    }

    public int getScrollPos(Fragment_Game.TabIndex cate, String matome) {

        String key = makeKey(cate, matome);

        if (prizeListScrollPosHash.containsKey(key)) {
            return prizeListScrollPosHash.get(key);
        } else {
            return 0;
        }

    }

    public void removeAllScrollPos()  {
        prizeListScrollPosHash.clear();
    }

    public void removeScrollPos(Fragment_Game.TabIndex cate, String matome) {

        String key = makeKey(cate, matome);
        prizeListScrollPosHash.remove(key);

    }

    /**
     * Overwrites any offset stored earlier for the same key.
     */
    public void saveScrollPos(int pos, Fragment_Game.TabIndex cate, String matome) {
        String key = makeKey(cate, matome);
        prizeListScrollPosHash.put(key, pos);
    }


}
