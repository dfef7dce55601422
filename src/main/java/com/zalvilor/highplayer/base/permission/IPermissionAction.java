package com.zalvilor.highplayer.base.permission;

/**
 * Marker type for permission callbacks.
 */
public interface IPermissionAction {
}
