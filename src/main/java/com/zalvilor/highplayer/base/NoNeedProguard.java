package com.zalvilor.highplayer.base;

/**
 * Marks classes whose names and members must survive obfuscation (beans read by reflection).
 */
public interface NoNeedProguard {
}
