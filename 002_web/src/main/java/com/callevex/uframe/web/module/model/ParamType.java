/*
 * Seven plain constants naming kinds of parameter value, carrying no label or data.
 */
package com.callevex.uframe.web.module.model;

public enum ParamType {
    STRING,
    NUMBER,
    IMAGE,
    BOOLEAN,
    SELECT,
    FILE,
    PASSWORD;
}
