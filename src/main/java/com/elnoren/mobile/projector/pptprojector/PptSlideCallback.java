package com.elnoren.mobile.projector.pptprojector;

public class PptSlideCallback {
}
