/*
 * Stand-in for the longevitysoft plist parser's element type.
 */
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {
}
