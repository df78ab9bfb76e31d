/*
 * Holds one size choice as three String fields with plain getters and setters; each is null until
 * set.
 */
package com.obrefen.app.Models;

public class SizeModel {
    private String id;
    private String value;
    /**
     * option_id is kept beside value with no check that the two belong together.
     */
    private String option_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }
}
