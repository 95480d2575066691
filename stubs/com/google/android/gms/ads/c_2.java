/*
 * h stores a built request but never reads its test devices.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an ad request (no ad service here): built by c_2.a with its test devices.
 */
public class c_2 {
    final List<String> testDevices;

    c_2(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    //  the request's builder
    public static class a {
        private final List<String> testDevices = new ArrayList<String>();

        //  adds a test device
        public a b(String device) {
            testDevices.add(device);
            return this;
        }

        //  builds the request
        public c_2 a() {
            return new c_2(testDevices);
        }
    }
}
