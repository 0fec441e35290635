/*
 * Generic single-argument click callback carrying a value of type T.
 */
package com.lorretia.ui.callbacks;

public interface IClickCallback<T> {
	void onClick(T t);
}
