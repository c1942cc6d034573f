/*
 * Reads the rule-engine switches and limits from the server config, using fallback defaults. It
 * also holds the helpers that rule evaluation uses: folding a list of numbers with one operator,
 * replacing {name} placeholders with values from a Scope, and converting JSON values so that
 * JSONObject.NULL becomes Java null.
 */
package com.elravo.sdk.ruleengine;

import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.service.AdContextProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 规则引擎的开关、数据保存参数以及公共计算方法
 */
public class RuleEngineSettings {

    /**
     * Matches a brace pair with at least one character inside and no nested braces; group 1 is the
     * variable name.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");

    /**
     * 本地数据的有效时长（毫秒），默认一天
     */
    public static int getDataExpiredTime() {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int.
        return getInt("rule_data_expired_time", 24 * 60 * 60 * 1000);
    }

    /**
     * 每个文件保存的最多数据条数
     */
    public static int getMaxDataCount() {
        return getInt("rule_data_max_count", 1000);
    }

    public static boolean isExpiredCheckEnabled() {
        return getInt("rule_expired_check_enable", 1) == 1;
    }

    public static boolean isPrepareSplashConfigDirectlyEnabled() {
        return getInt("rule_prepare_splash_config_directly", 0) == 1;
    }

    private static int getInt(String key, int defValue) {
        // Falls back to the default when there is no ad context or it has no server config.
        ConfigStore config = AdContextProvider.getAdContext() == null ? null : AdContextProvider.getAdContext().getServerConfig();
        return config == null ? defValue : config.getIntWithDefault(key, defValue);
    }

    /**
     * 依次对数字做运算；全部是整数且不是除法时结果为 long，否则为 double
     */
    public static Object calculate(List<Number> list, String operator) {
        if (list.isEmpty()) {
            throw new RuntimeException("calculate needs params: " + operator);
        }
        // Division always takes the double path, so ["/", 7, 2] gives 3.5 rather than 3. Any
        // non-integral element also forces doubles: + over [1, 2.5] gives 3.5.
        boolean integral = !"/".equals(operator);
        for (Number n : list) {
            integral &= Operators.isIntegral(n);
        }
        if (integral) {
            // Folds left to right from the first element: - over [10, 3, 2] gives 10 - 3 - 2 = 5.
            // With a single element its long value is returned and the operator is never checked.
            // Long arithmetic wraps on overflow.
            long result = list.get(0).longValue();
            for (int i = 1; i < list.size(); i++) {
                long v = list.get(i).longValue();
                switch (operator) {
                    case "+": result += v; break;
                    case "-": result -= v; break;
                    case "*": result *= v; break;
                    default: throw new RuntimeException("unknown operator: " + operator);
                }
            }
            return result;
        }
        // Same left fold in double; dividing by zero yields Infinity or NaN rather than an
        // exception.
        double result = list.get(0).doubleValue();
        for (int i = 1; i < list.size(); i++) {
            double v = list.get(i).doubleValue();
            switch (operator) {
                case "+": result += v; break;
                case "-": result -= v; break;
                case "*": result *= v; break;
                case "/": result /= v; break;
                default: throw new RuntimeException("unknown operator: " + operator);
            }
        }
        return result;
    }

    /**
     * 用作用域中的变量替换模板里的 {变量名}
     */
    static String format(NativeFunction function, Scope scope, String template) {
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1).trim();
            // quoteReplacement keeps any $ or \ in the value literal. An undefined name makes
            // scope.get throw, and a null value is written as "null". For example, "hi {user}"
            // with user = 3 gives "hi 3".
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(scope.get(name))));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(unwrap(array.opt(i)));
        }
        return list;
    }

    /**
     * Only JSONObject.NULL is changed; every other value, including nested JSON objects and
     * arrays, is returned as is.
     */
    static Object unwrap(Object value) {
        return value == JSONObject.NULL ? null : value;
    }
}
