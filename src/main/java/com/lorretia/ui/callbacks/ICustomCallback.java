/*
 * Item click callback carrying three independently typed parameters.
 */
package com.lorretia.ui.callbacks;

public interface ICustomCallback<T1,T2,T3> {
    public void onItemClicked(T1 param1,T2 param2,T3 param3);
}
