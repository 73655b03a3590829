/*
 * Wraps a two-level map of count blocks: an outer Integer key, then an inner Integer key, with
 * each leaf a ReleaseCountDateMonthsParamters.
 */
package com.galvitro.thetalibrary.http.entity;

import java.util.Map;

/**
 * releaseCount entity
 */
public class ReleaseCounts {
    private Map<Integer, Map<Integer, ReleaseCountDateMonthsParamters>> _releaseCounts;

    public Map<Integer, Map<Integer, ReleaseCountDateMonthsParamters>> getReleaseCounts() {
        return _releaseCounts;
    }

    /**
     * The setter is named setSeleaseCounts and stores the given map itself, not a copy.
     */
    public void setSeleaseCounts(Map<Integer, Map<Integer, ReleaseCountDateMonthsParamters>> seleaseCounts) {
        this._releaseCounts = seleaseCounts;
    }
}
