package com.dalvanix.common.base.adapter;

/**
 * Item click callback; returning true consumes the click.
 */
public interface OnItemClickListener<T> {

    Boolean onClick(int position, T data);
}
