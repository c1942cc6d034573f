package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Which ads of a bidding round won and which lost.
 */
public class BiddingResult {
    /**
     * winAdapters must be an ArrayList, while lossAdapters may be any List; both are null until
     * set.
     */
    public ArrayList<BaseAdnAdapter> winAdapters;
    public List<BaseAdnAdapter> lossAdapters;
}
