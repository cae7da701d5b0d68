package com.elnoren.mobile.sign.location;

public class LocationManager2 {
    public interface LocationListener {}
}
