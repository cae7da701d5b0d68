/*
 * Plain holder for a labelled settings item that starts enabled and collapsed.
 */
package com.elnoren.fanya.common.api;

public class SettingsEntry {
    
    public boolean enabled = true;
    public boolean expanded = false;
    public String label;
    
    public SettingsEntry() {
        
    }
}
