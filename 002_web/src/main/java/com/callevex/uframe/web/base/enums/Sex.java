/*
 * Sex values M and F, whose text() returns "男性" and "女性"; BaseUser keeps one in its sex field.
 */
package com.callevex.uframe.web.base.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

/**
* @description 性别枚举
*/
@Dic("性别")
public enum Sex implements IDic {

    M("男性"),F("女性");

    private String text;

    Sex(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }

}
