/*
 * Rule comparison and arithmetic over argument expressions. Every operator except equal evaluates
 * all its arguments first and requires numbers, throwing RuntimeException otherwise. equal accepts
 * any values.
 */
package com.elravo.sdk.ruleengine;

import java.util.ArrayList;
import java.util.List;

/**
 * 比较与算术运算
 */
class Operators {

    static Object arithmetic(Context2 rc, Scope scope, List<Expression> arguments, String operator) {
        // The arithmetic itself is delegated to RuleEngineSettings.calculate, which receives the
        // evaluated numbers and the operator.
        return RuleEngineSettings.calculate(numbers(rc, scope, arguments), operator);
    }

    static Object floorDiv(Context2 rc, Scope scope, List<Expression> arguments) {
        List<Number> list = numbers(rc, scope, arguments);
        if (list.size() != 2) {
            throw new RuntimeException("floordiv needs two params");
        }
        Number a = list.get(0);
        Number b = list.get(1);
        // Integer-only inputs use long floor division, so -7 and 2 give -4, not -3 as with /. Any
        // floating input uses a double floor instead, so 7.5 and 2 give 3.0.
        if (isIntegral(a) && isIntegral(b)) {
            return Math.floorDiv(a.longValue(), b.longValue());
        }
        return Math.floor(a.doubleValue() / b.doubleValue());
    }

    static boolean greaterThan(Context2 rc, Scope scope, List<Expression> arguments) {
        List<Number> list = numbers(rc, scope, arguments);
        // Checks for a strictly decreasing chain: 3,2,1 is true and 3,3 is false; fewer than two
        // numbers gives true.
        for (int i = 1; i < list.size(); i++) {
            // Because the comparison is negated, any NaN makes the check fail.
            if (!(list.get(i - 1).doubleValue() > list.get(i).doubleValue())) {
                return false;
            }
        }
        return true;
    }

    static boolean lessThan(Context2 rc, Scope scope, List<Expression> arguments) {
        List<Number> list = numbers(rc, scope, arguments);
        // Checks for a strictly increasing chain, with the same rules as greaterThan.
        for (int i = 1; i < list.size(); i++) {
            if (!(list.get(i - 1).doubleValue() < list.get(i).doubleValue())) {
                return false;
            }
        }
        return true;
    }

    static boolean equal(Context2 rc, Scope scope, List<Expression> arguments) {
        // Every argument is compared with the first: numbers by double value, so 1 and 1.0 count
        // as equal, and other values by equals. An empty argument list fails at this line.
        Object first = arguments.get(0).evaluate(rc, scope);
        for (int i = 1; i < arguments.size(); i++) {
            Object other = arguments.get(i).evaluate(rc, scope);
            if (first instanceof Number && other instanceof Number) {
                if (((Number) first).doubleValue() != ((Number) other).doubleValue()) {
                    return false;
                }
            } else if (first == null ? other != null : !first.equals(other)) {
                return false;
            }
        }
        return true;
    }

    static boolean isIntegral(Number n) {
        // Float, Double and every other Number type count as non-integral.
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    private static List<Number> numbers(Context2 rc, Scope scope, List<Expression> arguments) {
        List<Number> list = new ArrayList<>();
        for (Expression argument : arguments) {
            Object val = argument.evaluate(rc, scope);
            // A null value also fails here and appears in the exception message.
            if (!(val instanceof Number)) {
                throw new RuntimeException("not support type: " + val);
            }
            list.add((Number) val);
        }
        return list;
    }
}
