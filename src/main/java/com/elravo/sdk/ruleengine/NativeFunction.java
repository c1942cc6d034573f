package com.elravo.sdk.ruleengine;

import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.StringUtil;
import com.alibaba.fastjson.JSON;
import com.elravo.sdk.ruleengine.data.DataSourceManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Native (built-in) functions
 *
 */
class NativeFunction extends Expression {

    /**
     * Argument expressions are evaluated lazily inside each function, so a function decides which
     * arguments are evaluated and in what order.
     */
    private final List<Expression> arguments;
    private final String functionName;

    public NativeFunction(Expression father, String functionName, List<Expression> arguments) {
        super(father);
        this.functionName = functionName;
        this.arguments = arguments;
    }

    /**
     * @param topScope the enclosing scope
     */
    @Override
    public Object evaluate(Context2 rc, Scope topScope) {
        // Each call evaluates its arguments in a fresh Scope whose parent is topScope.
        Scope scope = new Scope(topScope);

        switch (this.functionName) {
            case "eq": return eq(rc, scope);
            case "lt": return lt(rc, scope);
            case "gt": return gt(rc, scope);
            case "ge": return ge(rc, scope);
            case "le": return le(rc, scope);
            case "ne": return ne(rc, scope);
            case "or": return or(rc, scope);
            case "not": return not(rc, scope);
            case "and": return and(rc, scope);

            case "abs": return abs(rc, scope);
            case "join": return join(rc, scope);
            case "list": return list(rc, scope);
            case "log": return log(rc, scope);
            case "min": return min(rc, scope);
            case "max": return max(rc, scope);
            case "mod": return mod(rc, scope);
            case "pow": return pow(rc, scope);
            case "str?": return isStr(rc, scope);
            case "dict?": return isDict(rc, scope);
            case "rand": return random(scope);
            case "sqrt": return sqrt(rc, scope);
            case "strip": return strip(rc, scope);
            case "upper": return upper(rc, scope);
            case "lower": return lower(rc, scope);
            case "ceil": return ceil(rc, scope);
            case "floor": return floor(rc, scope);
            case "round": return round(rc, scope);
            case "replace": return replace2(rc, scope);
            case "split": return split2(rc, scope);
            case "sqlite_query": return sqliteQuery(scope);
            case "number?": return isNumber(rc, scope);
            case "bool?": return isBool(rc, scope);

            case "str_contains": return strContains(rc, scope);
            case "list_contains": return listContains(rc, scope);

            case "sum": return sum(rc, scope);
            case "int": return toInt(rc, scope);
            case "str": return toStr(rc, scope);
            case "nth": return nth(rc, scope);
            case "sub": return sub(rc, scope);
            case "truediv": return truediv(rc, scope);
            case "sdk_query": return sdkQuery(rc, scope);

            // 算术运算
            case "add": return Operators.arithmetic(rc, scope, this.arguments, "+");
            // Floor division is delegated to Operators and does not go through
            // RuleEngineSettings.calculate like truediv.
            case "floordiv": return Operators.floorDiv(rc, scope, this.arguments);
            case "mul" : return Operators.arithmetic(rc, scope, this.arguments, "*");

            case "first": return first(rc, scope);
            case "rest": return rest(rc, scope);
            case "length": return length2(rc, scope);
            case "concat": return concat(rc, scope);
            case "append": return append(rc, scope);
            case "extend": return extend(rc, scope);
            case "float": return toFloat(rc, scope);
            case "empty?": return isEmpty2(rc, scope);
            case "null?": return isNull(rc, scope);
            case "dict": return dict(rc, scope);
            case "get_key": return getKey(rc, scope);
            case "has_key": return hasKey(rc, scope);
            case "f-string": return fString(rc, scope);
            case "hour": return hour();
            case "json_dumps": return jsonDumps(rc, scope);
            case "json_loads": return jsonLoads(rc, scope);
            case "exp": return exp(rc, scope);
            case "sigmoid": return sigmoid(rc, scope);
            case "list?": return isList(rc, scope);
            // Unknown names are only detected when the expression is evaluated.
            default:
                throw new RuntimeException("Unknown native function: " + this.functionName);
        }
    }

    /*
     * Get the absolute value of a numeric argument
     */
    private Object abs(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        // Only these four boxed types are accepted, and the result keeps the input's type. Byte,
        // Short and BigDecimal values are rejected.
        if (val instanceof Integer) {
            return Math.abs((Integer) val);
        } else if (val instanceof Float) {
            return Math.abs((Float) val);
        } else if (val instanceof Long) {
            return Math.abs((Long) val);
        } else if (val instanceof Double) {
            return Math.abs((Double) val);
        } else {
            throw new IllegalArgumentException("not support type: " + this.functionName);
        }
    }

