/*
 * Turns a rule config's JSON array into a Rule by parsing each top-level element into an
 * Expression tree. parseNode recurses. Non-array values become constants. Arrays are dispatched on
 * their leading string to a variable lookup, a define or an if. Any other leading string becomes a
 * NativeFunction call whose remaining elements are its arguments. Each node is built before its
 * children so that it can be passed to them as their father; top-level nodes have a null father.
 */
package com.elravo.sdk.ruleengine;

import com.elravo.sdk.ruleengine.config.RuleConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 把配置中的规则（JSON 数组形式的表达式列表）解析成可执行的 {@link Rule}
 * <p>
 * 表达式形式：数组 ["函数名", 参数...] 为函数调用；["var", "名字"] 取变量；["define", "名字", 表达式] 定义变量；
 * ["if", 条件, 表达式, 表达式] 条件求值；其余 JSON 值为常量
 */
public class RuleParser {

    public static Rule parse(RuleConfig config, JSONArray rule) throws JSONException {
        if (rule == null) {
            // A null rule array is rejected with the scene in the message; an empty array yields a
            // Rule whose evaluate returns null.
            throw new IllegalArgumentException("rule is empty, scene: " + config.scene);
        }
        List<Expression> body = new ArrayList<>();
        for (int i = 0; i < rule.length(); i++) {
            body.add(parseNode(null, rule.get(i)));
        }
        return new Rule(config.name, config.scene, body);
    }

    private static Expression parseNode(Expression father, Object node) throws JSONException {
        if (!(node instanceof JSONArray)) {
            return new Constant(father, RuleEngineSettings.unwrap(node));
        }
        JSONArray array = (JSONArray) node;
        // An empty array or one whose first element is not a string cannot be an expression, so
        // ["a"] is a call but [1, 2] throws.
        if (array.length() == 0 || !(array.get(0) instanceof String)) {
            throw new IllegalArgumentException("expression must start with a name: " + array);
        }
        String name = array.getString(0);
        switch (name) {
            case "var":
                return new Variable(father, array.getString(1));
            case "define": {
                Define define = new Define(father, array.getString(1));
                // The Define node exists first so it can be the father of its value expression. A
                // missing name or value makes getString or get throw JSONException.
                define.value = parseNode(define, array.get(2));
                return define;
            }
            case "if": {
                If ifExpr = new If(father);
                ifExpr.condition = parseNode(ifExpr, array.get(1));
                ifExpr.then = parseNode(ifExpr, array.get(2));
                // The else branch is optional; without it a false condition evaluates to null.
                ifExpr.otherwise = array.length() > 3 ? parseNode(ifExpr, array.get(3)) : null;
                return ifExpr;
            }
            default: {
                List<Expression> arguments = new ArrayList<>();
                NativeFunction function = new NativeFunction(father, name, arguments);
                // Arguments start at index 1 because index 0 is the function name, so ["now"]
                // becomes a call with no arguments.
                for (int i = 1; i < array.length(); i++) {
                    arguments.add(parseNode(function, array.get(i)));
                }
                return function;
            }
        }
    }

    private static class Constant extends Expression {
        private final Object value;

        Constant(Expression father, Object value) {
            super(father);
            this.value = value;
        }

        @Override
        public Object evaluate(Context2 rc, Scope scope) {
            // The value was unwrapped at parse time, so a JSON null constant evaluates to Java
            // null.
            return value;
        }
    }

    private static class Variable extends Expression {
        private final String name;

        Variable(Expression father, String name) {
            super(father);
            this.name = name;
        }

        @Override
        public Object evaluate(Context2 rc, Scope scope) {
            return scope.get(name);
        }
    }

    private static class Define extends Expression {
        private final String name;
        private Expression value;

        Define(Expression father, String name) {
            super(father);
            this.name = name;
        }

        @Override
        public Object evaluate(Context2 rc, Scope scope) {
            Object result = value.evaluate(rc, scope);
            // Writes into the scope it is given, replacing any earlier value of the same name
            // there, and also returns the value.
            scope.define(name, result);
            return result;
        }
    }

    private static class If extends Expression {
        private Expression condition;
        private Expression then;
        private Expression otherwise;

        If(Expression father) {
            super(father);
        }

        @Override
        public Object evaluate(Context2 rc, Scope scope) {
            Object result = condition.evaluate(rc, scope);
            // Only a real Boolean passes; a number, string or null condition throws instead of
            // being treated as truthy.
            if (!(result instanceof Boolean)) {
                throw new RuntimeException("if condition must be bool: " + result);
            }
            if ((Boolean) result) {
                return then.evaluate(rc, scope);
            }
            return otherwise == null ? null : otherwise.evaluate(rc, scope);
        }
    }
}
