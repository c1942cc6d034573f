/*
 * Names the dimensions a block rule can apply to: a single ad, an ADN, everything, or a strategy.
 */
package com.elravo.sdk.business.negative.constant;

/**
 * 负反馈常量
 */
public class NegativeConstant {

    /**
     * 屏蔽规则的维度名
     */
    public static class RuleName {
        public static final String AD = "ad";
        public static final String ADN = "adn";
        public static final String ALL = "all";
        public static final String STRATEGY = "strategy";
    }
}
