/*
 * Runs a parsed rule. evaluate builds one root Scope and fills it with every field of the
 * context's input, turning JSON null into Java null, and adds server_data. It then evaluates each
 * body expression in order against that same scope, so a define made by an earlier expression is
 * visible to later ones. It returns the last expression's value, or null when the body is empty.
 */
package com.elravo.sdk.ruleengine;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 解析完成的规则程序：按顺序执行的表达式，结果为最后一个表达式的值
 */
public class Rule {

    private final String name;
    private final String scene;
    private final List<Expression> body;

    Rule(String name, String scene, List<Expression> body) {
        this.name = name;
        this.scene = scene;
        this.body = body;
    }

    /**
     * @param rc         执行上下文，输入的每个字段作为变量
     * @param serverData 服务端下发的数据，以变量 server_data 提供
     */
    public Object evaluate(Context2 rc, JSONObject serverData) {
        Scope scope = new Scope(null);
        if (rc.input != null) {
            Iterator<String> keys = rc.input.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                scope.define(key, RuleEngineSettings.unwrap(rc.input.opt(key)));
            }
        }
        // Defined after the input fields, so an input field named server_data is replaced by the
        // server data.
        scope.define("server_data", serverData);
        Object result = null;
        // Every expression runs even though only the last result is kept; earlier ones matter for
        // their defines.
        for (Expression expression : body) {
            result = expression.evaluate(rc, scope);
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public String getScene() {
        return scene;
    }
}