    /**
     * Return the smallest integer value not less than the number,
     * which has a single numeric parameter
     */
    private Object ceil(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        if (val instanceof Number) {
            // If the number is between the integer and long ranges, return the int or the long
            double dVal = Math.ceil(((Number) val).doubleValue());
            // NaN and the infinities fail both range checks, so they come back as a double. Any
            // finite result within the int range is returned as an int, even when the input was a
            // long.
            if (dVal >= Integer.MIN_VALUE && dVal <= Integer.MAX_VALUE) {
                return (int) dVal;
            } else if (dVal >= Long.MIN_VALUE && dVal <= Long.MAX_VALUE) {
                return (long) dVal;
            }
            // If it's outside the int and long ranges, return it as a raw double
            return dVal;
        } else {
            throw new IllegalArgumentException("not support type: " + this.functionName);
        }
    }

    
    /**
     * Accepts a variable number of parameters and returns a map
     */
    private Map<String, Object> dict(Context2 rc, Scope scope) {
        requireArguments();
        // Arguments are key/value pairs, so an odd count is rejected before anything is evaluated.
        if (this.arguments.size() % 2 != 0) {
            throw new RuntimeException("param size must be even: " + this.functionName);
        }
        try {
            Map<String, Object> map = new HashMap<>(4);
            for (int i = 0; i < this.arguments.size(); i += 2) {
                // Keys must evaluate to Strings, otherwise the cast fails and is wrapped below. A
                // repeated key keeps its last value.
                String key = (String) this.arguments.get(i).evaluate(rc, scope);
                Object val = this.arguments.get(i + 1).evaluate(rc, scope);
                map.put(key, val);
            }
            return map;
        } catch (Throwable e) {
            throw new RuntimeException("handle dict error: " + this.functionName, e);
        }
    }

    /**
     * Accepts one or two parameters that can calculate the logarithm of the number of arguments of the specified underlying value
     */
    private double log(Context2 rc, Scope scope) {
        requireArguments();
        Object number = this.arguments.get(0).evaluate(rc, scope);
        requireType(number, Number.class);

        Object base = null;
        // requireType rejects null, so base is null exactly when only one argument is given.
        if (this.arguments.size() > 1) {
            base = this.arguments.get(1).evaluate(rc, scope);
            requireType(base, Number.class);
        }
        if (base == null) {
            return Math.log(((Number) number).doubleValue());
        } else {
            // Change of base: log(8, 2) is ln 8 / ln 2, which is 3.0 up to rounding. A base of 1
            // divides by zero, and non-positive inputs give NaN or -Infinity rather than an error.
            return Math.log(((Number) number).doubleValue()) / Math.log(((Number) base).doubleValue());
        }
    }
 
    /**
     * Rounds the value to the largest integer less than or equal to the value, which has and only has one numeric parameter
     */
    private Object floor(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        if (val instanceof Number) {
            // If the number is between the integer and long ranges, return the int or the long
            double dVal = Math.floor(((Number) val).doubleValue());
            // Same narrowing as ceil. floor(-2.5) gives the int -3, and NaN stays a double.
            if (dVal >= Integer.MIN_VALUE && dVal <= Integer.MAX_VALUE) {
                return (int) dVal;
            } else if (dVal >= Long.MIN_VALUE && dVal <= Long.MAX_VALUE) {
                return (long) dVal;
            }
            // If it's outside the int and long ranges, return it as a raw double
            return dVal;
        } else {
            throw new IllegalArgumentException("not support type: " + this.functionName);
        }
    }

    /**
     * Return the length of a list or string
     */
    private int length2(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        if (val instanceof String) {
            return ((String) val).length();
        }
        if (val instanceof List) {
            return ((List<?>) val).size();
        }
        if (val instanceof JSONArray) {
            return ((JSONArray) val).length();
        }
        throw new RuntimeException("not support type: " + this.functionName);
    }

