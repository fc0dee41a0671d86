// Stand-in for RxPermissions' Permission: the name(s) asked for and whether they are granted.
package com.tbruyelle.rxpermissions2;

public class Permission {

    public final String name;
    public final boolean granted;

    Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
