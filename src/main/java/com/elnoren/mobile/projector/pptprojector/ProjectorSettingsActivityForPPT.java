package com.elnoren.mobile.projector.pptprojector;

public class ProjectorSettingsActivityForPPT {
}
