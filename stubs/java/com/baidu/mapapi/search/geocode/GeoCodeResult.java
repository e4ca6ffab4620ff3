/* Stand-in for the Baidu map search SDK (not served here): the answer to a forward geocode, which
 * the app never asks for (the type only appears in OnGetGeoCoderResultListener). */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
