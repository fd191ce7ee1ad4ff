/*
 * Plain stand-in for the Umeng feedback SDK's NotificationType: how a new feedback reply is shown.
 */
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
