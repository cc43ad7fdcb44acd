/*
 * Maps each machine number to the group IDs above it by walking parent_id links through the
 * service list. setServiceList builds a new map and assigns the field only once the map is
 * complete. getPlayingIdList then reads from that map.
 */
package com.valnorex.rakuten.global;

import android.text.TextUtils;

import com.valnorex.rakuten.JsonParse.ServiceList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * マトメ（グループ）のプレイ中判定用。
 * サービスリストの parent_id をたどり、台番号ごとにその台（ブース）の上にあるマトメIDを覚えておく。
 * プレイ中の台に紐づくマトメには「プレイ中」を出す。
 */
public class MatomePlaying {

    // 台番号 -> その台の上にあるマトメIDの一覧（近い親から順に）
    private HashMap<Integer, Set<String>> daiNoToParentIds = new HashMap<>();

    /**
     * 景品リストを読み込み直すたびに呼ぶ。前回の対応表は作り直す。
     */
    public void setServiceList(ArrayList<ServiceList> serviceList) {
        HashMap<Integer, Set<String>> result = new HashMap<>();
        // A null list clears the mapping, so every machine then gets an empty set.
        if (serviceList == null) {
            daiNoToParentIds = result;
            return;
        }

        // サービスID -> 親ID
        HashMap<String, String> parentOf = new HashMap<>();
        // The first pass indexes every parent link, so the walk can climb through services in any
        // order; for a repeated id, the last entry's parent wins.
        for (ServiceList service : serviceList) {
            if (service.id != null) {
                parentOf.put(service.id, service.parent_id);
            }
        }

        for (ServiceList service : serviceList) {
            Integer daiNo = service.getDaiNo();
            if (daiNo == null) {
                continue;
            }
            Set<String> ids = result.get(daiNo);
            // Services that share a machine number share one set; LinkedHashSet drops duplicate
            // IDs and keeps first-seen order.
            if (ids == null) {
                ids = new LinkedHashSet<>();
                result.put(daiNo, ids);
            }
            // 親を上までたどる。循環していても一度見たIDで止める
            HashSet<String> visited = new HashSet<>();
            String parentId = service.parent_id;
            // Example: a chain A→B→C gives [A, B, C]. The walk also stops at an empty parent and
            // at an ID that has no entry of its own, because get then returns null.
            while (!TextUtils.isEmpty(parentId) && visited.add(parentId)) {
                ids.add(parentId);
                parentId = parentOf.get(parentId);
            }
        }
        daiNoToParentIds = result;
    }

    /**
     * 台番号に紐づくマトメIDの一覧。未登録の台は空。
     */
    public Collection<String> getPlayingIdList(int daiNo) {
        Set<String> ids = daiNoToParentIds.get(daiNo);
        if (ids == null) {
            return Collections.emptySet();
        }
        // A read-only view over the stored set; callers cannot change the map through it.
        return Collections.unmodifiableSet(ids);
    }
}
