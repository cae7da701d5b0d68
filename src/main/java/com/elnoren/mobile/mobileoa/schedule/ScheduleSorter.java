/*
 * Sorts schedule entries by happen time ascending, with entries that have no time moved to the
 * end.
 */
package com.elnoren.mobile.mobileoa.schedule;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScheduleSorter {

    public static List<ScheduleInfo> sortByHappentime(List<ScheduleInfo> source) {
        // No copy is made: the caller's list is reordered in place and the same list is returned.
        List<ScheduleInfo> list = source;
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByHappentime((ScheduleInfo) o1, (ScheduleInfo) o2);
            }

            // Entries without a happen time are placed last
            public int compareByHappentime(ScheduleInfo o1, ScheduleInfo o2) {
                // When both entries have happen time 0, they are treated as equal.
                if (o1.getHappentime() == 0 && o2.getHappentime() == 0) {
                    return 0;
                } else if (o1.getHappentime() == 0) {
                    return 1;
                } else if (o2.getHappentime() == 0) {
                    return -1;
                } else if (o1.getHappentime() < o2.getHappentime()) {
                    return -1;
                } else if (o1.getHappentime() > o2.getHappentime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return list;
    }


}
