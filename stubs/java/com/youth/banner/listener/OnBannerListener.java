/* Stand-in for the youth banner library (not served here): the banner click listener;
 * OnBannerClick(position) gets the 0-based index of the entry shown. */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
