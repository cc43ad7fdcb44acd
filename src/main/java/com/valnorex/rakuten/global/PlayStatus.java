/*
 * Keeps the two most recent polling responses and works out what changed between them. Each call
 * to updatePollingData moves the current response into the previous slot, stores the new one, and
 * rebuilds the per-code change map. The query methods then read or compare these two snapshots, so
 * they always reflect the last update only. Before any update, the queries return null, false or
 * an empty map.
 */
package com.valnorex.rakuten.global;

import com.valnorex.rakuten.JsonParse.ResponsePollingPlayStatus;

import java.util.HashMap;

public class PlayStatus {
    private ResponsePollingPlayStatus currentStatus = null;
    private ResponsePollingPlayStatus prevStatus = null;
    /**
     * Change map from the last update, keyed by code parsed to an integer; null until
     * updatePollingData first runs.
     */
    HashMap<Integer, Integer> changedPlayStatus = null;

    /**
     * Reports a current entry when its key is new or its value differs; keys that only exist in
     * the previous snapshot are not reported. Example: prev {"5":1,"7":2}, current
     * {"5":1,"7":3,"9":0} gives {7:3, 9:0}. Every key must parse as an int, or parseInt throws
     * NumberFormatException.
     */
    private HashMap<Integer, Integer> makeChangedPlayStatus() {
        HashMap<Integer, Integer> result = new HashMap<>();
        HashMap<String, Integer> currentStatusList = new HashMap<>();
        HashMap<String, Integer> prevStatusList = new HashMap<>();
        // A missing snapshot counts as an empty map, so the first update reports every current
        // entry as changed.
        if (currentStatus != null) {
            currentStatusList = currentStatus.getAllDaiStatus();
        }
        if (prevStatus != null) {
            prevStatusList = prevStatus.getAllDaiStatus();
        }


        for (String key : currentStatusList.keySet()) {
            if(!prevStatusList.containsKey(key) || !currentStatusList.get(key).equals(prevStatusList.get(key))) { // 前回に含まれてない or 値が違う
                result.put(Integer.parseInt(key), currentStatusList.get(key));
            }
        }

        return result;
    }

    public HashMap<Integer, Integer> getChangedPlayStatus() {
        return changedPlayStatus != null ? changedPlayStatus : new HashMap<Integer, Integer>();
    }

    public Integer getPlayStatus(int daiCode){
        if(currentStatus == null){return null;}
        return currentStatus.getStatus(daiCode);
    }

    public boolean isChangeMarketStatus(){
        // Needs both snapshots, so this stays false until at least two updates have been made.
        return currentStatus != null && prevStatus != null && currentStatus.getMarketStatus() != prevStatus.getMarketStatus();
    }

    public boolean isUpdatedServiceList(){
        // False when either snapshot or either update date is missing; otherwise true only when
        // compareTo finds the dates differ.
        return (currentStatus != null && prevStatus != null && currentStatus.getUpdateDateServicelist() != null && prevStatus.getUpdateDateServicelist() != null) && currentStatus.getUpdateDateServicelist().compareTo(prevStatus.getUpdateDateServicelist()) != 0;
    }

    public void updatePollingData(ResponsePollingPlayStatus updatedStatus){
        // The previous snapshot must be taken before the new one is stored, and the change map
        // built last, because it reads both fields.
        prevStatus = currentStatus;
        currentStatus = updatedStatus;
        changedPlayStatus = makeChangedPlayStatus();
    }

}
