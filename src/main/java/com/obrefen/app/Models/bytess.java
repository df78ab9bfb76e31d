/*
 * Pairs a name with a byte array; setBytes keeps the caller's array itself, so later changes to it
 * show through getBytes.
 */
package com.obrefen.app.Models;

public class bytess {
    private String name;
    private byte[] bytes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
