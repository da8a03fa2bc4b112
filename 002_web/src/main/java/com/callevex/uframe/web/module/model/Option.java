/*
 * Text/value pair with a no-argument constructor for JSON binding and a two-argument one for
 * building options in code.
 */
package com.callevex.uframe.web.module.model;

import java.io.Serializable;

/**
 * 选项，text为显示文本，value为存储的值
 */
public class Option implements Serializable {

    private String text;

    private String value;

    /**
     * fastjson解析uframe-module.json时使用
     */
    public Option() {
    }

    /**
     * Arguments go text first, then value; swapping them would show the stored value as the label.
     */
    public Option(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
