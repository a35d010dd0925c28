/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.zenriro.sfcti.android.service;

class SalesforceSyncService$1 {}
