/*
 * Declares a package-private final class that holds no fields or methods.
 */
package com.lanmetor.nightmarket.hook;

final class LuckPermsHook {
}
