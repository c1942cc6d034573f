/*
 * Computes the cpm and source id to report after a bid, from a winning ad and one other ad. Both
 * builders parse the ads' string cpm values and pick a coefficient from the bracket list of the
 * Bdr config found by source. They truncate the formula result to two decimals, then snap it to a
 * coarse price step unless a floorPrice or same-source rule keeps a raw value, and finally
 * bound-check it against the winning cpm. The loss path may also swap the reported source at
 * random by a configured percentage. Any exception is logged, and whatever has been set on the
 * returned BiddingReportData is kept.
 */
package com.lannevel.union.sdk.bidding;

import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * bidding上报数据 处理工具
 */
public final class BiddingReportHelper {


    /**
     * 根据竞胜与竞败的广告，计算竞败上报的cpm与source
     *
     * @param source 用于获取上报配置的广告位标识
     * @param title  竞胜的广告
     * @param second 竞败的广告
     * @return 上报数据
     */
    public static BiddingReportData buildLossReportData(String source, UnionRewardVideoAd title, UnionRewardVideoAd second) {
        String tag = "UAD_BIDDING_NEW_LOG";
        BiddingReportData data = new BiddingReportData();
        // If either ad is null, an empty BiddingReportData is returned with nothing set.
        if (title == null || second == null) {
            return data;
        }
        try {
            // cpm is held as a string, so a null or non-numeric value throws here; the catch below
            // then returns data with nothing set.
            double successCpm = Double.parseDouble(title.getAdInfo().cpm);
            String successSource = title.getAdInfo().source;

            double failed_cpm = Double.parseDouble(second.getAdInfo().cpm);

            double reportCpm;//上报的cpm
            String reportSource;//上报的广告位id
            reportSource = title.getAdInfo().source;
            //竞胜cpm的上浮系数
            double loss_xs = getLossCoefficient(failed_cpm, source);
            BLogger.d(tag, "新队列bidding，上报cpm的系数=" + loss_xs);
            reportCpm = (loss_xs + 1) * successCpm;
            //第一步计算，要保留两位小数
            BigDecimal b = new BigDecimal(reportCpm);
            double f2 = b.setScale(2, RoundingMode.DOWN).doubleValue();
            reportCpm = f2;
            // floorPrice "2" on the winner keeps the truncated formula value as is.
            if ("2".equals(title.getAdInfo().floorPrice)) {
                //情况2：竞胜的cpm是bidding cpm,按公式处理即可
                BLogger.d("UAD_BIDDING_LOG", "getLossReportCpm 情况2：竞胜的cpm是bidding cpm,按公式处理即可,report_cpm=" + reportCpm + " failed_cpm=" + failed_cpm);
            } else {
                //情况1：竞胜的cpm是瀑布流中的cpm
                BLogger.d("UAD_BIDDING_LOG", "getLossReportCpm 情况1：竞胜的cpm是传统瀑布流中的cpm，sucess_source=" + successSource + " report_cpm=" + reportCpm + " failed_cpm=" + failed_cpm);
                // When the config key equals the winner's source and the loser is not new-queue,
                // the plain winning cpm is reported with no uplift.
                if (source.equals(reportSource) && !second.getAdInfo().isNewQueue) {//source相同，不做处理
                    reportCpm = successCpm;
                    BLogger.d("UAD_BIDDING_LOG", "getLossReportCpm source相同,不做处理");
                } else {
                    // Below 1000 the integer part is snapped down to a multiple of 5: 437.8
                    // becomes 437, whose ones digit 7 gives 435, while 432 gives 430. From 1000 up
                    // it snaps down to hundreds, so 1234.5 becomes 1200.
                    if (reportCpm < 1000) {
                        int report_cpm_int = (int) reportCpm;
                        int lastBit = report_cpm_int % 10;
                        if (lastBit / 5 == 0) {//个位数<5则归为0，>=5则归为5
                            report_cpm_int = (report_cpm_int / 10) * 10;
                        } else {
                            report_cpm_int = (report_cpm_int / 10) * 10 + 5;
                        }
                        reportCpm = report_cpm_int;
                    } else {
                        int report_cpm_int = (int) reportCpm;
                        report_cpm_int = (report_cpm_int / 100) * 100;
                        reportCpm = report_cpm_int;
                    }
                    // Snapping can fall below the winning cpm: winner 432 with coefficient 0 snaps
                    // to 430, so the untruncated b value 432.0 is reported instead.
                    if (reportCpm < successCpm) {//校验一下，最终上报的cpm不能小于竞胜cpm，小于则用第一步未截断的结果
                        reportCpm = b.doubleValue();
                    }
                }
            }
            BLogger.d(second.getAdInfo().isNewQueue ? tag : "UAD_BIDDING_LOG", "bidding的source：" + second.getAdInfo().source + " reportSource：" + reportSource + " 是否是新队列bidding：" + second.getAdInfo().isNewQueue);
            AdSetting.Data.As.Bdr report = AdTool.getAdTool().getAdxManager().getBiddingDataReportSwitch(source);
            // random lies in [0,100), so swe works as a percentage: swe 30 swaps the source on
            // about 30 of every 100 calls. The swap applies only to new-queue losers whose own
            // source equals the winner's.
            double random = Math.random() * 100;
            //按配置比例随机替换上报的source
            if (second.getAdInfo().isNewQueue && reportSource.equals(second.getAdInfo().source) && report != null && report.getSwe() >= random) {
                reportSource = AdTool.getAdTool().getAdxManager().chooseRandSource(reportSource).getId();
                BLogger.d(tag, "新队列bidding，上报source=" + reportSource);
            }
            data.setReportCpm(reportCpm);
            data.setSource(reportSource);
            BLogger.d(second.getAdInfo().isNewQueue ? tag : "UAD_BIDDING_LOG", source + " getLossReportCpm 原始sucess_cpm=" + successCpm + "最终reportCpm=" + reportCpm + " reportSource=" + reportSource);
        } catch (Exception e) {
            // The catch reads second again for its log tag. Both setters run late in the try, so
            // an exception before them returns data with nothing set.
            String message = source + " getLossReportCpm error" + e.getMessage();
            Log.e(second.getAdInfo().isNewQueue ? tag : "UAD_BIDDING_LOG", message);
        }
        return data;
    }

