package com.fenralia.webpf.license;

/**
 * Number of model files allowed: FREE_LIMIT without a valid licence, NO_LIMIT with one.
 */
public enum LimitCountEnum {
    FREE_LIMIT(5),
    NO_LIMIT(Integer.MAX_VALUE);

    private int limit;

    private LimitCountEnum(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
