package com.elnoren.mobile.projector;

public class ProjectorSettingsActivity {
}
