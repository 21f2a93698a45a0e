package com.pelneno.adapter;

/**
 * 横向列表的适配器：我的页面只声明了这个字段，访客列表用的是 VisitorAdapter
 */
public class HorizListAdapter {
}
