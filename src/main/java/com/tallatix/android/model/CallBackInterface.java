/*
 * Single-method contract that takes one untyped value and returns one untyped value.
 */
package com.tallatix.android.model;

/**
 * 通用回调：异步请求或对话框把结果交给调用方，返回值由实现方决定（多数返回 null）
 */
public interface CallBackInterface {

    Object callBack(Object obj);
}
