/*
 * Keeps one list per slot id and changes that list in place. validAds prunes expired ads and sorts
 * the stored list, and the get methods remove what they return, so each ad is handed out once.
 * Every public method is synchronized on the cache, and the watcher runs inside that lock, before
 * the expired ad's destroyAd.
 */
package com.zero.mediation.bean;

import android.text.TextUtils;

import com.zero.common.interfacz.ICacheAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The pool of loaded ads, per slot id. Expired ads are dropped (watcher told, ad destroyed) on
 * every access; ads are taken best first: lowest priority value, then the longest valid time.
 */
public class AdCache<T extends ICacheAd> {

    private final HashMap<String, ArrayList<T>> caches = new HashMap<>();
    private AdCacheExpiredWatcher watcher;

    public interface AdCacheExpiredWatcher {
        void onExpired(ICacheAd ad);
    }

    private static final Comparator<ICacheAd> BEST_FIRST = new Comparator<ICacheAd>() {
        @Override
        public int compare(ICacheAd a, ICacheAd b) {
            // With priorities 1 and 3, the 1 comes first whatever the valid times are. Equal
            // priorities put the larger valid time limit first, e.g. 60 before 30.
            if (a.getPriority() != b.getPriority()) {
                return a.getPriority() < b.getPriority() ? -1 : 1;
            }
            return Long.compare(b.getValidTimeLimit(), a.getValidTimeLimit());
        }
    };

    public synchronized void registerWatcher(AdCacheExpiredWatcher watcher) {
        this.watcher = watcher;
    }

    public synchronized void unRegisterWatcher() {
        watcher = null;
    }

    public synchronized void addCache(String slotId, T ad) {
        // Null ads and empty slot ids are ignored, and an ad equal to one already stored is not
        // added to that slot again.
        if (ad == null || TextUtils.isEmpty(slotId)) return;
        ArrayList<T> list = caches.get(slotId);
        if (list == null) {
            list = new ArrayList<>();
            caches.put(slotId, list);
        }
        if (!list.contains(ad)) list.add(ad);
    }

    public synchronized void addCaches(String slotId, List<T> ads) {
        if (ads == null) return;
        for (T ad : ads) {
            addCache(slotId, ad);
        }
    }

    public synchronized void removeCache(String slotId, ICacheAd ad) {
        ArrayList<T> list = caches.get(slotId);
        // Removes by equals; an unknown slot or a null ad is ignored.
        if (list != null && ad != null) list.remove(ad);
    }

    public synchronized void removeCaches(String slotId, List<? extends ICacheAd> ads) {
        ArrayList<T> list = caches.get(slotId);
        if (list != null && ads != null) list.removeAll(ads);
    }

    /**
     * The best valid ad of the slot, taken out of the pool; null when there is none.
     */
    public synchronized T getCache(String slotId) {
        ArrayList<T> list = validAds(slotId);
        if (list.isEmpty()) return null;
        T ad = list.get(0);
        list.remove(0);
        return ad;
    }

    /**
     * Up to num of the slot's best valid ads, taken out of the pool (an empty list when none).
     */
    public synchronized ArrayList<T> getCaches(String slotId, int num) {
        ArrayList<T> list = validAds(slotId);
        // num is clamped to 0..size. With 5 valid ads, num 3 takes the best three, num 10 takes
        // all five and a negative num takes none.
        ArrayList<T> taken = new ArrayList<>(list.subList(0, Math.min(Math.max(num, 0), list.size())));
        // Removing by equals is enough here because addCache keeps each ad only once per slot.
        list.removeAll(taken);
        return taken;
    }

    public synchronized boolean hasAds(String slotId) {
        // Also prunes expired ads, so even this check can call the watcher and destroy ads.
        return !validAds(slotId).isEmpty();
    }

    /**
     * Valid ads of the slot from the given source and placement.
     */
    public synchronized int getAdNum(String slotId, int adSource, String pmid) {
        int num = 0;
        for (T ad : validAds(slotId)) {
            // TextUtils.equals treats two nulls as equal, so a null pmid counts the ads whose
            // placement id is null.
            if (ad.getAdSource() == adSource && TextUtils.equals(pmid, ad.getPlacementId())) num++;
        }
        return num;
    }

    /**
     * The slot's list after dropping expired ads, sorted best first.
     */
    private ArrayList<T> validAds(String slotId) {
        ArrayList<T> list = caches.get(slotId);
        // An unknown slot gets a fresh empty list that is not stored, so removals made on it have
        // no effect.
        if (list == null) return new ArrayList<>();
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            T ad = iterator.next();
            if (ad.isExpired()) {
                iterator.remove();
                if (watcher != null) watcher.onExpired(ad);
                ad.destroyAd();
            }
        }
        Collections.sort(list, BEST_FIRST);
        return list;
    }
}
