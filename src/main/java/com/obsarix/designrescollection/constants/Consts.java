/*
 * Holds a one-method callback interface that callers implement to have a view refreshed.
 */
package com.obsarix.designrescollection.constants;

public class Consts {
    public interface ICallbackListener {
        void refreshView();
    }
}
