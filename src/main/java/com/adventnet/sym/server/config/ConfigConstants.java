package com.adventnet.sym.server.config;

/**
 * Constants of the configuration module.
 */
public class ConfigConstants {
    /** Processor architectures that Linux agents report for ARM machines. */
    public static final String[] LINUX_ARM = {"aarch64", "arm64", "armv7l", "armhf"};
    /** Processor architectures that Linux agents report for 64-bit x86 machines. */
    public static final String[] LINUX_AMD = {"x86_64", "amd64"};
}
