/*
 * Holds the state of a spinner-style menu: whether it is shown, the active item by name and index,
 * search bar settings, and its child entries, each with a menu label and an option value. The menu
 * and its children both implement Parcelable, so they can travel in Intents or Bundles. Each class
 * writes its fields in a fixed order, and its Parcel constructor reads them back in that same
 * order, so any added field must take the same position in both.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.bean.BaseTopChooseClassItem;

import java.util.List;

public class SpinnerMenu implements Parcelable {
    private int show;
    private int activeIndex;
    private int enableSearchbar;
    private String activeMenu;
    private String searchbarTipMsg;
    private List<SpinnerChild> children;

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public String getActiveMenu() {
        return activeMenu;
    }

    public void setActiveMenu(String activeMenu) {
        this.activeMenu = activeMenu;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    public List<SpinnerChild> getChildren() {
        return children;
    }

    public String getSearchbarTipMsg() {
        return searchbarTipMsg;
    }

    public void setSearchbarTipMsg(String searchbarTipMsg) {
        this.searchbarTipMsg = searchbarTipMsg;
    }

    public int getEnableSearchbar() {
        return enableSearchbar;
    }

    public void setEnableSearchbar(int enableSearchbar) {
        this.enableSearchbar = enableSearchbar;
    }

    public void setChildren(List<SpinnerChild> children) {
        this.children = children;
    }

    public SpinnerMenu() {
    }

    /**
     * A child entry whose Parcel form holds the BaseTopChooseClassItem fields first, followed by
     * menu and then option.
     */
    public static class SpinnerChild extends BaseTopChooseClassItem implements Parcelable {
        private String menu;
        private String option;

        public String getMenu() {
            return menu;
        }

        /**
         * Also copies the label into the base item's name through setbName. The Parcel constructor
         * assigns menu directly, so the two stay in step there only because the base fields are
         * restored by super(in).
         */
        public void setMenu(String menu) {
            this.menu = menu;
            setbName(menu);
        }

        public String getOption() {
            return option;
        }

        public void setOption(String option) {
            this.option = option;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.menu);
            dest.writeString(this.option);
        }

        public SpinnerChild() {
        }

        /**
         * super(in) must run first to match writeToParcel, which writes the base fields before
         * menu and option.
         */
        protected SpinnerChild(Parcel in) {
            super(in);
            this.menu = in.readString();
            this.option = in.readString();
        }

        public static final Parcelable.Creator<SpinnerChild> CREATOR = new Parcelable.Creator<SpinnerChild>() {
            @Override
            public SpinnerChild createFromParcel(Parcel source) {
                return new SpinnerChild(source);
            }

            @Override
            public SpinnerChild[] newArray(int size) {
                return new SpinnerChild[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is show, activeMenu, searchbarTipMsg, activeIndex, enableSearchbar, children,
        // which differs from declaration order and must match the Parcel constructor.
        dest.writeInt(this.show);
        dest.writeString(this.activeMenu);
        dest.writeString(this.searchbarTipMsg);
        dest.writeInt(this.activeIndex);
        dest.writeInt(this.enableSearchbar);
        // writeTypedList accepts a null list, and createTypedArrayList on the reading side then
        // returns null, so children may still be null after a round trip.
        dest.writeTypedList(this.children);
    }

    protected SpinnerMenu(Parcel in) {
        this.show = in.readInt();
        this.activeMenu = in.readString();
        this.searchbarTipMsg = in.readString();
        this.activeIndex = in.readInt();
        this.enableSearchbar = in.readInt();
        this.children = in.createTypedArrayList(SpinnerChild.CREATOR);
    }

    /**
     * Parcelable requires this creator so Android can rebuild a SpinnerMenu from a Parcel.
     */
    public static final Parcelable.Creator<SpinnerMenu> CREATOR = new Parcelable.Creator<SpinnerMenu>() {
        @Override
        public SpinnerMenu createFromParcel(Parcel source) {
            return new SpinnerMenu(source);
        }

        @Override
        public SpinnerMenu[] newArray(int size) {
            return new SpinnerMenu[size];
        }
    };
}
