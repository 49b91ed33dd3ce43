package com.daldania.xunle.model.dynamic;

import com.daldania.xunle.model.friendRing.TLDynamic;

import java.util.List;

/**
 * Store of TLDynamic entries, by id; lists are looked up by user id.
 */
public interface DynamicStore {

    public int updateSending(String id, boolean sending);

    public long addDynamic(TLDynamic dynamic);

    public int deleteDynamic(String id);

    public List<TLDynamic> getDynamicList(String userId);
}
