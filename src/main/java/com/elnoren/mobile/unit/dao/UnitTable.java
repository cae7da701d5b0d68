package com.elnoren.mobile.unit.dao;

public class UnitTable {
}
