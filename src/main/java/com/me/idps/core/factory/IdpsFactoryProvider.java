package com.me.idps.core.factory;

public class IdpsFactoryProvider {
}
