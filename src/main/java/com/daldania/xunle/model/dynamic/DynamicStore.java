package com.daldania.xunle.model.dynamic;

import com.daldania.xunle.model.friendRing.TLDynamic;

import java.util.List;

/**
 * Store of TLDynamic entries; totals and lists are looked up by sender.
 */
public interface DynamicStore {

    public int getDynamicCount(String key, boolean forward);

    public long addDynamic(TLDynamic dynamic);

    public int getDynamicTotal(String sender);

    public List<TLDynamic> getDynamicList(String sender);
}
