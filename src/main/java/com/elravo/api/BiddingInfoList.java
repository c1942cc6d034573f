/*
 * Gathers BiddingInfo entries in the order they are added and freezes them into a list that cannot
 * be changed.
 */
package com.elravo.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BiddingInfoList {

    private final List<BiddingInfo> infos;

    private BiddingInfoList(List<BiddingInfo> infos) {
        // The copy keeps later adds to the Builder out of this list. Changing the returned list
        // throws UnsupportedOperationException.
        this.infos = Collections.unmodifiableList(new ArrayList<>(infos));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<BiddingInfo> getInfos() {
        return infos;
    }

    public static class Builder {
        private final List<BiddingInfo> infos = new ArrayList<>();

        public Builder add(BiddingInfo info) {
            infos.add(info);
            return this;
        }

        public BiddingInfoList build() {
            return new BiddingInfoList(infos);
        }
    }
}
