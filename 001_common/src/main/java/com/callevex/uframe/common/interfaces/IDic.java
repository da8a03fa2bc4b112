package com.callevex.uframe.common.interfaces;

/**
 * 枚举字典接口，通过 text() 提供界面显示文本
 */

public interface IDic {

    /**
     *
     * @return 界面显示
     */
    String text();
}
