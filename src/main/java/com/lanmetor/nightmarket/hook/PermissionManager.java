/*
 * Declares a public final class that holds no fields or methods.
 */
package com.lanmetor.nightmarket.hook;

public final class PermissionManager {
}
