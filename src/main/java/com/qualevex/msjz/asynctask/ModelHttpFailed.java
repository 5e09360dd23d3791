package com.qualevex.msjz.asynctask;

/**
 * The "value" of a FAILED reply: the error text shown to the user. Filled by Gson, or set directly
 * when the value is plain text.
 */
public class ModelHttpFailed {
    /**
     * Null when the reply carries no value. Callers check for null before showing it.
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
