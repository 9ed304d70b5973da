/*
 * Lists the access operations, each with a distinct power-of-two code usable as a bit flag.
 */
package com.fenralia.webpf.service;

public enum OperationEnum {
    
    CREATE(1), READ(2), UPDATE(4), DELETE(8);
    
    private int operation;
    
    private OperationEnum(int o) {
        operation = o;
    }
    
    public int getOperation() {
        return operation;
    }

}
