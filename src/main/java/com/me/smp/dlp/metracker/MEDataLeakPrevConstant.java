package com.me.smp.dlp.metracker;

/** Usage tracking of the data leak prevention add-on: the value of a key that marks a value as present. */
public class MEDataLeakPrevConstant {
    public static final Boolean VALUE_PRESENT = Boolean.TRUE;
}
