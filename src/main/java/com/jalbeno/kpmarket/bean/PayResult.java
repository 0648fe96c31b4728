/*
 * Splits a raw payment result string into its status, result and memo values; any part not
 * starting with one of those keys is ignored.
 */
package com.jalbeno.kpmarket.bean;

/**
 * 描述：支付宝支付结果，格式 resultStatus={..};result={..};memo={..}<p>
 * resultStatus: 9000 成功, 8000 处理中
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * On null or empty input every field stays null. Values must not contain a semicolon, because
     * the split runs before the braces are read.
     */
    public PayResult(String rawResult) {
        if (rawResult == null || rawResult.length() == 0) {
            return;
        }
        String[] parts = rawResult.split(";");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // resultStatus must be tested before result, because "resultStatus={9000}" also starts
            // with "result" and would otherwise land in the wrong field.
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            } else if (part.startsWith("memo")) {
                memo = getValue(part, "memo");
            }
        }
    }

    /**
     * Takes the text between "key={" and the last closing brace, so "memo={a}b}" yields "a}b".
     * When the prefix is missing or the brace comes too early, it returns null.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        int end = content.lastIndexOf("}");
        if (start < 0 || end < start + prefix.length()) {
            return null;
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
