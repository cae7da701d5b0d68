/*
 * Orders a mixed list of notebooks and notes and keeps notebook sort values distinct.
 * sortComparator sets the order: the notebook with cid "-2" first, then notebooks before notes,
 * then pinned (top 1) before unpinned. Notebooks then go by ascending sort with 0 last, and ties
 * go to the newer update time. resolveSortConflicts walks the sorted list; if it finds a zero sort
 * or a near-duplicate, assignSortIndexes renumbers every notebook by its position. Notebook reads
 * and writes go through NoteBookDao using the inherited context.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;

import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.gartetor.util.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoteSortHelper extends ContextHolder {

    public NoteSortHelper(Context context) {
        super(context);
    }

    /**
     * Only NoteBook entries are written to the DAO; Note entries are passed over by this method.
     */
    public void saveSortOrder(List<? extends Parcelable> data) {
        NoteBookDao notebookDao = NoteBookDao.getInstance(context);
        for (Parcelable parcelable : data) {
            if (parcelable instanceof NoteBook) {
                // 备份用户的笔记本排序
                notebookDao.updateNoteBook((NoteBook) parcelable);
            } else if (parcelable instanceof Note) {

            }
        }
    }

    public double getMinSort(String parentId, boolean top) {
        // Starting at 3 means the result never exceeds 3. With no matching children, or only
        // children sorted above 3, it returns 3. If the pinned children have sorts 2.5 and 4 and
        // top is true, it returns 2.5.
        double minSort = 3;
        List<NoteBook> childNoteBooks = NoteBookDao.getInstance(context).getChildNoteBooks(parentId);
        if (childNoteBooks != null && !childNoteBooks.isEmpty()) {
            for (NoteBook notebook : childNoteBooks) {
                if (top) {
                    if (notebook.getTop() != 1) {
                        continue;
                    }
                    if (notebook.getSort() < minSort) {
                        minSort = notebook.getSort();
                    }
                } else {
                    if (notebook.getTop() != 0) {
                        continue;
                    }
                    if (notebook.getSort() < minSort) {
                        minSort = notebook.getSort();
                    }
                }
            }
        }
        return minSort;
    }

    public boolean resolveSortConflicts(List<? extends Parcelable> data) {
        if (data == null)
            return false;

        // Sorts the caller's list in place, so the caller sees the new order even when false is
        // returned.
        Collections.sort(data, sortComparator);
        // Both references start at 1, so a first notebook in either group whose sort is within
        // 1e-12 of 1 also triggers renumbering.
        double currentTopSort = 1;
        double currentNoTopSort = 1;
        for (int i = 0; i < data.size(); i++) {
            Parcelable parcelable = data.get(i);
            // Notes are skipped; only notebooks are checked for conflicts.
            if (NoteSortHelper.getItemType(parcelable) == 1) {
                continue;
            }
            if (isSpecialNoteBook(parcelable)) {
                continue;
            }
            double newSort = NoteSortHelper.getSortValue(parcelable);
            // A zero sort triggers a full renumbering, which gives that notebook a non-zero
            // position.
            if (newSort == 0) {
                assignSortIndexes(data);
                return true;
            }
            // Each notebook is compared only with the previous notebook in its own pinned group.
            // Because the group is sorted ascending, equal or near-equal values sit next to each
            // other.
            double sortRef = NoteSortHelper.getTop(parcelable) == 1 ? currentTopSort : currentNoTopSort;
            if (isNearlyEqual(sortRef, newSort)) {
                assignSortIndexes(data);
                return true;
            }
            if (NoteSortHelper.getTop(parcelable) == 1) {
                currentTopSort = newSort;
            } else {
                currentNoTopSort = newSort;
            }
        }
        return false;
    }

    private void assignSortIndexes(List<? extends Parcelable> data) {
        // Re-sorting first ties the numbers to the comparator's order. Each notebook gets its
        // index plus 2, with pinned and unpinned sharing one sequence: if the "-2" notebook is at
        // index 0 it gets 2, and the next notebooks get 3, 4, 5. Notes are left unchanged.
        Collections.sort(data, sortComparator);
        for (int i = 0; i < data.size(); i++) {
            Parcelable parcelable = data.get(i);
            if (parcelable instanceof NoteBook) {
                ((NoteBook) parcelable).setSort(i + 2);
            } else if (parcelable instanceof Note) {
            }
        }
    }

    public static double getSortValue(Object parcelable) {
        if (parcelable instanceof NoteBook) {
            return ((NoteBook) parcelable).getSort();
        } else if (parcelable instanceof Note) {
            return ((Note) parcelable).getSort();
        }
        // An object that is neither a NoteBook nor a Note reports a sort of 1.
        return 1;
    }

    public static void setSortValue(Object parcelable, double sort) {
        if (parcelable instanceof NoteBook) {
            ((NoteBook) parcelable).setSort(sort);
        } else if (parcelable instanceof Note) {
            ((Note) parcelable).setSort(sort);
        }
    }

    /**
     * Unknown types count as notebooks (0), so they sort with notebooks and are checked in
     * resolveSortConflicts.
     */
    private static int getItemType(Object item) {
        if (item instanceof NoteBook) {
            return 0;
        } else if (item instanceof Note) {
            return 1;
        }
        return 0;
    }
    private static boolean isSpecialNoteBook(Object data) {
        // The notebook with cid "-2" always sorts first and is skipped by the conflict checks.
        return data instanceof NoteBook && StringUtils.isEqual(((NoteBook) data).getCid(), "-2");
    }

    private static int getTop(Object data) {
        if (data instanceof NoteBook) {
            return ((NoteBook) data).getTop();
        } else if (data instanceof Note) {
            return ((Note) data).getTop();
        }
        return 0;
    }

    private static long getUpdateTime(Object data) {
        if (data instanceof NoteBook) {
            return ((NoteBook) data).getUpdateTime();
        } else if (data instanceof Note) {
            return ((Note) data).getUpdateTime();
        }
        return 0L;
    }

    private static boolean isNearlyEqual(double sortValue1, double sortValue2) {
        // The tolerance is 1e-12, so 2.0 and 2.0000000000001 count as equal.
        return Math.abs(sortValue2 - sortValue1) < Math.pow(10, -12);
    }

    private static Comparator<Object> sortComparator = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            int myItemType = getItemType(lhs);
            // The "-2" notebook comes first against anything, and this is checked before item type
            // or pin state.
            if (isSpecialNoteBook(lhs)) {
                return -1;
            }
            int anotherItemType = getItemType(rhs);
            if (isSpecialNoteBook(rhs)) {
                return 1;
            }
            if (myItemType != anotherItemType) {
                return myItemType - anotherItemType;
            }
            int myTop = getTop(lhs);
            int anotherTop = getTop(rhs);
            if (myTop != anotherTop) {
                // A higher top value comes first, so pinned items (1) come before unpinned ones
                // (0).
                return anotherTop - myTop;
            }
            // Notes skip the sort-value step and go straight to update time.
            if (myItemType == 0) {
                double mySort = getSortValue(lhs);
                double anotherSort = getSortValue(rhs);
                if (mySort != anotherSort) {
                    // A zero sort goes after any non-zero one, so sorts 0 and 5 end up ordered 5,
                    // then 0.
                    if (mySort == 0) {
                        return 1;
                    }
                    if (anotherSort == 0) {
                        return -1;
                    }
                    return mySort < anotherSort ? -1 : 1;
                }
            }
            long myUpdateTime = getUpdateTime(lhs);
            long anotherUpdateTime = getUpdateTime(rhs);
            if (myUpdateTime != anotherUpdateTime) {
                // The larger update time comes first, so the most recently updated item is on top;
                // equal times return 0.
                return myUpdateTime <= anotherUpdateTime ? 1 : -1;
            }
            return 0;
        }
    };


}
