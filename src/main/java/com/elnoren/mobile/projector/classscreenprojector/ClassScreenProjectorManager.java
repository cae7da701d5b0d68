package com.elnoren.mobile.projector.classscreenprojector;

public class ClassScreenProjectorManager {
}
