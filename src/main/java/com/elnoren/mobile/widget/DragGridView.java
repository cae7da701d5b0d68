package com.elnoren.mobile.widget;

public class DragGridView {
    public interface OnGridDragListener {}
}
