package com.me.dc.msp.core.billing;

public class ComputerManagedDetailsHandler {
}
