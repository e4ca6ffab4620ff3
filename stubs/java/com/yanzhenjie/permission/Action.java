/* Stand-in for AndPermission (not served here): the callback of a permission request. */
package com.yanzhenjie.permission;

public interface Action<T> {

    void onAction(T data);
}
