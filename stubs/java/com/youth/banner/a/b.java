/* Stand-in for the youth banner library (not served here), under its shortened names: the banner
 * click listener; a(position) gets the 0-based index of the entry shown. */
package com.youth.banner.a;

public interface b {
    void a(int position);
}
