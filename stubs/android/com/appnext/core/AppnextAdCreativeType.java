// Stand-in for the Appnext ads SDK (never fills): the kind of a loaded ad's creative; no ad loads, so none is named.
package com.appnext.core;

public enum AppnextAdCreativeType {
}
