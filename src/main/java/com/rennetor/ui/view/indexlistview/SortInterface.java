/*
 * Data that carries a sort string, read and set by whatever sorts and groups it.
 */
package com.rennetor.ui.view.indexlistview;

/**
 * 可按拼音排序并按首字母分组的数据
 */
public interface SortInterface {
    String getSortStr();

    void setSortStr(String str);
}
