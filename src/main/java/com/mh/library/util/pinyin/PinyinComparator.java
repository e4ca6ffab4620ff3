/*
 * Orders car cards by the first character of their initials, upper-cased, and puts every card
 * whose initials are empty or begin outside A–Z into a "#" group after all the letters. Within one
 * group, it compares the pinyin that PinyinHelper gives for each brand name, and a null name
 * counts as empty.
 */
package com.mh.library.util.pinyin;

import com.mh.library.bean.CarCardInfo;
import com.mh.library.util.StringUtil;

import java.util.Comparator;

/** Brands A to Z by initials, "#" (no letter) last, then by the pinyin of the name. */
public class PinyinComparator implements Comparator<CarCardInfo> {

    @Override
    public int compare(CarCardInfo a, CarCardInfo b) {
        String initialA = initial(a);
        String initialB = initial(b);
        if (initialA.equals(initialB)) {
            PinyinHelper helper = PinyinHelper.getInstance();
            return helper.getPinyin(StringUtil.nullToEmpty(a.getBrandName()))
                    .compareTo(helper.getPinyin(StringUtil.nullToEmpty(b.getBrandName())));
        } else if ("#".equals(initialA)) {
            return 1;
        } else if ("#".equals(initialB)) {
            return -1;
        }
        return initialA.compareTo(initialB);
    }

    private String initial(CarCardInfo card) {
        String initials = card.getInitials();
        if (StringUtil.isEmpty(initials)) {
            return "#";
        }
        // For example, 'b' gives "B", while '3' or a Chinese character gives "#".
        char c = Character.toUpperCase(initials.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