    /**
     * 获取系数
     *
     * @param key1 用于匹配cpm区间的值
     * @param key2 用于获取上报配置的广告位标识
     * @return 匹配区间的系数，没有匹配时为0
     */
    private static double getLossCoefficient(double key1, String key2) {
        // Brackets are tried in list order and the first hit wins; min is inclusive, max is
        // exclusive, and max 0 means no upper bound. With brackets [0,500) and [500, unbounded],
        // cpm 500 matches the second. Missing config, an empty list or no hit gives 0, so the
        // caller reports the bare winning cpm. The value returned is fxs.
        double xs = 0.0;
        AdSetting.Data.As.Bdr report = AdTool.getAdTool().getAdxManager().getBiddingDataReportSwitch(key2);
        if (report != null && report.getBxs() != null && report.getBxs().size() > 0) {
            for (int i = 0; i < report.getBxs().size(); i++) {
                if (report.getBxs().get(i).getMaxcpm() == 0) {//无上限限制
                    if (key1 >= report.getBxs().get(i).getMincpm()) {
                        return report.getBxs().get(i).getFxs();
                    }
                } else {
                    if (key1 >= report.getBxs().get(i).getMincpm() && key1 < report.getBxs().get(i).getMaxcpm()) {
                        return report.getBxs().get(i).getFxs();
                    }
                }
            }
        }
        return xs;
    }

