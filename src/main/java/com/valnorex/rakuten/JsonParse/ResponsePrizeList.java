/*
 * Holds the decoded prize list reply: banners, services, machine info and category lists. Most
 * methods filter service_list into a fresh list by one condition, such as being new, having tags,
 * having real character, genre or maker codes, or being practice type 4, and return an empty list
 * when service_list is null. Other methods look a service up by id, and one crosses machine
 * numbers from a polling reply with the services to collect ids from the application's playing
 * data.
 */
package com.valnorex.rakuten.JsonParse;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnorex.rakuten.MyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ResponsePrizeList {
	@Nullable
    public ArrayList<BannerList> banner_list;// バナーの情報
    @Nullable
    public ArrayList<ServiceList> service_list;
    @Nullable
    public ArrayList<MachineInfo> machine_info_list; // 台情報
    public CategoryList category_list;// カテゴリ一覧

    /**
     * Returns an empty set unless both service_list and machine_info_list were parsed; the machine
     * list is only checked for null, not read.
     */
    public Set<String> createPlayingParentList(ResponsePollingPlayStatus pollingResponse) {
        Set<String> outSet = new HashSet<>();
        if (service_list == null || machine_info_list == null) {
            return outSet;
        }

        // pollingResponse must be non-null once both lists are present.
        Set<Integer> playingDaiNoSet = pollingResponse.getPlayingDaiNoList();
        for (ServiceList serviceList: service_list) {
            Integer daiNo = serviceList.getDaiNo(); // 台番号が無いサービスは除外
            if(daiNo == null){
                continue;
            }
            // The result is a set, so several services on the same playing machine add each id
            // once; e.g. a service on "dai_018" matches when the polling data has "018" set to 2.
            if (playingDaiNoSet.contains(daiNo)) {
                // プレイ中の台に紐づくIDを加える
                outSet.addAll(MyApplication.getInstance().getMatomePlaying().getPlayingIdList(daiNo));
            }
        }

        return outSet;
    }

    public class CategoryList {
        public ArrayList<IdValue> tags;
        public ArrayList<IdValue> genres;
        public ArrayList<IdValue> makers;
        public ArrayList<IdValue> playtypes;
        public ArrayList<IdValue> characters;
    }

    @NonNull
    public ArrayList<ServiceList> getNewItemServiceList(){
        ArrayList<ServiceList> outArray = new ArrayList<>();
        if (service_list == null) return outArray;

        for (ServiceList service : service_list) {
            if(service.isNewPrize()){
                outArray.add(service);
            }
        }

        return outArray;
    }

    @NonNull
    public ArrayList<ServiceList> getHasTagsServiceList(){
        ArrayList<ServiceList> outArray = new ArrayList<>();
        if (service_list == null) return outArray;

        for (ServiceList service : service_list) {
            if(service.tags == null){
                continue;
            }
            // Keeps only services whose tags list is present and has at least one entry.
            if (service.tags.size()>0){
                outArray.add(service);
            }
        }

        return outArray;
    }

    @NonNull
    public ArrayList<ServiceList> getHasCharacterServiceList(){
        ArrayList<ServiceList> outArray = new ArrayList<>();
        if (service_list == null) return outArray;

        for (ServiceList service : service_list) {
            // An empty list contains no "-1", so a service with an empty character list is kept;
            // only a null list or one holding "-1" is dropped.
            if (!isSpacialTagCode(service.character)){
                outArray.add(service);
            }
        }

        return outArray;
    }

    @NonNull
    public ArrayList<ServiceList> getHasGenreServiceList(){
        ArrayList<ServiceList> outArray = new ArrayList<>();
        if (service_list == null) return outArray;

        for (ServiceList service : service_list) {
            if (!isSpacialTagCode(service.genre)){
                outArray.add(service);
            }
        }

        return outArray;
    }


    @NonNull
    public ArrayList<ServiceList> getHasMakerServiceList(){
        ArrayList<ServiceList> outArray = new ArrayList<>();
        if (service_list == null) return outArray;

        for (ServiceList service : service_list) {
            if (!isSpacialTagCode(service.maker)){
                outArray.add(service);
            }
        }

        return outArray;
    }



    @NonNull
    public String searchParentId(@Nullable String serviceId){
        // Returns an empty string for an empty id, a missing list, no matching service, or a match
        // with no parent.
        if(TextUtils.isEmpty(serviceId) || service_list == null){
            return "";
        }

        // The first service whose id matches wins, even if later ones share the id.
        for (ServiceList item : service_list) {
            if (item.id.equals(serviceId)) {
                return item.parent_id != null ? item.parent_id : "";
            }
        }

        return "";
    }

    /**
     * Scans service_list in order with the same matching as searchParentId, returning true on the
     * first equal id.
     */
    public boolean exsistId(@Nullable String serviceId){
        if(TextUtils.isEmpty(serviceId) || service_list == null){
            return false;
        }

        for (ServiceList item : service_list) {
            if(item.id.equals(serviceId)){
                return true;
            }
        }

        return false;
    }

    @NonNull
    public ArrayList<ServiceList> getPracticeServiceList(){
        ArrayList<ServiceList> outList = new ArrayList<>();
        if (service_list == null) return outList;

        for (ServiceList item : service_list) {
            if(item.service_type == 4){
                outList.add(item);
            }
        }

        return outList;
    }



    // "-1" を含むもの、または項目の無いものは特殊なタグコードとして扱う
    private static boolean isSpacialTagCode(@Nullable ArrayList<String> strings) {

        // Only a null list or one with the exact string "-1" counts; ["1", "-1"] is special, while
        // ["1"] and [] are not.
        if(strings == null || strings.contains("-1")){
            return true;
        }
        return false;
    }

}
