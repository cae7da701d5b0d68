package com.elnoren.mobile.util;

public class ChoiceListActivity {
}
