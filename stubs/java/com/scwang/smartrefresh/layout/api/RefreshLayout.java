/* Stand-in for SmartRefreshLayout (not served here): the layout handed to OnRefreshListener. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    RefreshLayout finishRefresh();
}
