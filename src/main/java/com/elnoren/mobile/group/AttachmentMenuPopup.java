package com.elnoren.mobile.group;

/**
 * The action menu of a long-pressed attachment in a topic ("forward", and for some types "save to
 * cloud"): a ToolbarPopup whose listener hears the chosen item's text.
 */
public class AttachmentMenuPopup extends ToolbarPopup {
}
