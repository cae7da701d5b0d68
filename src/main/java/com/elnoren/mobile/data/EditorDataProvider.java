package com.elnoren.mobile.data;

public class EditorDataProvider {
}
