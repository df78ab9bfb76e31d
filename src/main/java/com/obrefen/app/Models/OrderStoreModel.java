/*
 * Holds five String values (id, product_name, qty, option_value, sum) behind plain getters and
 * setters; nothing is parsed, checked or defaulted, so an unset field reads as null.
 */
package com.obrefen.app.Models;

public class OrderStoreModel {
    private String id;
    private String product_name;
    /**
     * qty and sum are kept as text, so a caller doing arithmetic must parse them and handle null
     * or non-numeric values itself.
     */
    private String qty;
    private String option_value;
    private String sum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getOption_value() {
        return option_value;
    }

    public void setOption_value(String option_value) {
        this.option_value = option_value;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }
}
