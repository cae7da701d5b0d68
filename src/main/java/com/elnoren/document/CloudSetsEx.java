package com.elnoren.document;

public class CloudSetsEx {
}