    /**
     * 根据竞胜与第二高的广告，计算竞胜上报的cpm与source
     *
     * @param source 用于获取上报配置的广告位标识
     * @param title  竞胜的广告
     * @param second 第二高的广告
     * @return 上报数据
     */
    public static BiddingReportData buildWinReportData(String source, UnionRewardVideoAd title, UnionRewardVideoAd second) {
        BiddingReportData data = new BiddingReportData();
        // If either ad is null, an empty BiddingReportData is returned.
        if (title == null || second == null) {
            return data;
        }
        try {
            double successCpm = Double.parseDouble(title.getAdInfo().cpm);
            String successSource = title.getAdInfo().source;

            double failed_cpm = Double.parseDouble(second.getAdInfo().cpm);

            double reportCpm;//上报的cpm
            String reportSource;//上报的广告位id
            // Here the reported source is the second ad's source rather than the winner's, and no
            // random swap applies.
            reportSource = second.getAdInfo().source;
            // The weight is matched on the winning cpm.
            double xs = getWinCoefficient(successCpm, source);
            //竞胜=xs*竞胜价格+（1-xs）*竞败价格
            reportCpm = xs * successCpm + (1 - xs) * failed_cpm;
            //第一步计算，要保留两位小数
            BigDecimal b = new BigDecimal(reportCpm);
            double f2 = b.setScale(2, RoundingMode.DOWN).doubleValue();
            reportCpm = f2;
            // This path checks floorPrice "2" on the second ad, not on the winner.
            if ("2".equals(second.getAdInfo().floorPrice)) {
                //情况2：竞败的cpm是bidding cpm,按公式处理即可
                BLogger.d("UAD_BIDDING_LOG", "getWinReportData 情况2：第二高的cpm是bidding cpm,按公式处理即可,report_cpm=" + reportCpm + " failed_cpm=" + failed_cpm);
            } else {
                //情况1：竞胜且第二高广告位是传统瀑布流广告位
                BLogger.d("UAD_BIDDING_LOG", "getWinReportData 情况1：竞胜且第二高广告位是传统瀑布流广告位，sucess_source=" + successSource + " report_cpm=" + reportCpm + " failed_cpm=" + failed_cpm);
                // When the config key equals the second ad's source, the raw second cpm is
                // reported.
                if (source.equals(second.getAdInfo().source)) {//source相同，不做处理
                    reportCpm = failed_cpm;
                    BLogger.d("UAD_BIDDING_LOG", "getWinReportData source相同,不做处理");
                } else {
                    // Same snapping as the loss path: 458.7 becomes 455 and 1875 becomes 1800.
                    if (reportCpm < 1000) {
                        int report_cpm_int = (int) reportCpm;
                        int lastBit = report_cpm_int % 10;
                        if (lastBit / 5 == 0) {//个位数<5则归为0，>=5则归为5
                            report_cpm_int = (report_cpm_int / 10) * 10;
                        } else {
                            report_cpm_int = (report_cpm_int / 10) * 10 + 5;
                        }
                        reportCpm = report_cpm_int;
                    } else {
                        int report_cpm_int = (int) reportCpm;
                        report_cpm_int = (report_cpm_int / 100) * 100;
                        reportCpm = report_cpm_int;
                    }
                    // Unlike the loss path, the fallback here is the raw second cpm rather than
                    // the unsnapped value, and it applies only when the snapped value exceeds the
                    // winning cpm.
                    if (reportCpm > successCpm) {//校验一下，最终上报的cpm不能大于第一高
                        BLogger.d("UAD_BIDDING_LOG", "getWinReportData report_cpm超出边界，不做处理");
                        reportCpm = failed_cpm;
                    }
                }
            }
            data.setReportCpm(reportCpm);
            data.setSource(reportSource);
            BLogger.d("UAD_BIDDING_LOG", source + " getWinReportData 原始failed_cpm=" + failed_cpm + "最终reportCpm=" + reportCpm + " reportSource=" + reportSource);
            return data;
        } catch (Exception e) {
            String message = source + " getWinReportData error" + e.getMessage();
            Log.e("UAD_BIDDING_LOG", message);
        }
        return data;
    }

    /**
     * 根据key1,key2获取系数
     *
     * @param key1 用于匹配cpm区间的值
     * @param key2 用于获取上报配置的广告位标识
     * @return 匹配区间的系数，没有匹配时为0
     */
    private static double getWinCoefficient(double key1, String key2) {
        // Same bracket search as getLossCoefficient, matched here on the winning cpm and returning
        // xs instead of fxs; it gives 0 when nothing matches.
        double xs = 0.0;
        AdSetting.Data.As.Bdr report = AdTool.getAdTool().getAdxManager().getBiddingDataReportSwitch(key2);
        if (report != null && report.getBxs() != null && report.getBxs().size() > 0) {
            for (int i = 0; i < report.getBxs().size(); i++) {
                if (report.getBxs().get(i).getMaxcpm() == 0) {//无上限限制
                    if (key1 >= report.getBxs().get(i).getMincpm()) {
                        return report.getBxs().get(i).getXs();
                    }
                } else {
                    if (key1 >= report.getBxs().get(i).getMincpm() && key1 < report.getBxs().get(i).getMaxcpm()) {
                        return report.getBxs().get(i).getXs();
                    }
                }
            }
        }
        return xs;
    }

}
