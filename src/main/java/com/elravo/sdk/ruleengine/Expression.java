/*
 * Base rule syntax-tree node: it keeps its parent and evaluates against a context and scope.
 */
package com.elravo.sdk.ruleengine;

/**
 * 规则语法树节点
 */
public abstract class Expression {

    protected final Expression father;

    public Expression(Expression father) {
        this.father = father;
    }

    public abstract Object evaluate(Context2 rc, Scope scope);
}
