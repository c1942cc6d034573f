package com.elravo.sdk.business.fetchad;

/**
 * 取广告阶段的底价过滤，统计侧以此名使用 {@link AdFloorPriceFilter} 的底价统计
 */
public class FetchAdFloorPriceFilter extends AdFloorPriceFilter {
}
