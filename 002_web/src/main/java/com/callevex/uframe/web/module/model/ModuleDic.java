/*
 * Dictionary definition with a code, name, description and a list of Option entries. The setters
 * return this for chaining, and addOption appends one text/value pair at a time.
 */
package com.callevex.uframe.web.module.model;

import java.util.ArrayList;
import java.util.List;

public class ModuleDic {
    private String code;

    private String name;

    private String description;

    private List<Option> options = new ArrayList<>();

    /**
     * Appends in call order with no duplicate check, so adding the same value twice yields two
     * options.
     */
    public void addOption(String text, String value) {
        options.add(new Option(text, value));
    }

    public ModuleDic setCode(String code) {
        this.code = code;
        return this;
    }

    public ModuleDic setName(String name) {
        this.name = name;
        return this;
    }

    public ModuleDic setDescription(String description) {
        this.description = description;
        return this;
    }

    public ModuleDic setOptions(List<Option> options) {
        this.options = options;
        return this;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<Option> getOptions() {
        return options;
    }
}
