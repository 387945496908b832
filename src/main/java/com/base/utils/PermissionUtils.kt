package com.base.utils

/**
 * Request codes of the permission screens the app opens.
 */
object PermissionUtils {
    const val ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469
}
