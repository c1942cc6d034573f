/*
 * Carries either a value or an error code and message from a rule evaluation.
 */
package com.elravo.sdk.business.ruleengine;

/**
 * 规则引擎评估结果
 */
public class FetchRulerResult {

    private int errorCode;

    private String errorMsg;

    private Object data;

    public void setData(Object data) {
        this.data = data;
    }

    public void setError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        // Success needs both a zero error code and non-null data; a zero code with null data is
        // not a success.
        return errorCode == 0 && data != null;
    }

    public Object getResult() {
        return data;
    }

    public Object getValue() {
        return data;
    }

    public Number getNumber() {
        // Null or non-numeric data reads as the Integer 0.
        return data instanceof Number ? (Number) data : 0;
    }

    public String getResultDesc() {
        if (errorCode != 0) {
            // For example, setError(3, "x") gives "error:3,x", and a null message gives "error:3";
            // without an error, null data prints "null".
            return "error:" + errorCode + (errorMsg != null ? "," + errorMsg : "");
        }
        return String.valueOf(data);
    }
}
