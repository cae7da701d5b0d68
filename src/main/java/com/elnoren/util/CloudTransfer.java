package com.elnoren.util;

public class CloudTransfer {
}
