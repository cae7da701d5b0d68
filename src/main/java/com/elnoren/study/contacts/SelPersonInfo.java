/*
 * Holds a selection of contacts split by kind into persons, departments, groups, chat groups and
 * classes, and keeps a SelDataInfo that records the selected objects. Each kind lives in an
 * ArrayListObj, whose add, addAll and remove overrides mirror changes into that shared
 * SelDataInfo, while list_person_all is a view rebuilt from list_person by updateData. getItem
 * walks groups, then departments, then list_person_all, so updateData has to run after persons
 * change and before positions past the departments are read. Instances travel in a Parcel, and
 * persons given to setStaticPersonData go through a static list that is appended when the parcel
 * is read back.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelPersonInfo implements Parcelable {

    /**
     * Inner rather than static, so each list writes to the enclosing instance's selDataInfo. Only
     * add(T), addAll(Collection), clear and both remove overloads are mirrored, while add(int, T),
     * addAll(int, Collection) and subList edits change the list alone.
     */
    public class ArrayListObj<T extends Parcelable> extends ArrayList<T> {
        private static final String DATA_KEY = "data_key";


        @Override
        public boolean add(T object) {
            selDataInfo.addItem(object);
            return super.add(object);
        }

        @Override
        public boolean addAll(@NonNull Collection<? extends T> c) {
            for (T object : c) {
                selDataInfo.addItem(object);
            }
            return super.addAll(c);
        }

        /**
         * Removes from selDataInfo every entry whose object has exactly the class of this list's
         * first element, so entries that came from another list of the same class go too. The
         * index is stepped back after each removal so the entry shifted into slot i is still
         * checked. An empty list returns before any lookup.
         */
        @Override
        public void clear() {
            if (size() == 0) {
                return;
            }

            Class<? extends Parcelable> curItemClazz = get(0).getClass();

            for (int i = 0; i < selDataInfo.size(); i++) {
                Object obj = selDataInfo.get(i).getObj();
                if (obj.getClass() == curItemClazz) {
                    selDataInfo.remove(i);
                    i--;
                }
            }
            super.clear();
        }

        /**
         * The element is fetched before removal so selDataInfo can drop it by value.
         */
        @Override
        public T remove(int index) {
            selDataInfo.remove(get(index));
            return super.remove(index);
        }

        /**
         * selDataInfo drops the object even when this list does not hold it.
         */
        @Override
        public boolean remove(Object object) {
            selDataInfo.remove(object);
            return super.remove(object);
        }

        public ArrayListObj() {
        }

        public ArrayListObj(@NonNull Collection<? extends T> c) {
            super(c);
        }

        /**
         * Order-insensitive comparison: equal sizes and the same count of each element, so
         * [a, a, b] does not equal [a, b, b]. hashCode sums the element hashes, so it is
         * order-insensitive as well.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (!(o instanceof ArrayListObj)) return false;
            ArrayListObj<T> obj = (ArrayListObj<T>) o;
            if (this.size() != obj.size()) return false;
            ArrayList dest = new ArrayList(this);
            for (Object item : obj) {
                if (!dest.remove(item)) return false;
            }
            return dest.isEmpty();
        }

        @Override
        public int hashCode() {
            int h = 0;
            for (T item : this) {
                h += item == null ? 0 : item.hashCode();
            }
            return h;
        }

    }

    /**
     * Shared by every instance and cleared by the no-arg constructor, the parcel constructor and
     * clear. It carries the persons from setStaticPersonData to the parcel constructor within the
     * same process.
     */
    private static ArrayList<ContactPersonInfo> TEMP_LIST_PERSON = new ArrayList<>();

    private boolean useStaticData = false;

    /**
     * Clears the static person list, so data stored there by setStaticPersonData on another
     * instance is lost.
     */
    public SelPersonInfo() {
        TEMP_LIST_PERSON.clear();
        list_person = new ArrayListObj<>();
        list_person_all = new ArrayListObj<>();
        list_dept = new ArrayListObj<>();
        list_group = new ArrayListObj<>();
        list_clazz = new ArrayListObj<>();
        list_chat_group = new ArrayListObj<>();
    }

    /**
     * Reads the lists in the order writeToParcel writes them: persons, departments, groups, chat
     * groups, classes, all persons, then the flag byte. The collection constructor used here does
     * not go through addAll, so nothing is mirrored until selDataInfo is rebuilt below.
     */
    protected SelPersonInfo(Parcel in) {
        list_person = new ArrayListObj<>(in.createTypedArrayList(ContactPersonInfo.CREATOR));
        list_dept = new ArrayListObj<>(in.createTypedArrayList(ContactsDepartmentInfo.CREATOR));
        list_group = new ArrayListObj<>(in.createTypedArrayList(Group.CREATOR));
        list_chat_group = new ArrayListObj<>(in.createTypedArrayList(AttChatGroup.CREATOR));
        list_clazz = new ArrayListObj<>(in.createTypedArrayList(Clazz.CREATOR));
        list_person_all = new ArrayListObj<>(in.createTypedArrayList(ContactPersonInfo.CREATOR));

        useStaticData = in.readByte() != 0;
        // Replaced and filled from the lists read from the parcel before the static persons are
        // added, so the addAll below registers them in the new selDataInfo as well.
        selDataInfo = new SelDataInfo();
        getSelDataInfo();
        if (useStaticData) {
            list_person.addAll(TEMP_LIST_PERSON);
        }
        // The static persons serve a single unparcel only.
        TEMP_LIST_PERSON.clear();
    }

    /**
     * The references are copied into the static list and the flag is written to the parcel. The
     * next SelPersonInfo read from a parcel then appends these persons to list_person, as long as
     * no other instance clears the static list first.
     */
    public void setStaticPersonData(List<ContactPersonInfo> contactPersonInfos) {
        TEMP_LIST_PERSON.clear();
        TEMP_LIST_PERSON.addAll(contactPersonInfos);
        useStaticData = true;
    }

    public static final Creator<SelPersonInfo> CREATOR = new Creator<SelPersonInfo>() {
        @Override
        public SelPersonInfo createFromParcel(Parcel in) {
            return new SelPersonInfo(in);
        }

        @Override
        public SelPersonInfo[] newArray(int size) {
            return new SelPersonInfo[size];
        }
    };

    public ArrayListObj<ContactPersonInfo> list_person;
    public ArrayListObj<ContactsDepartmentInfo> list_dept;
    public ArrayListObj<Group> list_group;
    public ArrayListObj<AttChatGroup> list_chat_group;
    public ArrayListObj<Clazz> list_clazz;
    private transient ArrayListObj<ContactPersonInfo> list_person_all;
    private SelDataInfo selDataInfo = new SelDataInfo();

    /**
     * @param dedup 是否去重
     */
    public void updateData(boolean dedup) {
        // Rebuilds list_person_all from list_person. Deduplication uses equals and keeps the first
        // occurrence, in O(n²) time. list_person_all is a derived view, so it is changed through
        // methods that leave selDataInfo alone.
        list_person_all.subList(0, list_person_all.size()).clear();
        if (dedup) {
            ArrayList<ContactPersonInfo> arrayList = new ArrayList<>();
            for (ContactPersonInfo personInfo : list_person) {
                int pType = personInfo.getType();
                // only persons of these types are deduplicated
                if (pType == 6
                        || pType == 7
                        || pType == 9
                        || pType == 0
                        || pType == 12
                        || pType == 13
                        || pType == 14
                        || pType == 15) {
                    boolean isAleadyAdd = false;
                    for (ContactPersonInfo cache : arrayList) {
                        if (personInfo.equals(cache)) {
                            isAleadyAdd = true;
                            break;
                        }
                    }
                    // Example: persons A, A, B, B with types 0, 0, 3, 3 give A, B, B, since type 3
                    // is never checked.
                    if (!isAleadyAdd) arrayList.add(personInfo);
                } else {
                    arrayList.add(personInfo);
                }
            }
            list_person_all.addAll(0, arrayList);
        } else {
            list_person_all.addAll(0, list_person);
        }
    }

    /**
     * Fills selDataInfo only when it is empty and some list holds items, in the order groups, chat
     * groups, departments, classes, persons; list_person_all is left out. Once selDataInfo holds
     * any entry it is returned as is, even if it lags behind the lists.
     */
    public SelDataInfo getSelDataInfo() {
        if (selDataInfo.isEmpty() && getSize() > 0) {
            for (Parcelable obj : list_group) {
                selDataInfo.addItem(obj);
            }
            for (Parcelable obj : list_chat_group) {
                selDataInfo.addItem(obj);
            }
            for (Parcelable obj : list_dept) {
                selDataInfo.addItem(obj);
            }
            for (Parcelable obj : list_clazz) {
                selDataInfo.addItem(obj);
            }
            for (Parcelable obj : list_person) {
                selDataInfo.addItem(obj);
            }
        }
        return selDataInfo;
    }

    public ArrayList<ContactPersonInfo> getList_person_all() {
        return list_person_all;
    }

    /**
     * list_person_all is not counted, so this size need not match the positions getItem can read.
     */
    public int getSize() {
        return list_person.size()
                + list_dept.size()
                + list_group.size()
                + list_clazz.size()
                + list_chat_group.size()
                ;
    }

    /**
     * Positions run through groups, then departments, then list_person_all, and chat groups and
     * classes are never returned. Example: with 2 groups and 3 departments, position 1 gives group
     * 1, position 4 gives department 2 and position 6 gives list_person_all index 1. A position
     * past the end throws IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        int index = position;

        int size = list_group.size();
        if (index < size) {
            return list_group.get(0 + index);
        }

        int sizeDept = list_dept.size();
        if (index < size + sizeDept) {
            return list_dept.get(-size + index);
        }

        return list_person_all.get(-size - sizeDept + index);
    }

    /**
     * Objects of any other type are only dropped from selDataInfo.
     */
    public void removeItem(Object o) {
        if (o instanceof ContactPersonInfo) {
            list_person.remove(o);
        } else if (o instanceof ContactsDepartmentInfo) {
            list_dept.remove(o);
        } else if (o instanceof Group) {
            list_group.remove(o);
        } else if (o instanceof AttChatGroup) {
            list_chat_group.remove(o);
        } else if (o instanceof Clazz) {
            list_clazz.remove(o);
        }
        selDataInfo.remove(o);
    }

    /**
     * 根据UID来删除联系人数据
     */
    public void removeAllPersonByUid(String uid) {
        if (StringUtils.isEmpty(uid)) return;
        // Walks backwards so removing an index does not shift the ones still to visit. An empty or
        // null uid removes nothing.
        for (int i = list_person.size() - 1; i >= 0; i--) {
            ContactPersonInfo personInfo = list_person.get(i);
            if (uid.equals(personInfo.getUid())) {
                list_person.remove(i);
                selDataInfo.remove(personInfo);
            }
        }
    }

    /**
     * 根据PUID来删除联系人数据
     */
    public void removeAllPersonByPuid(String puid) {
        if (StringUtils.isEmpty(puid)) return;
        // Same backward walk as removeAllPersonByUid, matched on puid.
        for (int i = list_person.size() - 1; i >= 0; i--) {
            ContactPersonInfo personInfo = list_person.get(i);
            if (puid.equals(personInfo.getPuid())) {
                list_person.remove(i);
                selDataInfo.remove(personInfo);
            }
        }
    }

    /**
     * Items already present by equals are skipped, and the overridden add records new items in
     * selDataInfo. Any other type is ignored.
     */
    public void addItem(Object item) {
        if (item instanceof ContactPersonInfo) {
            if (!list_person.contains(item)) {
                list_person.add((ContactPersonInfo) item);
            }
        } else if (item instanceof ContactsDepartmentInfo) {
            if (!list_dept.contains(item)) {
                list_dept.add((ContactsDepartmentInfo) item);
            }
        } else if (item instanceof Group) {
            if (!list_group.contains(item)) {
                list_group.add((Group) item);
            }
        } else if (item instanceof Clazz) {
            if (!list_clazz.contains(item)) {
                list_clazz.add((Clazz) item);
            }
        } else if (item instanceof AttChatGroup
                && !list_chat_group.contains(item)) {
            list_chat_group.add((AttChatGroup) item);
        }
    }

    /**
     * 添加联系人，设置联系人分类type
     */
    public void addPersonList(List<ContactPersonInfo> datas, int type) {
        if (datas == null) return;
        for (ContactPersonInfo personInfo : datas) {
            personInfo.setType(type);
        }
        addPersonList(datas);
    }

    /**
     * Adds without a duplicate check. The items are appended without mirroring and then recorded
     * in selDataInfo once each.
     */
    public void addPersonList(List<ContactPersonInfo> datas) {
        list_person.addAll(list_person.size(), datas);
        for (ContactPersonInfo personInfo : datas) {
            selDataInfo.addItem(personInfo);
        }
    }

    /**
     * Replaces every person of this type: the old ones are removed from list_person and
     * selDataInfo, then datas are tagged with type and appended.
     */
    public void setPersonList(List<ContactPersonInfo> datas, int type) {
        for (int i = list_person.size() - 1; i >= 0; i--) {
            ContactPersonInfo personInfo = list_person.get(i);
            if (personInfo.getType() == type) {
                list_person.remove(i);
                selDataInfo.remove(personInfo);
            }
        }
        addPersonList(datas, type);
    }

    /**
     * With no types the live list_person is returned, so changes to it change this selection.
     * Otherwise a new list holds each person whose type is among types, once even when types
     * repeat.
     */
    public ArrayList<ContactPersonInfo> getPersonList(int... types) {
        if (types == null || types.length == 0) {
            return list_person;
        } else {
            ArrayList<ContactPersonInfo> personInfos = new ArrayList<>();
            for (ContactPersonInfo personInfo : list_person) {
                for (int type : types) {
                    if (personInfo.getType() == type) {
                        personInfos.add(personInfo);
                        break;
                    }
                }
            }
            return personInfos;
        }
    }

    /**
     * search false selects departments with custom 1, and search true selects those with any other
     * value. addDepartmentInfoList sets custom to match.
     */
    public ArrayList<ContactsDepartmentInfo> getDepartmentList(boolean search) {
        ArrayList<ContactsDepartmentInfo> sdates = new ArrayList<>();
        for (ContactsDepartmentInfo departmentInfo : list_dept) {
            if (((departmentInfo.getCustom() == 1) == !search)) {
                sdates.add(departmentInfo);
            }
        }
        return sdates;
    }

    public void setDepartmentInfoList(List<ContactsDepartmentInfo> datas, boolean search) {
        for (int i = list_dept.size() - 1; i >= 0; i--) {
            ContactsDepartmentInfo departmentInfo = list_dept.get(i);
            if (((departmentInfo.getCustom() == 1) == !search)) {
                list_dept.remove(i);
            }
        }
        addDepartmentInfoList(datas, search);
    }

    /**
     * Marks each item with custom 0 for search and 1 otherwise, so getDepartmentList and
     * setDepartmentInfoList can tell the two sets apart. addAll records them in selDataInfo
     * without a duplicate check.
     */
    public void addDepartmentInfoList(List<ContactsDepartmentInfo> datas, boolean search) {
        for (ContactsDepartmentInfo info : datas) {
            info.setCustom(search ? 0 : 1);
        }
        list_dept.addAll(datas);
    }

    public boolean isUseStaticData() {
        return useStaticData;
    }

    public void setUseStaticData(boolean useStaticData) {
        this.useStaticData = useStaticData;
    }

    /**
     * Also clears the static persons. selDataInfo is cleared last so it also loses any entries the
     * class-based list clears missed.
     */
    public void clear() {
        TEMP_LIST_PERSON.clear();
        list_person.clear();
        list_dept.clear();
        list_group.clear();
        list_chat_group.clear();
        list_clazz.clear();
        list_person_all.clear();
        selDataInfo.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay in step with the parcel constructor. The static persons are not
     * written, only the flag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list_person);
        dest.writeTypedList(list_dept);
        dest.writeTypedList(list_group);
        dest.writeTypedList(list_chat_group);
        dest.writeTypedList(list_clazz);
        dest.writeTypedList(list_person_all);

        dest.writeByte((byte) (useStaticData ? 1 : 0));
    }

    /**
     * Compares the selDataInfo sizes and the five selection lists, each ignoring order.
     * list_person_all and useStaticData are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof SelPersonInfo)) return false;

        SelPersonInfo personInfo = (SelPersonInfo) o;
        if (personInfo.selDataInfo.size() != this.selDataInfo.size()) return false;
        if (!personInfo.list_person.equals(this.list_person)) return false;
        if (!personInfo.list_clazz.equals(this.list_clazz)) return false;
        if (!personInfo.list_dept.equals(this.list_dept)) return false;
        if (!personInfo.list_group.equals(this.list_group)) return false;
        if (!personInfo.list_chat_group.equals(this.list_chat_group)) return false;

        return true;
    }
}
