package com.elnoren.mobile.forward;

/**
 * One choice of the forward panel: its option key (one of ForwardActivity's OPTION_ values, or a
 * label), the names of its icon drawables for the enabled and disabled states, and whether it can
 * be chosen for the content at hand.
 */
public class ForwardOption {

    private String option;
    private String icon;
    private String disabledIcon;
    private boolean available;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDisabledIcon() {
        return disabledIcon;
    }

    public void setDisabledIcon(String disabledIcon) {
        this.disabledIcon = disabledIcon;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