    /**
     * Return the first element of the parameter
     */
    private Object first(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        if (val instanceof List<?>) {
            List<?> list = (List<?>) val;
            if (list.isEmpty()) {
                throw new RuntimeException("handle first error, list is empty");
            }
            return list.get(0);
        }
        if (val instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) val;
            if (jsonArray.length() == 0) {
                throw new RuntimeException("handle first error, list is empty");
            }
            try {
                return jsonArray.get(0);
            } catch (Throwable e) {
                throw new RuntimeException("handle first error", e);
            }
        }
        throw new RuntimeException("not support type: " + this.functionName);
    }

    /**
     * Returns the rest of the parameter
     */
    private Object rest(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        // Every failure in this block, including the unsupported-type error, is rethrown as
        // "handle rest error".
        try {
            List<Object> list;
            if (val instanceof JSONArray) {
                list = RuleEngineSettings.toList((JSONArray) val);
                if (list == null) {
                    throw new RuntimeException("handle rest error, convert json array to list error");
                }
            } else if (val instanceof List) {
                // Copy so the original list is left untouched
                list = new ArrayList<>((List<?>) val);
            } else {
                throw new RuntimeException("not support type: " + this.functionName);
            }
            if (list.isEmpty()) {
                // An empty input returns an immutable empty list rather than failing like first
                // does.
                return Collections.emptyList();
            }
            list.remove(0);
            return list;
        } catch (Throwable e) {
            throw new RuntimeException("handle rest error", e);
        }
    }

    /**
     * Rounds a numeric parameter and specifies the number of decimal places to retain, with default 0 decimal places;
     * Note: Returns a numeric type, which is different from Java's special handling of round
     */
    private Object round(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        int prec = 0;
        if (this.arguments.size() > 1) {
            Object precVal = this.arguments.get(1).evaluate(rc, scope);
            // The precision must be exactly an Integer. A Long or Double precision is rejected.
            requireType(precVal, Integer.class);
            prec = (int) precVal;
        }
        requireType(val, Number.class);
        // When prec is 0, return as an integer, otherwise return as a decimal
        if (prec == 0) {
            // With no precision this returns a long, not an int. Math.round rounds half toward
            // positive infinity, so round(2.5) is 3 and round(-2.5) is -2.
            return Math.round(((Number) val).doubleValue());
        } else {
            // BigDecimal.valueOf goes through the double's shortest decimal string, so
            // round(2.675, 2) gives 2.68 with HALF_UP. A negative precision rounds to tens and
            // beyond: round(1234.5, -1) gives 1230.0.
            return BigDecimal.valueOf(((Number) val).doubleValue()).setScale(prec, RoundingMode.HALF_UP).doubleValue();
        }
    }

    /**
     * Returns the square root of the given numeric argument
     */
    private double sqrt(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        if (!(val instanceof Number)) {
            throw new IllegalArgumentException("not support type: " + this.functionName);
        }
        // Negative input returns NaN rather than throwing.
        return Math.sqrt(((Number) val).doubleValue());
    }

    /**
     * Merge one or more string parameters
     */
    private String concat(Context2 rc, Scope scope) {
        requireArguments();
        List<String> list = new ArrayList<>();
        for (Expression param : this.arguments) {
            Object val = param.evaluate(rc, scope);
            // Any value is accepted. A null argument contributes the text "null".
            list.add(String.valueOf(val));
        }
        return String.join("", list);
    }

    /**
     * Returns a list of one or more parameters, as long as all parameters are returned as a list
     */
    private List<Object> list(Context2 rc, Scope scope) {
        List<Object> list = new ArrayList<>();
        // Unlike most functions, list takes zero arguments and returns an empty list.
        if (CollectionUtil.isEmpty(this.arguments)) {
            return list;
        }
        for (Expression param : this.arguments) {
            Object val = param.evaluate(rc, scope);
            list.add(val);
        }
        return list;
    }

    /**
     * Return the larger numeric value of the specified list or multiple parameters, the list can be a json_array
     */
    private Object max(Context2 rc, Scope scope) {
        requireArguments();
        // With several arguments they are gathered into a list. A single argument must itself be a
        // list or a JSONArray, so max(5) is rejected. An empty list returns null.
        Object val = this.arguments.size() > 1 ? list(rc, scope) : this.arguments.get(0).evaluate(rc, scope);
        Object max = null;
        if (val instanceof List<?>) {
            List<Object> list = new ArrayList<>((List<?>) val);
            for (Object obj : list) {
                requireType(obj, Number.class);
                // The strict comparison keeps the first of equal values. The original Number
                // object is returned unconverted. Comparison goes through double, so longs beyond
                // 2^53 may compare as equal.
                if (max == null || ((Number) max).doubleValue() < ((Number) obj).doubleValue()) {
                    max = obj;
                }
            }
            return max;
        }
        if (val instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) val;
            try {
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    Object obj = jsonArray.get(i);
                    requireType(obj, Number.class);
                    if (max == null || ((Number) max).doubleValue() < ((Number) obj).doubleValue()) {
                        max = obj;
                    }
                }
                return max;
            } catch (Throwable e) {
                throw new RuntimeException("handle max error", e);
            }
        }
        throw new RuntimeException("not support type: " + this.functionName);
    }

    /**
     * Return the smaller numeric value of the specified list or multiple parameters, the list can be a json_array
     */
    private Object min(Context2 rc, Scope scope) {
        requireArguments();
        // Same argument rules as max: several arguments form the list, a single one must be a
        // list, and an empty list yields null.
        Object val = this.arguments.size() > 1 ? list(rc, scope) : this.arguments.get(0).evaluate(rc, scope);
        Object min = null;
        if (val instanceof List<?>) {
            List<Object> list = new ArrayList<>((List<?>) val);
            for (Object obj : list) {
                requireType(obj, Number.class);
                // Strict comparison keeps the first of equal minima, and the original Number is
                // returned.
                if (min == null || ((Number) min).doubleValue() > ((Number) obj).doubleValue()) {
                    min = obj;
                }
            }
            return min;
        }
        if (val instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) val;
            try {
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    Object obj = jsonArray.get(i);
                    requireType(obj, Number.class);
                    if (min == null || ((Number) min).doubleValue() > ((Number) obj).doubleValue()) {
                        min = obj;
                    }
                }
                return min;
            } catch (Throwable e) {
                throw new RuntimeException("handle min error", e);
            }
        }
        throw new RuntimeException("not support type: " + this.functionName);
    }

    /**
     * Remainder of the first numeric argument divided by the second
     */
    private Object mod(Context2 rc, Scope scope) {
        requireArguments();
        Object val1 = this.arguments.get(0).evaluate(rc, scope);
        Object val2 = this.arguments.get(1).evaluate(rc, scope);
        if (!(val1 instanceof Number) || !(val2 instanceof Number)) {
            throw new RuntimeException("not support type: " + this.functionName);
        }
        Number num1 = (Number) val1;
        Number num2 = (Number) val2;
        // Only operands of the same boxed type keep that type. Mixed types such as an Integer and
        // a Long fall through to double, so mod(7, 3L) is 1.0. The sign follows the dividend in
        // every branch: mod(-7, 3) is -1.
        if (num1 instanceof Integer && num2 instanceof Integer) {
            // An integer divisor of zero throws ArithmeticException here. The floating-point
            // branches give NaN instead.
            return num1.intValue() % num2.intValue();
        }
        if (num1 instanceof Long && num2 instanceof Long) {
            return num1.longValue() % num2.longValue();
        }
        if (num1 instanceof Float && num2 instanceof Float) {
            return num1.floatValue() % num2.floatValue();
        }
        if (num1 instanceof Double && num2 instanceof Double) {
            return num1.doubleValue() % num2.doubleValue();
        }
        // byte and short operands are promoted to int by the % operator, so an Integer is
        // returned.
        if (num1 instanceof Byte && num2 instanceof Byte) {
            return num1.byteValue() % num2.byteValue();
        }
        if (num1 instanceof Short && num2 instanceof Short) {
            return num1.shortValue() % num2.shortValue();
        }
        return num1.doubleValue() % num2.doubleValue();
    }

    /**
     * Computes a numeric argument to the power of another numeric argument
     */
    private double pow(Context2 rc, Scope scope) {
        requireArguments();
        Object val1 = this.arguments.get(0).evaluate(rc, scope);
        Object val2 = this.arguments.get(1).evaluate(rc, scope);
        if (!(val1 instanceof Number) || !(val2 instanceof Number)) {
            throw new RuntimeException("not support type: " + this.functionName);
        }
        // Always returns a double, even for integer operands: pow(2, 3) is 8.0.
        return Math.pow(((Number) val1).doubleValue(), ((Number) val2).doubleValue());
    }

    /**
     * whether the parameter is empty
     */
    private boolean isEmpty2(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        // Only strings, lists and JSONArrays are accepted. A null or a map is rejected.
        if (val instanceof String) {
            return ((String) val).isEmpty();
        }
        if (val instanceof List<?>) {
            return ((List<?>) val).isEmpty();
        }
        if (val instanceof JSONArray) {
            return ((JSONArray) val).length() == 0;
        }
        throw new RuntimeException("not support type: " + this.functionName);
    }

    /**
     * Determines whether the parameter is a list
     */
    private boolean isList(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        // Both Java lists and org.json arrays count as lists.
        return val instanceof List || val instanceof JSONArray;
    }

    /**
     * Determines whether the parameter is a string
     */
    private boolean isStr(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        return val instanceof String;
    }

    /**
     * Determines if a parameter is a number
     */
    private boolean isNumber(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        return val instanceof Number;
    }

    /**
     * Determines whether the parameter is a Boolean type
     */
    private boolean isBool(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        return val instanceof Boolean;
    }

    /**
     * Determine whether the parameter is empty
     */
    private boolean isNull(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        // The empty string counts as null here, and so does a real null.
        if (val instanceof String) {
            return ((String) val).isEmpty();
        }
        return val == null;
    }

    /**
     * Determines whether the parameter is a dictionary (predicate)
     */
    private boolean isDict(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        // Both org.json objects and Java maps count as dictionaries.
        return val instanceof JSONObject || val instanceof Map;
    }

    /**
     * Returns a random number in [0.0, 1.0)
     */
    private double random(Scope scope) {
        // Needs no arguments, and any that are given are ignored.
        return Math.random();
    }

    /**
     * Retrieves the first argument and removes the leading and trailing characters that exist in the second argument,
     * or surrounding whitespace when no second argument is given
     */
    private String strip(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        if (!(val instanceof String)) {
            throw new RuntimeException("not support type: " + this.functionName);
        }
        String oriStr = (String) val;
        if (StringUtil.isEmpty(oriStr)) {
            return oriStr;
        }
        String charactersToBeRemoved = "";
        if (this.arguments.size() > 1) {
            Object removed = this.arguments.get(1).evaluate(rc, scope);
            if (removed instanceof String) {
                charactersToBeRemoved = (String) removed;
            }
        }
        // No characters given, strip whitespace
        if (StringUtil.isEmpty(charactersToBeRemoved)) {
            return oriStr.trim();
        }
        // Remove the left half first
        String startString = "";
        // Collects the leading run of characters that appear in the strip set. With the set "xy",
        // "xxabcyx" yields the prefix "xx".
        for (char c : oriStr.toCharArray()) {
            if (charactersToBeRemoved.indexOf(c) == -1) {
                break;
            }
            startString += c;
        }
        // Remove the right side again
        String endString = "";
        String removeStartStr = oriStr.substring(startString.length());
        // Walks back from the last character of the already left-stripped text and stops at the
        // first character not in the strip set.
        for (int i = removeStartStr.length() - 1; i > 0; i--) {
            char c = removeStartStr.charAt(i);
            if (charactersToBeRemoved.indexOf(c) == -1) {
                break;
            }
            endString = c + endString;
        }

        // Cuts off the collected right-hand run, so "abcyx" with the set "xy" becomes "abc".
        return removeStartStr.substring(0, removeStartStr.length() - endString.length());
    }

    /**
     * Converts the string to uppercase
     */
    private String upper(Context2 rc, Scope scope) {
        requireArguments();
        Object nodeValue = this.arguments.get(0).evaluate(rc, scope);
        if (!(nodeValue instanceof String)) {
            throw new RuntimeException("not support type: " + this.functionName);
        }
        return ((String) nodeValue).toUpperCase();
    }

    /**
     * Converts the word to lowercase
     */
    private String lower(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        if (!(val instanceof String)) {
            throw new RuntimeException("not support type: " + this.functionName);
        }
        return ((String) val).toLowerCase();
    }

    /**
     * Merge the items in the list with the last argument as a concatenation symbol
     */
    private String join(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        // The separator is the last argument, and arguments between the first and last are never
        // evaluated. With a single argument the list itself becomes the separator and is rejected
        // as not a String.
        Object joinStyle = this.arguments.get(this.arguments.size() - 1).evaluate(rc, scope);
        if (!(joinStyle instanceof String)) {
            throw new RuntimeException("not support type: " + this.functionName);
        }
        List<String> toBeJoin = new ArrayList<>();
        String connector = (String) joinStyle;
        if (val instanceof List<?>) {
            List<?> list = (List<?>) val;
            for (Object object : list) {
                // Every element must be a String. Numbers and nulls are rejected rather than
                // converted.
                requireType(object, String.class);
                toBeJoin.add((String) object);
            }
        } else if (val instanceof JSONArray) {
            try {
                JSONArray jsonArray = (JSONArray) val;
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    Object object = jsonArray.get(i);
                    requireType(object, String.class);
                    toBeJoin.add((String) object);
                }
            } catch (Throwable e) {
                throw new RuntimeException("not support type: " + this.functionName);
            }
        } else {
            throw new RuntimeException("not support type: " + this.functionName);
        }
        return String.join(connector, toBeJoin);
    }

    /**
     * Replace the content of the second argument in the first argument with the content of the third argument
     */
    private String replace2(Context2 rc, Scope scope) {
        requireArguments();
        Object stringValue = this.arguments.get(0).evaluate(rc, scope);
        Object subText = this.arguments.get(1).evaluate(rc, scope);
        Object newText = this.arguments.get(2).evaluate(rc, scope);
        if (!(stringValue instanceof String) || !(subText instanceof String) || !(newText instanceof String)) {
            throw new RuntimeException("not support type: " + this.functionName);
        }
        // Replaces every literal occurrence, not a regular expression.
        return ((String) stringValue).replace((String) subText, (String) newText);
    }

    /**
     * Using the second parameter as the cutter, split the first parameter into a list
     */
    private List<String> split2(Context2 rc, Scope scope) {
        requireArguments();
        Object stringValue = this.arguments.get(0).evaluate(rc, scope);
        Object splitExpression = this.arguments.get(1).evaluate(rc, scope);
        if (!(stringValue instanceof String) || !(splitExpression instanceof String)) {
            throw new RuntimeException("not support type: " + this.functionName);
        }
        // Pattern.quote makes the separator literal, so split("a.b", ".") gives [a, b].
        // String.split drops trailing empty strings, so "a,b,," gives [a, b]. The returned list is
        // fixed-size.
        return Arrays.asList(((String)stringValue).split(Pattern.quote((String)splitExpression)));
    }

    private Object sqliteQuery(Scope scope) {
        throw new RuntimeException("not support method: " + this.functionName);
    }

    /**
     * Add parameters to the end of the list and return a new list
     */
    private List<Object> append(Context2 rc, Scope scope) {
        requireArguments();
        List<Object> result = new ArrayList<>();
        int idx = 0;
        for (Expression node : this.arguments) {
            Object nodeValue = node.evaluate(rc, scope);
            // The first argument must be the list that needs to be modified
            if (idx == 0 && (!(nodeValue instanceof JSONArray) && !(nodeValue instanceof List))) {
                throw new RuntimeException("not support type: " + this.functionName);
            }
            if (nodeValue instanceof JSONArray) {
                try {
                    result.addAll(RuleEngineSettings.toList((JSONArray) nodeValue));
                } catch (Throwable e) {
                    throw new RuntimeException("handle append error: " + this.functionName, e);
                }
            } else if (nodeValue instanceof List) {
                result.addAll((List<?>) nodeValue);
            } else {
                result.add(nodeValue);
            }
            idx++;
        }
        return result;
    }

    /**
     * Add multiple parameters to the end of the list and return a new list;
     * Note: null parameters are not added
     */
    private List<Object> extend(Context2 rc, Scope scope) {
        requireArguments();
        List<Object> result = new ArrayList<>();
        for (Expression node : this.arguments) {
            Object nodeValue = node.evaluate(rc, scope);
            // A null is skipped at any position, including the first, so extend(null, [1]) is [1].
            // Any other non-list value is rejected.
            if (nodeValue == null) {
                // Ignore empty values and do not extend them
                continue;
            }
            if (nodeValue instanceof JSONArray) {
                try {
                    result.addAll(RuleEngineSettings.toList((JSONArray) nodeValue));
                } catch (Throwable e) {
                    throw new RuntimeException("handle extend error: " + this.functionName, e);
                }
            } else if (nodeValue instanceof List) {
                result.addAll((List<?>) nodeValue);
            } else {
                throw new RuntimeException("not support type: " + this.functionName);
            }
        }
        return result;
    }

    /**
     * Returns Math.E to the power of the given double value
     */
    private double exp(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        if (!(val instanceof Number)) {
            throw new RuntimeException("not support type: " + this.functionName);
        }
        return Math.exp(((Number) val).doubleValue());
    }

    /**
     * Determines if the key of the second parameter exists in the map of the first parameter
     */
    private boolean hasKey(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        if (val instanceof JSONObject) {
            // A JSONObject is looked up by the key's string form. A Map is looked up by the key
            // object itself, so an Integer key does not find a String key "1".
            return ((JSONObject) val).has(String.valueOf(this.arguments.get(1).evaluate(rc, scope)));
        } else if (val instanceof Map) {
            return ((Map<?, ?>) val).containsKey(this.arguments.get(1).evaluate(rc, scope));
        }
        throw new RuntimeException("not support type: " + this.functionName);
    }

    /**
     * Retrieves the value of the second argument from the map of the first argument
     */
    private Object getKey(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        if (val instanceof JSONObject) {
            // opt returns null for a missing key instead of throwing.
            return ((JSONObject) val).opt(String.valueOf(this.arguments.get(1).evaluate(rc, scope)));
        } else if (val instanceof Map) {
            // The Map lookup uses the key object as evaluated, with no conversion to a string.
            return ((Map<?, ?>) val).get(this.arguments.get(1).evaluate(rc, scope));
        }
        throw new RuntimeException("not support type: " + this.functionName);
    }

    /**
     * Accepts a list, can be a json_array, sums the items in the list
     */
    private Object sum(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        List<Number> list = new ArrayList<>();
        if (val instanceof JSONArray) {
            try {
                for (int i = 0, len = ((JSONArray) val).length(); i < len; i++) {
                    Object obj = ((JSONArray) val).get(i);
                    requireType(obj, Number.class);
                    list.add((Number) obj);
                }
            } catch (Throwable e) {
                throw new RuntimeException("handle sum error: " + this.functionName, e);
            }
        } else if (val instanceof List<?>) {
            List<?> tempList = (List<?>) val;
            for (int i = 0, len = tempList.size(); i < len; i++) {
                Object object = tempList.get(i);
                requireType(object, Number.class);
                list.add((Number) object);
            }
        } else {
            throw new RuntimeException("not support type: " + this.functionName);
        }
        // Every element must be a Number before the list is handed to calculate.
        return RuleEngineSettings.calculate(list, "+");
    }

    /**
     * Converts other data types to string types, such as JSONObject and JSONArray
     */
    private String jsonDumps(Context2 rc, Scope scope) {
        Object val = this.arguments.get(0).evaluate(rc, scope);
        if (val == null) {
            // Null becomes the empty string, not the text "null". Other values are serialised with
            // fastjson, while json_loads parses with org.json.
            return "";
        }
        return JSON.toJSONString(val);
    }

    /**
     * String to JSON object
     */
    private Object jsonLoads(Context2 rc, Scope scope) {
        Object val = this.arguments.get(0).evaluate(rc, scope);
        if (val == null) {
            // A null input yields an empty JSONObject rather than an error.
            return new JSONObject();
        }
        if (!(val instanceof String)) {
            throw new RuntimeException("not support type: " + this.functionName);
        }
        try {
            // Only the first character is checked. Text with leading whitespace before a bracket
            // is parsed as an object and fails.
            if (((String)val).startsWith("[")) {
                return new JSONArray(((String)val));
            } else {
                return new JSONObject(((String) val));
            }
        } catch (Throwable e) {
            throw new RuntimeException("parse to jsonObject error: " + this.functionName, e);
        }
    }

    /**
     * Returns the NTH argument in the list, where the index starts from 0
     */
    private Object nth(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        Object indexObject = this.arguments.get(1).evaluate(rc, scope);
        // The index must be an Integer, and negative indexes are out of range rather than counted
        // from the end.
        requireType(indexObject, Integer.class);
        int index = (int) indexObject;
        if (val instanceof List<?>) {
            List<?> list = (List<?>) val;
            if (index >= 0 && index < list.size()) {
                return list.get(index);
            } else {
                throw new RuntimeException("index out of range: " + this.functionName);
            }
        } else if (val instanceof JSONArray) {
            // The out-of-range exception raised inside this try is caught and rethrown as a
            // "handle nth error" with it as the cause.
            try {
                JSONArray jsonArray = (JSONArray) val;
                if (index >= 0 && index < jsonArray.length()) {
                    return jsonArray.get(index);
                } else {
                    throw new RuntimeException("index out of range: " + this.functionName);
                }
            } catch (Throwable e) {
                throw new RuntimeException("handle nth error: " + this.functionName, e);
            }
        } else {
            throw new RuntimeException("not support type: " + this.functionName);
        }
    }

    private int hour() {
        // Uses the default time zone, giving 0 to 23.
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Determines if the first parameter contains the second parameter
     */
    private boolean strContains(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        // Both values must be Strings, and the check is case-sensitive.
        Object compareVal = this.arguments.get(1).evaluate(rc, scope);
        requireType(val, String.class);
        requireType(compareVal, String.class);
        return ((String) val).contains((String) compareVal);
    }

    /**
     * Returns true when the first list parameter contains the second parameter
     */
    private boolean listContains(Context2 rc, Scope scope) {
        requireArguments();
        // The needle (second argument) is evaluated before the container. Keep this order if
        // argument evaluation has side effects.
        Object obj = this.arguments.get(1).evaluate(rc, scope);
        Object container = this.arguments.get(0).evaluate(rc, scope);
        if (container instanceof List<?>) {
            // List.contains uses equals, so an Integer 1 does not match a Long 1.
            return ((List<?>) container).contains(obj);
        }
        if (container instanceof JSONArray) {
            try {
                JSONArray jsonArray = (JSONArray) container;
                if (obj == null) {
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        if (jsonArray.get(i) == null) {
                            return true;
                        }
                    }
                } else {
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        if (obj.equals(jsonArray.get(i))) {
                            return true;
                        }
                    }
                }
                return false;
            } catch (Throwable e) {
                throw new RuntimeException("handle list contains error: " + this.functionName, e);
            }
        } else {
            throw new RuntimeException("not support type: " + this.functionName);
        }
    }

    /**
     * Calculates the Sigmoid activation function for a given number parameter
     */
    private double sigmoid(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        requireType(val, Number.class);
        // sigmoid(0) is 0.5. For very negative inputs exp overflows to Infinity and the result is
        // 0.0 rather than an error.
        return 1 / (Math.exp(-(((Number) val).doubleValue())) + 1);
    }

    /**
     * Returns a value of type Int of a string or numeric type object
     */
    private int toInt(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        if (val instanceof Number) {
            // intValue truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3. Longs outside
            // the int range wrap.
            return ((Number) val).intValue();
        } else if (val instanceof String) {
            // Only plain integer text parses. "3.5" throws NumberFormatException.
            return Integer.parseInt((String) val);
        } else {
            throw new RuntimeException("not support type: " + this.functionName);
        }
    }

    /**
     * Returns the Float value of a string or numeric type object
     */
    private float toFloat(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        if (val instanceof Number) {
            // The result is narrowed to float, so doubles lose precision.
            return ((Number) val).floatValue();
        } else if (val instanceof String) {
            return Float.parseFloat(((String) val));
        } else {
            throw new RuntimeException("not support type: " + this.functionName);
        }
    }

    /**
     * Returns the String value of a string or numeric type object
     */
    private String toStr(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        // Booleans, lists and null are rejected rather than stringified.
        if (val instanceof Number) {
            return String.valueOf(val);
        } else if (val instanceof String) {
            return (String) val;
        } else {
            throw new RuntimeException("not support type: " + this.functionName);
        }
    }

    /**
     * Subtracts the second numeric argument from the first numeric argument
     */
    private Object sub(Context2 rc, Scope scope) {
        requireArguments();
        List<Number> list = new ArrayList<>();
        Object firstVal = this.arguments.get(0).evaluate(rc, scope);
        Object secondVal = this.arguments.get(1).evaluate(rc, scope);
        requireType(firstVal, Number.class);
        requireType(secondVal, Number.class);
        list.add((Number) firstVal);
        list.add((Number) secondVal);
        // Only the first two arguments are used, and the result type is decided by
        // RuleEngineSettings.calculate.
        return RuleEngineSettings.calculate(list, "-");
    }

    /**
     * Divide the first numeric argument by the second
     */
    private Object truediv(Context2 rc, Scope scope) {
        requireArguments();
        List<Number> list = new ArrayList<Number>();
        Object firstVal = this.arguments.get(0).evaluate(rc, scope);
        Object secondVal = this.arguments.get(1).evaluate(rc, scope);
        requireType(firstVal, Number.class);
        requireType(secondVal, Number.class);
        list.add((Number) firstVal);
        list.add((Number) secondVal);
        // Only the first two arguments are used, and the division rules are those of
        // RuleEngineSettings.calculate.
        return RuleEngineSettings.calculate(list, "/");
    }

    /**
     * Looks up a named data source with parameters built from the second argument.
     */
    private Object sdkQuery(Context2 rc, Scope scope) {
        requireArguments();
        Object dataName = this.arguments.get(0).evaluate(rc, scope);
        requireType(dataName, String.class);
        String dataNameStr = (String) dataName;
        Object dataKeyStr = this.arguments.get(1).evaluate(rc, scope);
        requireType(dataKeyStr, String.class);
        String dataKeyValue = (String) dataKeyStr;
        String dataKey = dataKeyValue;
        // The second argument uses the "key=value,key=value" form parsed by parseKeyValues.
        JSONObject queryParams = parseKeyValues(this.functionName, dataKey);
        return DataSourceManager.getInstance().query(rc, dataNameStr, queryParams, 0);
    }

    /**
     * Parses "key=value" pairs separated by commas into a JSONObject
     */
    private static JSONObject parseKeyValues(String functionName, String content) {
        JSONObject jsonObjectParams = new JSONObject();
        try {
            String[]  keyValues = content.split(",");
            for (String keyValue : keyValues) {
                String[] kv = keyValue.split("=");
                jsonObjectParams.put(kv[0], kv[1]);
            }
        } catch (Throwable throwable) {
            throw new RuntimeException("convert to JSONObject error: " + functionName + " , content: " + content);
        }
        return jsonObjectParams;
    }
 
    /**
     * Comparison methods for two or more arguments that determine which value is greater than which value in order
     */ 
    private boolean gt(Context2 rc, Scope scope) {
        requireArguments();
        // Comparison semantics for two or more arguments are defined by Operators.
        return Operators.greaterThan(rc, scope, this.arguments);
    }

    private boolean lt(Context2 rc, Scope scope) {
        requireArguments();
        return Operators.lessThan(rc, scope, this.arguments);
    }

    private boolean eq(Context2 rc, Scope scope) {
        requireArguments();
        return Operators.equal(rc, scope, this.arguments);
    }

    private boolean ne(Context2 rc, Scope scope) {
        requireArguments();
        // ne is the exact negation of eq over the same arguments.
        return !Operators.equal(rc, scope, this.arguments);
    }

    private boolean ge(Context2 rc, Scope scope) {
        requireArguments();
        // ge is computed as the negation of lessThan over the same argument list, and le as the
        // negation of greaterThan.
        return !Operators.lessThan(rc, scope, this.arguments);
    }

    private boolean le(Context2 rc, Scope scope) {
        requireArguments();
        return !Operators.greaterThan(rc, scope, this.arguments);
    }

    /**
     * All boolean arguments must be true for the return to be true
     */
    private boolean and(Context2 rc, Scope scope) {
        requireArguments();
        for (Expression param : this.arguments) {
            Object res = param.evaluate(rc, scope);
            // Every argument reached must be a Boolean. null and numbers are rejected.
            requireType(res, Boolean.class);
            // Any one of the parameters is false, return false
            if (!((boolean) res)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Logical "or" of the boolean arguments: if any of them is true, true is returned.
     */
    private boolean or(Context2 rc, Scope scope) {
        requireArguments();
        for (Expression param : this.arguments) {
            Object res = param.evaluate(rc, scope);
            requireType(res, Boolean.class);
            // Any one of the parameters is true, return true
            if ((boolean) res) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the Boolean value opposite to the Boolean restraints passed in
     */
    private boolean not(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        requireType(val, Boolean.class);
        return !((boolean) val);
    }

    /**
     * The first parameter is a string template, formatted against the current scope
     */
    private String fString(Context2 rc, Scope scope) {
        requireArguments();
        Object val = this.arguments.get(0).evaluate(rc, scope);
        requireType(val, String.class);

        String template = (String) val;
        // An empty template is returned as is without being formatted.
        if (StringUtil.isEmpty(template)) {
            return template;
        }

        // Formatting is resolved against the call's own scope.
        return RuleEngineSettings.format(this, scope, template);
    }

    /*
     * Check that the function takes at least one argument
     */
    private void requireArguments() {
        // Only checks that there is at least one argument. Functions that read a second or third
        // argument throw IndexOutOfBoundsException when it is absent.
        if (CollectionUtil.isEmpty(this.arguments)) {
            throw new RuntimeException("must have param: " + this.functionName);
        }
    }

    /**
     * Check parameter type, not be the type throwing an exception
     */
    private void requireType(Object obj, Class<?> type) {
        // Class.isInstance is false for null, so a null argument never passes a type check.
        if (!type.isInstance(obj)) {
            throw new RuntimeException("not support type: " + this.functionName);
        }
    }

}
